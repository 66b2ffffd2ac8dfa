/*
 * Semantic error for property values that are invalid or can't be used.
 */
package com.telletix.dpa.rules.domain;

import java.util.List;

public class InvalidValue extends SemanticError {
    private final List<String> value;

    public InvalidValue(int position, String subExpression, String propertyName, PropertyType propertyType, List<String> value) {
        super(position, subExpression, propertyName, propertyType);
        this.value = value;
    }

    @Override
    public String getErrorMessage() {
        // The value list is not part of equality, so errors that differ only in their value count
        // as one.
        return "Value" + value.toString() + "is invalid or cant be used.";
    }
}
