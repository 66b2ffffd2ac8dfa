/*
 * Lists rule-definition failures, each constant holding only the message returned by
 * getFailureMessage; it implements just Requirement and defines no test of its own.
 */
package com.telletix.dpa.rules.requirements;

public enum RuleDefinitionRequirement implements Requirement {

    DATA_PROVIDED("Rule data have to be provided."),
    ID_EXISTS("The provided rule ID does not exist."),
    UNIQUE_NAME("The provided rule name is already being used by another rule.");

    private final String messageIfFailed;

    RuleDefinitionRequirement(String messageIfFailed) {
        this.messageIfFailed = messageIfFailed;
    }

    @Override
    public String getFailureMessage() {
        return messageIfFailed;
    }
}
