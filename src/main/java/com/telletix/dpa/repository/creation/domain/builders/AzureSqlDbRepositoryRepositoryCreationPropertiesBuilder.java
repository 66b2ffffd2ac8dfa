/*
 * Builds Azure SQL DB repository creation properties. It fixes the database type to AZURESQLDB in
 * its constructor and inherits the database name setter from the SQL Server base builder. build()
 * returns the same BaseSqlServerRepositoryCreationProperties class that the SQL Server builder
 * returns.
 */
package com.telletix.dpa.repository.creation.domain.builders;

import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.repository.creation.domain.BaseSqlServerRepositoryCreationProperties;

public class AzureSqlDbRepositoryRepositoryCreationPropertiesBuilder
        extends BaseSqlServerRepositoryCreationPropertiesBuilder<AzureSqlDbRepositoryRepositoryCreationPropertiesBuilder>
{
    public AzureSqlDbRepositoryRepositoryCreationPropertiesBuilder()
    {
        super(DatabaseType.AZURESQLDB);
    }

    /**
     * Returning this concrete type lets the inherited with-methods chain without a cast.
     */
    @Override
    public AzureSqlDbRepositoryRepositoryCreationPropertiesBuilder getThis()
    {
        return this;
    }

    @Override
    public BaseSqlServerRepositoryCreationProperties build()
    {
        return new BaseSqlServerRepositoryCreationProperties(this);
    }
}
