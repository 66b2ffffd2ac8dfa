/*
 * Validation failure carrying the semantic errors found in a rule expression.
 */
package com.telletix.dpa.rules.domain;

import java.util.List;

public class RuleSemanticsValidationException extends RuleValidationException {

    private static final long serialVersionUID = 1520165639030155773L;
    private final List<SemanticError> errors;

    public RuleSemanticsValidationException(List<SemanticError> errors) {
        // Stores the given list as is; getErrors returns that same list.
        this.errors = errors;
    }

    public List<SemanticError> getErrors() {
        return errors;
    }
}
