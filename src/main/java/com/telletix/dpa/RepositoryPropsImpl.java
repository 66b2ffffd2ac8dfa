/*
 * Immutable holder for the repository user name and database type, returned unchanged through the
 * RepositoryProps getters; nulls are neither checked nor replaced.
 */
package com.telletix.dpa;

import com.telletix.dpa.database.domain.enums.DatabaseType;

/**
 * Repository connection attributes taken from the program's settings.
 */
public class RepositoryPropsImpl implements RepositoryProps
{
    private final String user;
    private final DatabaseType repositoryDatabaseType;

    public RepositoryPropsImpl(final String user, final DatabaseType repositoryDatabaseType)
    {
        this.user = user;
        this.repositoryDatabaseType = repositoryDatabaseType;
    }

    @Override
    public String getUser()
    {
        return user;
    }

    @Override
    public DatabaseType getRepositoryDatabaseType()
    {
        return repositoryDatabaseType;
    }
}
