/*
 * Semantic error for a sub-expression that can't be parsed; it carries no property name or type.
 */
package com.telletix.dpa.rules.domain;

public class UnparsableExpression extends SemanticError {

    public UnparsableExpression(int position, String subExpression) {
        super(position, subExpression, null, null);
    }

    @Override
    public String getErrorMessage() {
        return "Expression '" + subExpression + "' can't be parsed.";
    }
}
