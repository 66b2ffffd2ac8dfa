/*
 * Holds the repository creation settings for the SQL Server family. It takes the common connection
 * and contact fields through the base constructor and adds the database name read from the
 * builder. The SQL Server and Azure SQL DB builders both build this same class, so only the
 * database type copied from the builder tells their results apart.
 */
package com.telletix.dpa.repository.creation.domain;

import com.telletix.dpa.repository.creation.domain.builders.BaseSqlServerRepositoryCreationPropertiesBuilder;

import java.util.Objects;

public class BaseSqlServerRepositoryCreationProperties extends RepositoryCreationProperties
{
    private final String databaseName;

    public BaseSqlServerRepositoryCreationProperties(BaseSqlServerRepositoryCreationPropertiesBuilder builder)
    {
        super(builder);

        this.databaseName = builder.getDatabaseName();
    }

    public String getDatabaseName()
    {
        return databaseName;
    }

    @Override
    public String toString()
    {
        return "SqlServerDatabaseProperties{" +
                "databaseName='" + databaseName + '\'' + super.toString() + '}';
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Comparing getClass() rather than using instanceof means an instance of a different
        // subclass is never equal to this one, even with the same field values.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        if (!super.equals(o))
        {
            return false;
        }
        BaseSqlServerRepositoryCreationProperties that = (BaseSqlServerRepositoryCreationProperties) o;
        return Objects.equals(databaseName, that.databaseName);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(super.hashCode(), databaseName);
    }
}
