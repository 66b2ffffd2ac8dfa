/*
 * Fluent builder for PostgreSQL connection properties. The constructor fixes the database type to
 * POSTGRESQL, and each setter returns the builder so calls can chain. build() passes the builder
 * itself to the properties constructor, which reads its values. copy() works the other way: it
 * loads a fresh builder with the values read from existing properties, so a caller can change some
 * of them and build again.
 */
package com.telletix.dpa.database.postgres.properties.domain.builders;

import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.postgres.properties.domain.PostgreSqlDatabaseProperties;
import com.telletix.dpa.database.properties.domain.builders.DatabasePropertiesBuilder;

import org.jetbrains.annotations.NotNull;

public class PostgreSqlDatabasePropertiesBuilder extends DatabasePropertiesBuilder<PostgreSqlDatabaseProperties, PostgreSqlDatabasePropertiesBuilder> {

    /**
     * This default applies whenever withDatabaseName is not called, so an untouched builder
     * targets the database named postgres.
     */
    @NotNull
    private String databaseName = "postgres";

    public PostgreSqlDatabasePropertiesBuilder() {
        super(DatabaseType.POSTGRESQL);
    }

    public PostgreSqlDatabasePropertiesBuilder withDatabaseName(@NotNull String databaseName) {
        this.databaseName = databaseName;
        return this;
    }

    @NotNull
    public String getDatabaseName() {
        return this.databaseName;
    }

    @Override
    public PostgreSqlDatabaseProperties build() {
        return new PostgreSqlDatabaseProperties(this);
    }

    @Override
    public PostgreSqlDatabasePropertiesBuilder copy(PostgreSqlDatabaseProperties properties) {
        // A fresh builder is returned, so the builder that copy is called on keeps its own values.
        // The result still needs build() to produce a new properties object.
        return new PostgreSqlDatabasePropertiesBuilder()
                .withDatabaseName(properties.getDatabaseName())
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
