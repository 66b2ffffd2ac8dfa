package com.telletix.dpa.database.validation.exceptions;

/**
 * Thrown when the information a database gives for licensing (such as its edition) cannot be read.
 */
public class UnavailableLicenseInformationException extends RuntimeException {

    private static final long serialVersionUID = -5185016271408867321L;

    /**
     * Unchecked, so callers along the way need no throws clause.
     */
    public UnavailableLicenseInformationException(final String message) {
        super(message);
    }
}
