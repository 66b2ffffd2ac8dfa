package com.telletix.dpa.database.sqlserver.properties.domain.builders;

import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.properties.domain.builders.DatabasePropertiesBuilder;
import com.telletix.dpa.database.sqlserver.properties.SqlServerPropertiesUtils;
import com.telletix.dpa.database.sqlserver.properties.domain.SqlServerDatabaseProperties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlServerDatabasePropertiesBuilder
        extends DatabasePropertiesBuilder<SqlServerDatabaseProperties, SqlServerDatabasePropertiesBuilder> {

    /**
     * Holds only the part before any backslash once withHost has run.
     */
    private @NotNull String host;
    private @Nullable String monitoringUser;
    /**
     * Used when withDatabaseName is never called.
     */
    private @NotNull String databaseName = "master";
    private @Nullable String instanceName;
    private @Nullable String serverName;
    private @Nullable String domain;
    private @Nullable String agListenerName;
    /**
     * Flag read back by isGmsaAuth; copy carries it over from the source properties.
     */
    private boolean isGmsaAuth;

    public SqlServerDatabasePropertiesBuilder() {
        super(DatabaseType.SQLSERVER);
    }

    /**
     * Same as the no-argument form, but also passes a driver name to the parent builder along with
     * the SQLSERVER type.
     */
    public SqlServerDatabasePropertiesBuilder(final String driverName) {
        super(DatabaseType.SQLSERVER, driverName);
    }

    public SqlServerDatabasePropertiesBuilder withDatabaseName(final @NotNull String databaseName) {
        this.databaseName = databaseName;
        return this;
    }

    /**
     * Always overwrites instanceName, setting it to null when the host has no backslash, so call
     * withInstanceName after this to keep an explicit instance; db01\SQLEXPRESS yields host db01
     * and instance SQLEXPRESS.
     */
    @Override
    public SqlServerDatabasePropertiesBuilder withHost(@NotNull String host) {
        String[] properties = SqlServerPropertiesUtils.splitPropertiesBySeparator(host);
        this.host = properties[0];
        this.instanceName = properties[1];

        return this;
    }

    @Override
    public SqlServerDatabasePropertiesBuilder withMonitoringUser(@Nullable final String monitoringUser) {
        String[] properties = SqlServerPropertiesUtils.splitPropertiesBySeparator(monitoringUser);

        if (properties[1] != null) {
            this.domain = properties[0];
            this.monitoringUser = properties[1];
        } else {
            // Null input reaches here too and clears the user.
            this.monitoringUser = properties[0];
        }

        return this;
    }

    public SqlServerDatabasePropertiesBuilder withServerName(final @Nullable String serverName) {
        this.serverName = serverName;
        return this;
    }

    public SqlServerDatabasePropertiesBuilder withInstanceName(final @Nullable String instanceName) {
        this.instanceName = instanceName;
        return this;
    }

    public SqlServerDatabasePropertiesBuilder withDomain(final @Nullable String domain) {
        this.domain = domain;
        return this;
    }

    public SqlServerDatabasePropertiesBuilder withAgListenerName(final @Nullable String agListenerName) {
        this.agListenerName = agListenerName;
        return this;
    }

    public SqlServerDatabasePropertiesBuilder withIsGmsaAuth(final boolean isGmsaAuth) {
        this.isGmsaAuth = isGmsaAuth;
        return this;
    }


    public @NotNull String getHost() {
        return host;
    }

    public @NotNull String getDatabaseName() {
        return databaseName;
    }

    public @Nullable String getInstanceName() {
        return instanceName;
    }

    public @Nullable String getServerName() {
        return serverName;
    }

    public @Nullable String getMonitoringUser() {
        return monitoringUser;
    }

    public @Nullable String getDomain() {
        return domain;
    }

    public @Nullable String getAgListenerName() {
        return agListenerName;
    }

    public boolean isGmsaAuth() {
        return isGmsaAuth;
    }

    /**
     * The properties constructor reads this builder's getters, so build reflects every setter
     * called so far.
     */
    @Override
    public SqlServerDatabaseProperties build() {
        return new SqlServerDatabaseProperties(this);
    }

    @Override
    public SqlServerDatabasePropertiesBuilder copy(final SqlServerDatabaseProperties properties) {
        // Order matters here: withHost runs before withInstanceName, and withMonitoringUser before
        // withDomain, so the stored instance and domain replace whatever the splits produced.
        // withServerName receives getServerName, which may be derived from host and instance, so
        // the copy holds that name as an explicit value.
        return new SqlServerDatabasePropertiesBuilder()
                .withDatabaseName(properties.getDatabaseName())
                .withServerName(properties.getServerName())
                .withId(properties.getId())
                .withHost(properties.getHost())
                .withInstanceName(properties.getInstanceName())
                .withPort(properties.getPort())
                .withMonitoringUser(properties.getMonitoringUser())
                .withDomain(properties.getDomain())
                .withAgListenerName(properties.getAgListenerName())
                .withPassword(properties.getPassword())
                .withJdbcDriverProperties(properties.getJdbcDriverProperties())
                .withJdbcDriverClassName(properties.getJdbcDriverClassName())
                .withAdditionalProperties(properties.getAdditionalProperties())
                .withCredentialsRequest(properties.getCredentialsRequest())
                .withAuthenticationSchema(properties.getAuthenticationSchema())
                .withVersion(properties.getVersion())
                .withEdition(properties.getEdition())
                .withSecurityModel(properties.getSecurityModel())
                .withSslMode(properties.getSslMode())
                .withCertificate(properties.getCertificate())
                .withDeploymentLocationType(properties.getDeploymentLocationType())
                .withMachineName(properties.getMachineName())
                .skipUserPermissionsValidation(properties.isSkipUserPermissionsValidation())
                .withIsGmsaAuth(properties.isGmsaAuth());
    }
}
