/*
 * Unchecked general-purpose exception whose constructors each pass their arguments straight to the
 * matching RuntimeException constructor.
 */
package com.telletix.dpa.plugin.platformconnect.exceptions;

public class PlatformConnectGenericException extends RuntimeException {
    private static final long serialVersionUID = -1146738363065690677L;

    public PlatformConnectGenericException() {
        super();
    }

    public PlatformConnectGenericException(String message) {
        super(message);
    }

    public PlatformConnectGenericException(String message, Throwable cause) {
        super(message, cause);
    }

    public PlatformConnectGenericException(Throwable cause) {
        super(cause);
    }

    /**
     * Passing false for writableStackTrace skips capturing the stack trace, and passing false for
     * enableSuppression makes addSuppressed ignore any exceptions added later.
     */
    public PlatformConnectGenericException(String message,
                                           Throwable cause,
                                           boolean enableSuppression,
                                           boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
