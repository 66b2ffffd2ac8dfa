/*
 * Adds an optional database name to the shared connection properties, read from the builder when
 * constructed. The URL builder in the connection service appends it after the port's slash when it
 * is present. equals and hashCode combine the name with the superclass result, and equals uses
 * getClass, so an instance of a subclass never equals an instance of this class.
 */
package com.telletix.dpa.database.mariadb.validation.connection.domain;

import com.telletix.dpa.database.mariadb.validation.connection.domain.builder.MariaDBDatabaseConnectionPropertiesBuilder;
import com.telletix.dpa.database.validation.connection.domain.DatabaseConnectionProperties;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * MariaDB database connection properties.
 */
public class MariaDBDatabaseConnectionProperties extends DatabaseConnectionProperties {

    /**
     * Null when the builder supplies none; Objects.equals and Objects.hash below accept null.
     */
    @Nullable
    private final String databaseName;

    public MariaDBDatabaseConnectionProperties(MariaDBDatabaseConnectionPropertiesBuilder builder) {
        super(builder);
        databaseName = builder.getDatabaseName();
    }

    @Nullable
    public String getDatabaseName() {
        return databaseName;
    }

    @Override
    public String toString() {
        // The name is printed first in single quotes, directly followed by the superclass text.
        return "MariaDBDatabaseConnectionProperties{" +
                "databaseName='" + databaseName + '\'' +
                super.toString() +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        MariaDBDatabaseConnectionProperties that =
                (MariaDBDatabaseConnectionProperties) o;
        return Objects.equals(databaseName, that.databaseName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), databaseName);
    }
}
