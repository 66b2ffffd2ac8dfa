/*
 * Applies length limits to RuleData fields: each constant pairs a limit with a getter, and
 * getValue feeds that getter's result into the inherited test, which lets null pass. For example,
 * NAME_LENGTH_LIMIT accepts a 50-character name and rejects a 51-character one.
 */
package com.telletix.dpa.rules.requirements;

import com.telletix.dpa.rules.domain.RuleData;

import java.util.function.Function;

public enum RuleLengthRequirement implements LengthRequirement<RuleData> {

    /**
     * The limit written in each message is separate from the numeric argument, so both must change
     * together.
     */
    NAME_LENGTH_LIMIT("The provided rule name is too long. The maximal length is 50 characters.",
                      50, RuleData::getName),
    DESCRIPTION_LENGTH_LIMIT("The provided rule description is too long. The maximal length is 150 characters.",
                             150, RuleData::getDescription),
    EXPRESSION_LENGTH_LIMIT("The provided rule expression is too long. The maximal length is 2000 characters.",
                            2000, RuleData::getRuleExpression);

    private final String failureMessage;
    private final int maxLength;
    /**
     * Pulls the checked field out of a RuleData.
     */
    private final Function<RuleData, String> valueSupplier;

    RuleLengthRequirement(final String failureMessage,
                          final int maxLength,
                          final Function<RuleData, String> valueSupplier) {
        this.failureMessage = failureMessage;
        this.maxLength = maxLength;
        this.valueSupplier = valueSupplier;
    }

    @Override
    public int getMaxLength() {
        return maxLength;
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
