package com.telletix.dpa.database.validation.exceptions;

import com.telletix.dpa.core.domain.VersionImpl;

/**
 * Thrown when the version of a database is not supported for monitoring.
 */
public class InvalidDatabaseVersionException extends RuntimeException {

    private static final long serialVersionUID = 7236410259017382245L;

    /**
     * The rejected version. The message explaining the rejection is kept separately.
     */
    private final VersionImpl dbVersion;

    public InvalidDatabaseVersionException(final VersionImpl dbVersion, final String message) {
        super(message);
        this.dbVersion = dbVersion;
    }

    public VersionImpl getDbVersion() {
        return dbVersion;
    }
}
