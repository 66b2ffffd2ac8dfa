/*
 * Collects MariaDB connection settings and the performance schema state, then hands itself to the
 * MariaDBDatabaseProperties constructor in build, which reads the values back through the getters.
 * The constructor fixes the database type to MARIADB. copy starts a new builder from an existing
 * properties object so a caller can change a few fields and build again; connect in the connection
 * service uses it this way to replace the monitoring user and driver class name.
 */
package com.telletix.dpa.database.mariadb.properties.domain.builder;

import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.mariadb.properties.domain.MariaDBDatabaseProperties;
import com.telletix.dpa.database.mariadb.validation.PerformanceSchemaState;
import com.telletix.dpa.database.properties.domain.builders.DatabasePropertiesBuilder;

import org.jetbrains.annotations.NotNull;

public class MariaDBDatabasePropertiesBuilder extends DatabasePropertiesBuilder<MariaDBDatabaseProperties, MariaDBDatabasePropertiesBuilder> {

    @NotNull
    private String host;
    private PerformanceSchemaState performanceSchemaState;

    public MariaDBDatabasePropertiesBuilder() {
        super(DatabaseType.MARIADB);
    }

    @NotNull
    public String getHost() {
        return host;
    }

    /**
     * Overridden so the host is kept in this builder's own field and read back through getHost;
     * the returned builder type lets the chain continue with MariaDB setters.
     */
    @Override
    public MariaDBDatabasePropertiesBuilder withHost(@NotNull String host) {
        this.host = host;
        return this;
    }

    public PerformanceSchemaState getPerformanceSchemaState() {
        return performanceSchemaState;
    }

    public MariaDBDatabasePropertiesBuilder withPerformanceSchemaState(PerformanceSchemaState performanceSchemaState) {
        this.performanceSchemaState = performanceSchemaState;
        return this;
    }

    @Override
    public MariaDBDatabaseProperties build() {
        return new MariaDBDatabaseProperties(this);
    }

    /**
     * Ignores this builder's state: it creates a fresh builder and fills it from the given
     * properties, so calling new MariaDBDatabasePropertiesBuilder().copy(p) is the usual form.
     */
    @Override
    public MariaDBDatabasePropertiesBuilder copy(MariaDBDatabaseProperties properties) {
        // Each listed getter is carried over, including the skip flag for user permission checks.
        // A property with no setter in this chain keeps the new builder's default, and setters
        // called on the result afterwards replace copied values.
        return new MariaDBDatabasePropertiesBuilder()
                .withPerformanceSchemaState(properties.getPerformanceSchemaState())
                .withId(properties.getId())
                .withHost(properties.getHost())
                .withPort(properties.getPort())
                .withMonitoringUser(properties.getMonitoringUser())
                .withPassword(properties.getPassword())
                .withJdbcDriverProperties(properties.getJdbcDriverProperties())
                .withJdbcDriverClassName(properties.getJdbcDriverClassName())
                .withAdditionalProperties(properties.getAdditionalProperties())
                .withCredentialsRequest(properties.getCredentialsRequest())
                .withAuthenticationSchema(properties.getAuthenticationSchema())
                .withVersion(properties.getVersion())
                .withEdition(properties.getEdition())
                .withSslMode(properties.getSslMode())
                .withCertificate(properties.getCertificate())
                .withDeploymentLocationType(properties.getDeploymentLocationType())
                .withMachineName(properties.getMachineName())
                .skipUserPermissionsValidation(properties.isSkipUserPermissionsValidation());
    }

}
