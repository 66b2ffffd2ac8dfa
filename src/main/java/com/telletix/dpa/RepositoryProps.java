package com.telletix.dpa;

import com.telletix.dpa.database.domain.enums.DatabaseType;

/**
 * Representation of the properties storing Repository connection attributes.
 *
 */
public interface RepositoryProps
{
    /**
     * String identification of Target Database user.
     *
     * @return The database user name
     */
    String getUser();

    /**
     * Database Type representation.
     *
     * @return Type of Repository database
     */
    DatabaseType getRepositoryDatabaseType();
}
