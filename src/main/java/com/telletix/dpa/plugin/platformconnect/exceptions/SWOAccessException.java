/*
 * Unchecked exception that keeps its message text in its own field and returns it from getMessage;
 * no cause is recorded.
 */
package com.telletix.dpa.plugin.platformconnect.exceptions;

public class SWOAccessException extends RuntimeException {
    private static final long serialVersionUID = 7643306027443428093L;

    private final String message;

    public SWOAccessException(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
