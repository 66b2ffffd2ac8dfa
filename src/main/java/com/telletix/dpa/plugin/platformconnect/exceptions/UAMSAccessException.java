/*
 * Unchecked exception that keeps its message text in its own field and returns it from getMessage;
 * no cause is recorded.
 */
package com.telletix.dpa.plugin.platformconnect.exceptions;

public class UAMSAccessException extends RuntimeException {
    private static final long serialVersionUID = 7271122515952523161L;

    private final String message;

    public UAMSAccessException(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
