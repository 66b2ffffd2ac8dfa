/*
 * Collects Sybase connection settings fluently and builds SybaseDatabaseProperties from them; copy
 * turns existing properties back into a builder so a caller can change a few fields and build
 * again.
 */
package com.telletix.dpa.database.sybase.properties.domain.builders;

import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.properties.domain.builders.DatabasePropertiesBuilder;
import com.telletix.dpa.database.sybase.properties.domain.SybaseDatabaseProperties;

import org.jetbrains.annotations.NotNull;

/**
 * Builder for SybaseDatabaseProperties.
 */
public class SybaseDatabasePropertiesBuilder
        extends DatabasePropertiesBuilder<SybaseDatabaseProperties, SybaseDatabasePropertiesBuilder> {

    @NotNull
    private String databaseName = "master";

    public SybaseDatabasePropertiesBuilder() {
        // Fixes the database type to SYBASE for every builder, copies included.
        super(DatabaseType.SYBASE);
    }

    public SybaseDatabasePropertiesBuilder withDatabaseName(@NotNull final String databaseName) {
        this.databaseName = databaseName;
        return this;
    }

    @NotNull
    public String getDatabaseName() {
        return databaseName;
    }

    @Override
    public SybaseDatabaseProperties build() {
        // The properties constructor reads this builder's fields, so build reflects every with
        // call made before it.
        return new SybaseDatabaseProperties(this);
    }

    @Override
    public SybaseDatabasePropertiesBuilder copy(final SybaseDatabaseProperties properties) {
        // Starts from a fresh builder, so the database type comes from the constructor, then
        // carries over each listed field; any field not listed here keeps the fresh builder's
        // default in the copy.
        return new SybaseDatabasePropertiesBuilder()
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
