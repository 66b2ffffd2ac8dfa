/*
 * Immutable MySQL connection settings built from a MySqlDatabaseConnectionPropertiesBuilder: the
 * superclass copies the shared settings and this class adds only an optional database name.
 * Equality and hashing combine the superclass result with that name, so two instances match only
 * when both parts do.
 */
package com.telletix.dpa.database.mysql.validation.connection.domain;

import com.telletix.dpa.database.mysql.validation.connection.domain.builder.MySqlDatabaseConnectionPropertiesBuilder;
import com.telletix.dpa.database.validation.connection.domain.DatabaseConnectionProperties;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * MySQL database connection properties.
 */
public class MySqlDatabaseConnectionProperties extends DatabaseConnectionProperties {

    @Nullable
    private final String databaseName;

    public MySqlDatabaseConnectionProperties(MySqlDatabaseConnectionPropertiesBuilder builder) {
        super(builder);
        databaseName = builder.getDatabaseName();
    }

    @Nullable
    public String getDatabaseName() {
        return databaseName;
    }

    @Override
    public String toString() {
        return "MySqlDatabaseConnectionProperties{" +
                "databaseName='" + databaseName + '\'' +
                super.toString() +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares with getClass rather than instanceof, so an instance never equals an object of
        // any other class, including a subclass.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        MySqlDatabaseConnectionProperties that =
                (MySqlDatabaseConnectionProperties) o;
        return Objects.equals(databaseName, that.databaseName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), databaseName);
    }
}
