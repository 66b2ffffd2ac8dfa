/*
 * Builds MySQL repository creation properties. It fixes the database type to MYSQL and adds a
 * database name, which stays null unless withDatabaseName is called. The common settings come from
 * the inherited with-methods.
 */
package com.telletix.dpa.repository.creation.domain.builders;

import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.repository.creation.domain.MySqlRepositoryCreationProperties;

public class MySqlRepositoryCreationPropertiesBuilder
        extends RepositoryCreationPropertiesBuilder<MySqlRepositoryCreationPropertiesBuilder>
{

    private String databaseName;

    public MySqlRepositoryCreationPropertiesBuilder()
    {
        super(DatabaseType.MYSQL);
    }

    /**
     * Returns this directly. getThis() returns the same object, so chaining behaves the same
     * either way.
     */
    public MySqlRepositoryCreationPropertiesBuilder withDatabaseName(String databaseName)
    {
        this.databaseName = databaseName;
        return this;
    }

    public String getDatabaseName()
    {
        return databaseName;
    }

    /**
     * The narrower return type lets callers get MySQL properties without a cast.
     */
    @Override
    public MySqlRepositoryCreationProperties build()
    {
        return new MySqlRepositoryCreationProperties(this);
    }

    @Override
    public MySqlRepositoryCreationPropertiesBuilder getThis()
    {
        return this;
    }
}
