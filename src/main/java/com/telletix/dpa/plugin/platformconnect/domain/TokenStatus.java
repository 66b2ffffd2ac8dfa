/*
 * Immutable result of checking an ingestion token: a validity flag and a message.
 */
package com.telletix.dpa.plugin.platformconnect.domain;

/**
 * Result of an ingestion token validation.
 */
public class TokenStatus {

    /**
     * Boxed, so besides true and false it may be null, and unboxing a null throws
     * NullPointerException.
     */
    private final Boolean valid;
    private final String message;

    public TokenStatus(Boolean valid, String message) {
        this.valid = valid;
        this.message = message;
    }

    public Boolean getValid() {
        return valid;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "TokenStatus{"
                + "valid=" + valid
                + ", message='" + message + '\''
                + '}';
    }
}
