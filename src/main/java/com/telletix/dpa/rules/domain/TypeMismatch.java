/*
 * Semantic error for an operator used on a property it can't be applied to. Unlike the base class,
 * the operator takes part in equality, hashing and printing.
 */
package com.telletix.dpa.rules.domain;

import java.util.Objects;

public class TypeMismatch extends SemanticError {

    /**
     * The operator text, shown in the message and compared in equals.
     */
    private final String mismatchedOperator;

    public TypeMismatch(int position, String subExpression, String propertyName, PropertyType propertyType, String mismatchedOperator) {
        super(position, subExpression, propertyName, propertyType);
        this.mismatchedOperator = mismatchedOperator;
    }

    @Override
    public String getErrorMessage() {
        // For example, operator ">" and property "Host name" give "Operator [>] can't be used with
        // property [Host name]."
        return "Operator [" + mismatchedOperator + "] can't be used with property [" + propertyName + "].";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TypeMismatch that = (TypeMismatch) o;
        // Compares the base fields plus the operator. So the same property at one position misused
        // with two different operators gives two distinct errors in a set.
        return position == that.position &&
                Objects.equals(subExpression, that.subExpression) &&
                Objects.equals(propertyName, that.propertyName) &&
                propertyType == that.propertyType &&
                Objects.equals(mismatchedOperator, that.mismatchedOperator);
    }

    @Override
    public int hashCode() {
        // The hash includes the operator so that it stays consistent with equals.
        return Objects.hash(position, subExpression, propertyName, propertyType, mismatchedOperator);
    }

    @Override
    public String toString() {
        return "TypeMismatch{" +
                "position=" + position +
                ", subExpression='" + subExpression + '\'' +
                ", propertyName='" + propertyName + '\'' +
                ", propertyType=" + propertyType +
                ", mismatchedOperator='" + mismatchedOperator + '\'' +
                '}';
    }
}
