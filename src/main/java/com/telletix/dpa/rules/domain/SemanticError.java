/*
 * Base for problems found in a rule expression. It records where each one occurs (position and
 * sub-expression) and which property, if any, is involved; each subclass supplies its own message.
 * Equality and hashing use these four fields, so duplicate reports collapse when gathered in a
 * set.
 */
package com.telletix.dpa.rules.domain;

import java.util.Objects;

public abstract class SemanticError {

    protected final int position;
    protected final String subExpression;
    /**
     * Null in UnparsableExpression, which names no property; equals and hashCode accept null here.
     */
    protected final String propertyName;
    protected final PropertyType propertyType;

    public SemanticError(final int position,
                         final String subExpression,
                         final String propertyName,
                         final PropertyType propertyType) {
        this.position = position;
        this.subExpression = subExpression;
        this.propertyName = propertyName;
        this.propertyType = propertyType;
    }

    public abstract String getErrorMessage();

    public int getPosition() {
        return position;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // The exact-class check keeps errors of different subclasses with the same fields apart.
        // For example, a MissingProperty and an InvalidValue at one spot both stay in a set.
        if (o == null || getClass() != o.getClass()) return false;
        final SemanticError that = (SemanticError) o;
        return position == that.position &&
                Objects.equals(subExpression, that.subExpression) &&
                Objects.equals(propertyName, that.propertyName) &&
                propertyType == that.propertyType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(position, subExpression, propertyName, propertyType);
    }
}
