/*
 * Builds SQL Server repository creation properties. It fixes the database type to SQLSERVER and
 * inherits the database name setter from the SQL Server base builder. Its result class is shared
 * with the Azure SQL DB builder.
 */
package com.telletix.dpa.repository.creation.domain.builders;

import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.repository.creation.domain.BaseSqlServerRepositoryCreationProperties;

public class SqlServerRepositoryCreationPropertiesBuilder
        extends BaseSqlServerRepositoryCreationPropertiesBuilder<SqlServerRepositoryCreationPropertiesBuilder>
{

    public SqlServerRepositoryCreationPropertiesBuilder()
    {
        super(DatabaseType.SQLSERVER);
    }

    /**
     * Returning this concrete type lets the inherited setters chain without casts.
     */
    @Override
    public SqlServerRepositoryCreationPropertiesBuilder getThis()
    {
        return this;
    }

    @Override
    public BaseSqlServerRepositoryCreationProperties build()
    {
        return new BaseSqlServerRepositoryCreationProperties(this);
    }
}
