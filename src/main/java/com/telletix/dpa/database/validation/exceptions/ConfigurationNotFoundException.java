package com.telletix.dpa.database.validation.exceptions;

/**
 * Thrown when a configuration a connection needs (such as Oracle's tnsnames.ora or ldap.ora) is missing or empty.
 */
public class ConfigurationNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 2061858236741043563L;

    /**
     * Unchecked, so callers along the way need no throws clause.
     */
    public ConfigurationNotFoundException(final String message) {
        super(message);
    }
}
