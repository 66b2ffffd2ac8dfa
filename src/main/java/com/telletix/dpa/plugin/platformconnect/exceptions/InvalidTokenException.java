package com.telletix.dpa.plugin.platformconnect.exceptions;

/**
 * An ingestion token that could not be validated.
 */
public class InvalidTokenException extends RuntimeException {
    /**
     * Unchecked, so callers need not declare it; only the message is kept.
     */
    private static final long serialVersionUID = -6010290712374806415L;

    public InvalidTokenException(String message) {
        super(message);
    }
}
