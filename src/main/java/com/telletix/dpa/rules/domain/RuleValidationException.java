/*
 * Common parent of the syntax, semantic and definition validation failures.
 */
package com.telletix.dpa.rules.domain;

public class RuleValidationException extends DpaValidationException {

    private static final long serialVersionUID = -5737340624718705622L;
}
