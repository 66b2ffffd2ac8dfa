/*
 * Passes when the extracted string is null or at most getMaxLength characters long.
 */
package com.telletix.dpa.rules.requirements;

public interface LengthRequirement<T> extends TestableRequirement<T> {

    int getMaxLength();

    @Override
    default boolean test(T valueToTest) {
        return getValue(valueToTest) == null || getValue(valueToTest).length() <= getMaxLength();
    }
}
