/*
 * Semantic error that reports a property named in an expression as missing.
 */
package com.telletix.dpa.rules.domain;

public class MissingProperty extends SemanticError {

    public MissingProperty(int position, String subExpression, String propertyName, PropertyType propertyType) {
        super(position, subExpression, propertyName, propertyType);
    }

    @Override
    public String getErrorMessage() {
        // For example, property "Version" gives "Property [Version] is missing."
        return "Property [" + propertyName + "] is missing.";
    }

    /**
     * Prints all four base fields. Equality comes from the base class.
     */
    @Override
    public String toString() {
        return "MissingProperty{" +
                "position=" + position +
                ", subExpression='" + subExpression + '\'' +
                ", propertyName='" + propertyName + '\'' +
                ", propertyType=" + propertyType +
                '}';
    }
}
