/*
 * Adds extraction of the checked string and a pass/fail test to Requirement.
 */
package com.telletix.dpa.rules.requirements;

public interface TestableRequirement<T> extends Requirement {

    String getValue(T valueSource);

    boolean test(T valueToTest);

}
