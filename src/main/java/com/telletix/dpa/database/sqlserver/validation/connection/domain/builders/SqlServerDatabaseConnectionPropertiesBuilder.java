package com.telletix.dpa.database.sqlserver.validation.connection.domain.builders;

import com.telletix.dpa.connection.jdbc.domain.JdbcDriver;
import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.properties.domain.enums.AuthenticationSchema;
import com.telletix.dpa.database.sqlserver.validation.connection.domain.SqlServerDatabaseConnectionProperties;
import com.telletix.dpa.database.validation.connection.domain.builders.DatabaseConnectionPropertiesBuilder;

import java.util.EnumSet;
import java.util.Set;

import javax.net.ssl.TrustManager;

import org.jetbrains.annotations.Nullable;

/**
 * Builder provides capabilities to construct {@link SqlServerDatabaseConnectionProperties}
 * Just invoke with* method to set the desired property
 */
public class SqlServerDatabaseConnectionPropertiesBuilder extends DatabaseConnectionPropertiesBuilder<SqlServerDatabaseConnectionProperties, SqlServerDatabaseConnectionPropertiesBuilder> {
    /**
     * MS_SQL is both the default driver passed to the base builder and the only entry in this set.
     */
    private static final Set<JdbcDriver> SUPPORTED_DRIVERS = EnumSet.of(JdbcDriver.MS_SQL);

    /**
     * Passed to the base builder as the allowed authentication schemas for SQL Server. EnumSet
     * keeps the set small and ordered by declaration.
     */
    private static final Set<AuthenticationSchema> SUPPORTED_AUTHENTICATION_SCHEMAS = EnumSet.of(
            AuthenticationSchema.PASSWORD,
            AuthenticationSchema.WINDOWS_AUTHENTICATION,
            AuthenticationSchema.SSO);

    @Nullable
    private Class<? extends TrustManager> trustManager;

    @Nullable
    private String databaseName;

    @Nullable
    private String instanceName;

    @Nullable
    private String domain;

    /**
     * Defaults to false when withIsGmsaAuth is never called.
     */
    private boolean gmsaAuth;

    public SqlServerDatabaseConnectionPropertiesBuilder() {
        // Fixes the database type and default driver for every builder of this kind. Callers
        // cannot change them through this class.
        super(DatabaseType.SQLSERVER, JdbcDriver.MS_SQL, SUPPORTED_DRIVERS, SUPPORTED_AUTHENTICATION_SCHEMAS);
    }

    /**
     * Invoke this to set the desired databaseName
     * @param databaseName the database name
     * @return reference to this builder
     */
    public SqlServerDatabaseConnectionPropertiesBuilder withDatabaseName(final String databaseName) {
        // No validation is done. Null is accepted and clears a previously set value. The last call
        // wins.
        this.databaseName = databaseName;
        return this;
    }

    /**
     * Invoke this to set the desired instanceName
     * @param instanceName the instance name
     * @return reference to this builder
     */
    public SqlServerDatabaseConnectionPropertiesBuilder withInstanceName(final String instanceName) {
        this.instanceName = instanceName;
        return this;
    }

    /**
     * Invoke this to set the desired domain
     * @param domain the domain name
     * @return reference to this builder
     */
    public SqlServerDatabaseConnectionPropertiesBuilder withDomain(final String domain) {
        this.domain = domain;
        return this;
    }

    /**
     * Invoke this to set the desired trustManager
     * @param trustManager the trust manager class used for certificate validation
     * @return reference to this builder
     */
    public SqlServerDatabaseConnectionPropertiesBuilder withTrustManager(final Class<? extends TrustManager> trustManager) {
        // Stores the class, not an instance, so nothing is constructed until something downstream
        // uses it.
        this.trustManager = trustManager;
        return this;
    }

    /**
     * Invoke this to set gmsaAuth usage
     * @param gmsaAuth whether gMSA authentication is used
     * @return reference to this builder
     */
    public SqlServerDatabaseConnectionPropertiesBuilder withIsGmsaAuth(final boolean gmsaAuth) {
        this.gmsaAuth = gmsaAuth;
        return this;
    }


    @Nullable
    public String getDatabaseName() {
        return databaseName;
    }

    @Nullable
    public String getInstanceName() {
        return instanceName;
    }

    @Nullable
    public String getDomain() {
        return domain;
    }

    @Nullable
    public Class<? extends TrustManager> getTrustManager() {
        return trustManager;
    }

    public boolean isGmsaAuth() {
        return gmsaAuth;
    }

    @Override
    public SqlServerDatabaseConnectionProperties build() {
        // Reads the builder's values at call time, so the builder can be changed and reused to
        // build further instances.
        return new SqlServerDatabaseConnectionProperties(this);
    }
}
