/*
 * Holds the Sybase database name on top of the shared connection properties, filled in from a
 * SybaseDatabasePropertiesBuilder, and extends the base class's equality and hashing with that
 * name.
 */
package com.telletix.dpa.database.sybase.properties.domain;

import com.telletix.dpa.database.properties.domain.DatabaseProperties;
import com.telletix.dpa.database.sybase.properties.domain.builders.SybaseDatabasePropertiesBuilder;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Databases properties needed for Sybase database connection.
 */
public final class SybaseDatabaseProperties extends DatabaseProperties {

    @NotNull
    private final String databaseName;

    public SybaseDatabaseProperties(final SybaseDatabasePropertiesBuilder builder) {
        super(builder);
        // The name is taken from the builder as is, which starts it at master, so it stays master
        // unless withDatabaseName set another value.
        this.databaseName = builder.getDatabaseName();
    }

    @NotNull
    public String getDatabaseName() {
        return databaseName;
    }

    @Override
    public String toString() {
        return "SybaseDatabaseProperties{" +
                "databaseName='" + databaseName + '\'' +
                "} " + super.toString();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        // Comparing exact classes rather than using instanceof keeps a plain DatabaseProperties
        // from ever equalling a Sybase one, in either direction.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        final SybaseDatabaseProperties that = (SybaseDatabaseProperties) o;
        return databaseName.equals(that.databaseName);
    }

    @Override
    public int hashCode() {
        // Mixing in the base hash keeps hashCode consistent with equals, which also checks the
        // base fields.
        return Objects.hash(super.hashCode(), databaseName);
    }
}
