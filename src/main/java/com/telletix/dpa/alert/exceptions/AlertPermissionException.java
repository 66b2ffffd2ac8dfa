/*
 * Unchecked exception with no state of its own; each constructor hands its message and cause
 * straight to RuntimeException.
 */
package com.telletix.dpa.alert.exceptions;

public class AlertPermissionException extends RuntimeException {

    private static final long serialVersionUID = -7722749814541839503L;

    /**
     * Leaves both message and cause null.
     */
    public AlertPermissionException() {
    }

    public AlertPermissionException(String message) {
        super(message);
    }

    public AlertPermissionException(String message, Throwable cause) {
        super(message, cause);
    }

    public AlertPermissionException(Throwable cause) {
        super(cause);
    }
}
