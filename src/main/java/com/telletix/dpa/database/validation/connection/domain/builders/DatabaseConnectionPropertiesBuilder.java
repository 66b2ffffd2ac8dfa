/*
 * Collects connection settings step by step for one database type, and a
 * DatabaseConnectionProperties constructor reads the values back through the getters. Subclasses
 * pass the type, the default driver and the sets of allowed drivers and authentication schemas to
 * the constructor. They also name themselves as BuilderType, so each with-method returns the
 * concrete builder for chaining. Unset values keep the field defaults: password authentication,
 * on-premise location, SSL REQUIRE, empty property maps and a socket timeout of 300.
 */
package com.telletix.dpa.database.validation.connection.domain.builders;

import com.telletix.dpa.connection.jdbc.domain.JdbcDriver;
import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.properties.domain.enums.AuthenticationSchema;
import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.properties.domain.enums.SslMode;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DatabaseConnectionPropertiesBuilder<DatabaseConnectionPropertiesType, BuilderType extends GenericDatabaseConnectionPropertiesBuilder<DatabaseConnectionPropertiesType>>
        implements GenericDatabaseConnectionPropertiesBuilder<DatabaseConnectionPropertiesType> {
    private final @NotNull DatabaseType type;
    /**
     * Both supported sets are kept as passed, not copied; withJdbcDriver and
     * withAuthenticationSchema consult them on every call.
     */
    private @NotNull final Set<JdbcDriver> supportedJdbcDrivers;
    private @NotNull final Set<AuthenticationSchema> supportedAuthSchemas;
    private @Nullable String host;
    private int port;
    private @Nullable String username;
    private char[] password;
    private @Nullable String credentialsRequest;
    private @NotNull AuthenticationSchema authenticationSchema = AuthenticationSchema.PASSWORD;
    private @NotNull DeploymentLocationType deploymentLocationType = DeploymentLocationType.ON_PREMISE;
    private @NotNull SslMode sslMode = SslMode.REQUIRE;
    private @Nullable String certificate;
    private @NotNull Map<String, String> jdbcDriverProperties = new HashMap<>();
    private @NotNull Map<String, String> additionalProperties = new HashMap<>();
    private int socketTimeout = 300;
    /**
     * Starts as the default driver from the constructor and can change only to a member of
     * supportedJdbcDrivers.
     */
    private @NotNull JdbcDriver jdbcDriver;

    /**
     * Subclass constructors pass the fixed database type and the driver defaults; the type cannot
     * change afterwards.
     */
    protected DatabaseConnectionPropertiesBuilder(@NotNull final DatabaseType type,
                                                  @NotNull final JdbcDriver defaultJdbcDriver,
                                                  @NotNull final Set<JdbcDriver> supportedJdbcDrivers,
                                                  @NotNull final Set<AuthenticationSchema> supportedAuthSchemas) {
        this.type = type;
        this.jdbcDriver = defaultJdbcDriver;
        this.supportedJdbcDrivers = supportedJdbcDrivers;
        this.supportedAuthSchemas = supportedAuthSchemas;
    }

    public BuilderType withHost(final String host) {
        this.host = host;
        // Unchecked cast to the subclass type. It holds only when the subclass names itself as
        // BuilderType, which lets chained calls keep the concrete builder's extra methods.
        return (BuilderType) this;
    }

    public BuilderType withPort(final int port) {
        this.port = port;
        return (BuilderType) this;
    }

    public BuilderType withUsername(final String username) {
        this.username = username;
        return (BuilderType) this;
    }

    /**
     * Keeps the caller's array reference, so the built properties share that array with the
     * caller.
     */
    public BuilderType withPassword(final char[] password) {
        this.password = password;
        return (BuilderType) this;
    }

    public BuilderType withCredentialsRequest(final String credentialsRequest) {
        this.credentialsRequest = credentialsRequest;
        return (BuilderType) this;
    }

    public BuilderType withCertificate(final String certificate) {
        this.certificate = certificate;
        return (BuilderType) this;
    }

    public BuilderType withAuthenticationSchema(final AuthenticationSchema authenticationSchema) {
        // Rejects a schema outside supportedAuthSchemas with IllegalArgumentException and leaves
        // the current schema, PASSWORD by default, in place.
        if (!this.supportedAuthSchemas.contains(authenticationSchema)) {
            throw new IllegalArgumentException("Authentication schema [" + authenticationSchema + "] is not supported.");
        }
        this.authenticationSchema = authenticationSchema;
        return (BuilderType) this;
    }

    @Deprecated
    public BuilderType withAuthenticationSchema(final String authenticationSchema) {
        // Converts the text with AuthenticationSchema.fromString first; the error message quotes
        // the raw string, not the parsed value.
        final AuthenticationSchema authSchema = AuthenticationSchema.fromString(authenticationSchema);
        if (!this.supportedAuthSchemas.contains(authSchema)) {
            throw new IllegalArgumentException("Authentication schema [" + authenticationSchema + "] is not supported.");
        }
        this.authenticationSchema = authSchema;
        return (BuilderType) this;
    }

    public BuilderType withDeploymentLocationType(final DeploymentLocationType deploymentLocationType) {
        this.deploymentLocationType = deploymentLocationType;
        return (BuilderType) this;
    }

    public BuilderType withSocketTimeout(final int socketTimeout) {
        this.socketTimeout = socketTimeout;
        return (BuilderType) this;
    }

    public BuilderType withSslMode(final SslMode sslMode) {
        // Unlike the String overload, this stores the argument as given, with no fallback.
        this.sslMode = sslMode;
        return (BuilderType) this;
    }

    public BuilderType withSslMode(final String sslMode) {
        // A string that SslMode.fromString does not map yields an empty Optional, so the mode
        // falls back to REQUIRE instead of failing. For example, an unmapped string gives REQUIRE
        // even if another mode was set earlier.
        this.sslMode = SslMode.fromString(sslMode).orElse(SslMode.REQUIRE);
        return (BuilderType) this;
    }

    public BuilderType withJdbcDriverProperties(final @NotNull Map<String, String> jdbcDriverProperties) {
        // Replaces the default empty map with the caller's map itself, so later edits by the
        // caller show through in the built properties.
        this.jdbcDriverProperties = jdbcDriverProperties;
        return (BuilderType) this;
    }

    public BuilderType withAdditionalProperties(final @NotNull Map<String, String> additionalProperties) {
        this.additionalProperties = additionalProperties;
        return (BuilderType) this;
    }

    public BuilderType withJdbcDriver(final JdbcDriver jdbcDriver) {
        // An unsupported driver is ignored silently and the builder keeps its current driver,
        // unlike withAuthenticationSchema, which throws. For example, with supported drivers {A}
        // and default A, passing B leaves A.
        if (this.supportedJdbcDrivers.contains(jdbcDriver)) {
            this.jdbcDriver = jdbcDriver;
        }
        return (BuilderType) this;
    }

    public @NotNull DatabaseType getType() {
        return type;
    }

    public @Nullable String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public @Nullable String getUsername() {
        return username;
    }

    public char[] getPassword() { return password; }

    public @Nullable String getCredentialsRequest() {
        return credentialsRequest;
    }

    public @NotNull AuthenticationSchema getAuthenticationSchema() {
        return authenticationSchema;
    }

    public @NotNull DeploymentLocationType getDeploymentLocationType() {
        return deploymentLocationType;
    }

    public @NotNull SslMode getSslMode() {
        return sslMode;
    }

    public @Nullable String getCertificate() { return certificate; }

    public @NotNull Map<String, String> getJdbcDriverProperties() {
        return jdbcDriverProperties;
    }

    public @NotNull JdbcDriver getJdbcDriver() {
        return jdbcDriver;
    }

    public @NotNull Map<String, String> getAdditionalProperties() {
        return additionalProperties;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }
}
