/*
 * Passes only when the extracted string is non-null and not blank, so whitespace-only values fail.
 */
package com.telletix.dpa.rules.requirements;

public interface NonEmptyRequirement<T> extends TestableRequirement<T> {

    @Override
    default boolean test(T valueToTest) {
        return getValue(valueToTest) != null && !getValue(valueToTest).isBlank();
    }
}
