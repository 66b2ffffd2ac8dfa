/*
 * Adds the database name setting shared by the SQL Server and Azure SQL DB builders. Each subclass
 * passes its own database type to the constructor. The self-referencing type parameter keeps
 * chained calls typed as the subclass.
 */
package com.telletix.dpa.repository.creation.domain.builders;

import com.telletix.dpa.database.domain.enums.DatabaseType;

public abstract class BaseSqlServerRepositoryCreationPropertiesBuilder<BuilderType extends BaseSqlServerRepositoryCreationPropertiesBuilder<BuilderType>>
        extends RepositoryCreationPropertiesBuilder<BuilderType>
{

    private String databaseName;

    protected BaseSqlServerRepositoryCreationPropertiesBuilder(DatabaseType type)
    {
        super(type);
    }

    /**
     * Returns getThis() rather than this, so a chained call keeps the concrete builder type.
     */
    public BuilderType withDatabaseName(String databaseName)
    {
        this.databaseName = databaseName;
        return getThis();
    }

    public String getDatabaseName()
    {
        return databaseName;
    }
}
