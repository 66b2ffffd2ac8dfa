/*
 * Holds the PostgreSQL connection settings: the database name added here, plus the shared settings
 * the superclass takes from the same builder. Equality, hashing and the string form each combine
 * the superclass's result with the database name.
 */
package com.telletix.dpa.database.postgres.properties.domain;

import com.telletix.dpa.database.postgres.properties.domain.builders.PostgreSqlDatabasePropertiesBuilder;
import com.telletix.dpa.database.properties.domain.DatabaseProperties;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class PostgreSqlDatabaseProperties extends DatabaseProperties {

    @NotNull
    private final String databaseName;

    public PostgreSqlDatabaseProperties(PostgreSqlDatabasePropertiesBuilder builder) {
        super(builder);
        this.databaseName = builder.getDatabaseName();
    }

    @NotNull
    public String getDatabaseName() {
        return databaseName;
    }

    @Override
    public String toString() {
        return "PostgreSqlDatabaseProperties {" +
                "databaseName='" + databaseName + '\'' +
                ", " + super.toString() +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because exact classes are compared, a properties object for any other database type is
        // never equal to this one, even when the shared fields match.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        PostgreSqlDatabaseProperties that = (PostgreSqlDatabaseProperties) o;
        return databaseName.equals(that.databaseName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), databaseName);
    }

}
