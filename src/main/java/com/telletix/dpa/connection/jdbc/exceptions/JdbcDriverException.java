package com.telletix.dpa.connection.jdbc.exceptions;

/**
 * Represents an exception related to a JDBC driver.
 */
public class JdbcDriverException extends RuntimeException {

    private static final long serialVersionUID = -5648492636598457882L;

    /**
     * Unchecked, so callers are not forced to declare or catch it.
     */
    public JdbcDriverException(final String message) {
        super(message);
    }
}
