/*
 * Lists syntax and semantics failures for rule expressions; each constant carries only its
 * message, with no test or value extraction.
 */
package com.telletix.dpa.rules.requirements;

public enum RuleExpressionRequirement implements Requirement {

    SYNTAX_VALID("The provided rule expression isn't syntactically valid."),
    SEMANTICS_VALID("The provided rule expression isn't semantically valid.");

    private final String messageIfFailed;

    RuleExpressionRequirement(String messageIfFailed) {
        this.messageIfFailed = messageIfFailed;
    }

    @Override
    public String getFailureMessage() {
        return messageIfFailed;
    }
}
