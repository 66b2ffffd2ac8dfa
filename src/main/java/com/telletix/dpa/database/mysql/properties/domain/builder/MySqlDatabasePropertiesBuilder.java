/*
 * Fluent builder for MySQL database properties that fixes the database type to MYSQL and adds a
 * host and a performance schema state. The properties constructor pulls every value from the
 * builder, so all setters must be called before build. The copy method rebuilds a builder from
 * existing properties, which lets callers change a few fields of an otherwise identical immutable
 * object and build it again.
 */
package com.telletix.dpa.database.mysql.properties.domain.builder;

import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.mysql.properties.domain.MySqlDatabaseProperties;
import com.telletix.dpa.database.mysql.validation.PerformanceSchemaState;
import com.telletix.dpa.database.properties.domain.builders.DatabasePropertiesBuilder;

import org.jetbrains.annotations.NotNull;

public class MySqlDatabasePropertiesBuilder extends DatabasePropertiesBuilder<MySqlDatabaseProperties, MySqlDatabasePropertiesBuilder> {

    /**
     * Kept in this subclass rather than the parent; getHost below is the accessor that exposes it.
     */
    @NotNull
    private String host;
    private PerformanceSchemaState performanceSchemaState;

    public MySqlDatabasePropertiesBuilder() {
        super(DatabaseType.MYSQL);
    }

    @NotNull
    public String getHost() {
        return host;
    }

    /**
     * Overrides the inherited setter to store the value in this class's own field and return the
     * MySQL builder type, so the chain keeps access to MySQL-only setters.
     */
    @Override
    public MySqlDatabasePropertiesBuilder withHost(@NotNull String host) {
        this.host = host;
        return this;
    }

    public PerformanceSchemaState getPerformanceSchemaState() {
        return performanceSchemaState;
    }

    /**
     * May be left unset, in which case the built properties carry a null state.
     */
    public MySqlDatabasePropertiesBuilder withPerformanceSchemaState(PerformanceSchemaState performanceSchemaState) {
        this.performanceSchemaState = performanceSchemaState;
        return this;
    }

    /**
     * Each call creates a new properties object from the current builder values, so one builder
     * can produce several instances.
     */
    @Override
    public MySqlDatabaseProperties build() {
        return new MySqlDatabaseProperties(this);
    }

    /**
     * Returns a fresh builder filled from the given properties and leaves this builder untouched;
     * callers typically chain further setters and then call build. The database type is not copied
     * but comes from the new builder's constructor, so it is always MYSQL. The state is set first
     * so the chain starts on the MySQL builder type.
     */
    @Override
    public MySqlDatabasePropertiesBuilder copy(MySqlDatabaseProperties properties) {
        return new MySqlDatabasePropertiesBuilder()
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
