/*
 * Unchecked UAMS exception for uninstall failures, a subtype of UAMSException, so a base-type
 * handler also catches it; every constructor only forwards to its superclass.
 */
package com.telletix.dpa.plugin.platformconnect.exceptions;

public class UAMSUninstallException extends UAMSException {
    private static final long serialVersionUID = -4226004206047876623L;

    public UAMSUninstallException() {
        super();
    }

    public UAMSUninstallException(String message) {
        super(message);
    }

    public UAMSUninstallException(String message, Throwable cause) {
        super(message, cause);
    }

    public UAMSUninstallException(Throwable cause) {
        super(cause);
    }

    public UAMSUninstallException(String message,
                                  Throwable cause,
                                  boolean enableSuppression,
                                  boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
