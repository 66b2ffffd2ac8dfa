/*
 * Unchecked base exception for UAMS failures. The installation and uninstall exceptions extend it,
 * so catching this type covers both. Each constructor forwards directly to RuntimeException.
 */
package com.telletix.dpa.plugin.platformconnect.exceptions;

public class UAMSException extends RuntimeException {
    private static final long serialVersionUID = 2722916978478363329L;

    public UAMSException() {
        super();
    }

    public UAMSException(String message) {
        super(message);
    }

    public UAMSException(String message, Throwable cause) {
        super(message, cause);
    }

    public UAMSException(Throwable cause) {
        super(cause);
    }

    public UAMSException(String message,
                         Throwable cause,
                         boolean enableSuppression,
                         boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
