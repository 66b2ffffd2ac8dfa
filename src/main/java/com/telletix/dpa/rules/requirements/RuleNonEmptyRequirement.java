/*
 * Requires a rule's name and expression to be present: each constant supplies a getter, and the
 * inherited test rejects null, empty or whitespace-only values. Descriptions have no constant
 * here, so a blank description passes.
 */
package com.telletix.dpa.rules.requirements;

import com.telletix.dpa.rules.domain.RuleData;

import java.util.function.Function;

public enum RuleNonEmptyRequirement implements NonEmptyRequirement<RuleData> {

    NAME_NOT_EMPTY("The provided rule name can't be empty.", RuleData::getName),
    RULE_EXPRESSION_NOT_EMPTY("The provided rule expression can't be empty.", RuleData::getRuleExpression);

    private final String failureMessage;
    /**
     * Selects the RuleData field that the inherited test checks.
     */
    private final Function<RuleData, String> valueSupplier;

    RuleNonEmptyRequirement(final String failureMessage,
                            final Function<RuleData, String> valueSupplier) {
        this.failureMessage = failureMessage;
        this.valueSupplier = valueSupplier;
    }

    @Override
    public String getValue(RuleData valueSource) {
        return valueSupplier.apply(valueSource);
    }

    @Override
    public String getFailureMessage() {
        return failureMessage;
    }

}
