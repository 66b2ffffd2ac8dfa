package com.telletix.dpa.credentials.dao;

import com.telletix.dpa.credentials.domain.Credentials;

import org.jetbrains.annotations.NotNull;

/**
 * Reads and writes credentials stored per entity primary key. AbstractCredentialsDao implements it
 * over a single JDBC table.
 */
public interface CredentialsDao {

    /**
     * Returns a credentials object containing username and password char array for specified entity.
     *
     * @param entityId entity identification (PK)
     * @return requested Credentials object
     */
    Credentials getCredentials(long entityId);

    /**
     * Sets credentials for specified entity
     *
     * @param entityId    entity identification (PK)
     * @param credentials credentials to be set
     */
    void setCredentials(long entityId, @NotNull Credentials credentials);

    /**
     * Removes credentials for specified entity
     *
     * @param entityId entity identification (PK)
     */
    void removeCredentials(long entityId);
}
