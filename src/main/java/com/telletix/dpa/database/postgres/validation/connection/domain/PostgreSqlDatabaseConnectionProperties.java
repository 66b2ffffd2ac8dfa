package com.telletix.dpa.database.postgres.validation.connection.domain;

import com.telletix.dpa.database.postgres.validation.connection.domain.builders.PostgreSqlDatabaseConnectionPropertiesBuilder;
import com.telletix.dpa.database.validation.connection.domain.DatabaseConnectionProperties;

import java.util.Objects;

import javax.net.ssl.SSLSocketFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Contains parameters used for connecting to a PostgreSQL database.
 *
 * <p>
 * Instances of this class are created from a {@link PostgreSqlDatabaseConnectionPropertiesBuilder}.
 * </p>
 */
public final class PostgreSqlDatabaseConnectionProperties extends DatabaseConnectionProperties {

    /**
     * Never null; the builder supplies "postgres" when no name is set, and equals dereferences it.
     */
    @NotNull
    private final String databaseName;

    /**
     * Null when no custom SSL socket factory was given.
     */
    @Nullable
    private final Class<? extends SSLSocketFactory> sslFactory;

    /**
     * A constructor which takes a {@link PostgreSqlDatabaseConnectionPropertiesBuilder} as the parameter.
     *
     * @param builder builder with which the instance is created
     */
    public PostgreSqlDatabaseConnectionProperties(final PostgreSqlDatabaseConnectionPropertiesBuilder builder) {
        super(builder);

        this.databaseName = builder.getDatabaseName();
        this.sslFactory = builder.getSslFactory();
    }

    /**
     * Returns the name of the database.
     *
     * @return the name of the database
     */
    @NotNull 
    public String getDatabaseName() {
        return databaseName;
    }

    /**
     * Returns the SSL socket factory.
     *
     * @return the SSL socket factory
     */
    @Nullable
    public Class<? extends SSLSocketFactory> getSslFactory() {
        return sslFactory;
    }

    /**
     * Returns string representation of instance of {@link PostgreSqlDatabaseConnectionProperties}
     * including the database name, the SSL factory and the inherited properties.
     */
    @Override
    public String toString() {
        return "PostgreSqlDatabaseConnectionProperties{"
                + ", databaseName='" + databaseName + '\''
                + ", sslFactory=" + sslFactory + super.toString()
                + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class comparison, so an instance never equals a plain DatabaseConnectionProperties
        // or another subclass with the same inherited values.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        PostgreSqlDatabaseConnectionProperties that = (PostgreSqlDatabaseConnectionProperties) o;
        // Class objects are compared by identity; two null factories count as equal.
        return databaseName.equals(that.databaseName) && sslFactory == that.sslFactory;
    }

    @Override
    public int hashCode() {
        // Includes the inherited hash to match equals, which also requires super.equals to hold.
        return Objects.hash(super.hashCode(), databaseName, sslFactory);
    }
}
