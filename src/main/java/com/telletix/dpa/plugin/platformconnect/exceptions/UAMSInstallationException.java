/*
 * Unchecked UAMS exception for installation failures, a subtype of UAMSException, so a handler for
 * the base type also catches it; every constructor only forwards to its superclass.
 */
package com.telletix.dpa.plugin.platformconnect.exceptions;

public class UAMSInstallationException extends UAMSException {
    private static final long serialVersionUID = 6376966103654539269L;

    public UAMSInstallationException() {
        super();
    }

    public UAMSInstallationException(String message) {
        super(message);
    }

    public UAMSInstallationException(String message, Throwable cause) {
        super(message, cause);
    }

    public UAMSInstallationException(Throwable cause) {
        super(cause);
    }

    /**
     * Passing false for writableStackTrace skips stack capture; passing false for
     * enableSuppression disables addSuppressed.
     */
    public UAMSInstallationException(String message,
                                     Throwable cause,
                                     boolean enableSuppression,
                                     boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
