package com.telletix.dpa.database.postgres.validation.connection.domain.builders;

import com.telletix.dpa.connection.jdbc.domain.JdbcDriver;
import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.postgres.validation.connection.domain.PostgreSqlDatabaseConnectionProperties;
import com.telletix.dpa.database.properties.domain.enums.AuthenticationSchema;
import com.telletix.dpa.database.validation.connection.domain.builders.DatabaseConnectionPropertiesBuilder;

import java.util.EnumSet;
import java.util.Set;

import javax.net.ssl.SSLSocketFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The builder for instances of {@link PostgreSqlDatabaseConnectionProperties} that contain parameters used for connecting
 * to the PostgreSQL database.
 */
public class PostgreSqlDatabaseConnectionPropertiesBuilder
        extends DatabaseConnectionPropertiesBuilder<PostgreSqlDatabaseConnectionProperties, PostgreSqlDatabaseConnectionPropertiesBuilder> {

    /**
     * PostgreSQL is both the default driver and the only driver passed to the base builder as
     * supported.
     */
    private static final Set<JdbcDriver> SUPPORTED_DRIVERS = EnumSet.of(JdbcDriver.POSTGRE_SQL);
    /**
     * Only password and GSSAPI authentication are passed to the base builder as supported schemas.
     */
    private static final Set<AuthenticationSchema> SUPPORTED_AUTHENTICATION_SCHEMAS
            = EnumSet.of(AuthenticationSchema.PASSWORD, AuthenticationSchema.GSSAPI);

    /**
     * Null means no custom factory; the SSL provider then falls back to
     * ThreadLocalDelegatedSslSocketFactory for the verifying modes.
     */
    @Nullable
    private Class<? extends SSLSocketFactory> sslFactory;

    /**
     * Used when withDatabaseName is never called. Callers must pass a non-null name, because the
     * built properties call equals on it.
     */
    @NotNull
    private String databaseName = "postgres";

    /**
     * Creates a new builder to create instances of {@link PostgreSqlDatabaseConnectionProperties}.
     */
    public PostgreSqlDatabaseConnectionPropertiesBuilder() {
        super(DatabaseType.POSTGRESQL, JdbcDriver.POSTGRE_SQL, SUPPORTED_DRIVERS, SUPPORTED_AUTHENTICATION_SCHEMAS);
    }

    /**
     * Sets the database name.
     * <p>
     * The database name defaults to "postgres".
     * </p>
     *
     * @param databaseName database name
     *
     * @return the same instance of {@link PostgreSqlDatabaseConnectionPropertiesBuilder}
     */
    public PostgreSqlDatabaseConnectionPropertiesBuilder withDatabaseName(final String databaseName) {
        this.databaseName = databaseName;
        return this;
    }

    /**
     * Sets the SSL socket factory.
     *
     * <p>
     * Supplying the {@code sslFactory} is optional.
     * </p>
     *
     * @param sslFactory SSL socket factory
     *
     * @return the same instance of {@link PostgreSqlDatabaseConnectionPropertiesBuilder}
     */
    public PostgreSqlDatabaseConnectionPropertiesBuilder withSslFactory(
        final Class<? extends SSLSocketFactory> sslFactory) {
        this.sslFactory = sslFactory;
        return this;
    }

    @Nullable
    public Class<? extends SSLSocketFactory> getSslFactory() {
        return sslFactory;
    }

    @NotNull
    public String getDatabaseName() {
        return databaseName;
    }

    @Override
    public PostgreSqlDatabaseConnectionProperties build() {
        // The properties take the current field values, so later changes to this builder do not
        // alter instances already built.
        return new PostgreSqlDatabaseConnectionProperties(this);
    }
}
