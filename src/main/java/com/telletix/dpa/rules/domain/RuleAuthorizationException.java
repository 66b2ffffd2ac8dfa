/*
 * Unchecked exception with a message, outside the checked validation exception hierarchy.
 */
package com.telletix.dpa.rules.domain;

public class RuleAuthorizationException extends RuntimeException {

    private static final long serialVersionUID = 712048489875222195L;

    public RuleAuthorizationException(String message) {
        super(message);
    }
}
