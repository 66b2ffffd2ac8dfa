package com.telletix.dpa.database.exceptions;

/**
 * Unchecked exception as an alternative to {@link java.sql.SQLException}.
 */
public class UncheckedSqlException extends RuntimeException {
    private static final long serialVersionUID = -1560286954124573749L;

    /**
     * Wraps the SQLException as its cause so callers need not declare it.
     */
    public UncheckedSqlException(final Throwable cause) {
        super(cause);
    }
}
