/*
 * Validation failure carrying syntax error messages as plain strings.
 */
package com.telletix.dpa.rules.domain;

import java.util.List;

public class RuleSyntaxValidationException extends RuleValidationException {

    private static final long serialVersionUID = -2813992916810953849L;
    private final List<String> errors;

    /**
     * Stores the given list itself; getErrors returns that same list.
     */
    public RuleSyntaxValidationException(List<String> syntaxErrors) {
        this.errors = syntaxErrors;
    }

    public List<String> getErrors() {
        return errors;
    }

}
