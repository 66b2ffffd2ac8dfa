/*
 * Holds the settings needed to open a JDBC connection: target type, host, port, credentials,
 * authentication schema, deployment location, SSL mode and certificate, driver choice and extra
 * property maps. Instances are built from a DatabaseConnectionPropertiesBuilder, whose getters the
 * protected constructor reads field by field, so defaults and checks live in the builder. Every
 * field is final except jdbcDriver, which setJdbcDriver can replace after construction. Equality
 * and hashing cover all fields.
 */
package com.telletix.dpa.database.validation.connection.domain;

import com.zaltadex.ignite.common.utils.PropertiesUtils;
import com.telletix.dpa.connection.jdbc.domain.ConnectionProperties;
import com.telletix.dpa.connection.jdbc.domain.JdbcDriver;
import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.properties.domain.enums.AuthenticationSchema;
import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.properties.domain.enums.SslMode;
import com.telletix.dpa.database.validation.connection.domain.builders.DatabaseConnectionPropertiesBuilder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents the connectivity properties for a database connection.
 */
public class DatabaseConnectionProperties implements ConnectionProperties {
    /**
     * The type of the database.
     */
    private final @NotNull DatabaseType type;

    /**
     * The hostname or IP address of the database server.
     */
    private final @Nullable String host;

    /**
     * The port number used to connect to the database.
     */
    private final int port;

    /**
     * The username used to authenticate with the database. Can be null.
     */
    private final @Nullable String username;

    /**
     * The password used to authenticate with the database.
     */
    private final char[] password;

    /**
     * The authentication schema for the database connection.
     */
    private final @NotNull AuthenticationSchema authenticationSchema;

    /**
     * Type of deployment the database is running under.
     */
    private final @NotNull DeploymentLocationType deploymentLocationType;

    /**
     * SSL/TLS mode for the database connection.
     */
    private final @NotNull SslMode sslMode;

    /**
     * Details about the SSL certificate.
     */
    private final @Nullable String certificate;

    /**
     * JDBC driver properties.
     */
    private final @NotNull Map<String, String> jdbcDriverProperties;

    /**
     * Indicates which JDBC driver must be used for this connection
     */
    private @NotNull JdbcDriver jdbcDriver;

    /**
     * Additional properties for database connection configuration.
     */
    private final @NotNull Map<String, String> additionalProperties;

    /**
     * Socket timeout for database connection.
     */
    private final int socketTimeout;

    /**
     * Takes each value as the builder holds it at this moment. The maps and the password array are
     * the builder's own objects, not copies, so later changes to them through the builder or the
     * caller show up here. Fields the builder never set keep the builder's defaults, such as
     * SslMode.REQUIRE and a socket timeout of 300.
     */
    protected DatabaseConnectionProperties(final DatabaseConnectionPropertiesBuilder<?, ?> databaseConnectionPropertiesBuilder) {
        this.type = databaseConnectionPropertiesBuilder.getType();
        this.host = databaseConnectionPropertiesBuilder.getHost();
        this.port = databaseConnectionPropertiesBuilder.getPort();
        this.username = databaseConnectionPropertiesBuilder.getUsername();
        this.password = databaseConnectionPropertiesBuilder.getPassword();
        this.authenticationSchema = databaseConnectionPropertiesBuilder.getAuthenticationSchema();
        this.deploymentLocationType = databaseConnectionPropertiesBuilder.getDeploymentLocationType();
        this.sslMode = databaseConnectionPropertiesBuilder.getSslMode();
        this.certificate = databaseConnectionPropertiesBuilder.getCertificate();
        this.jdbcDriverProperties = databaseConnectionPropertiesBuilder.getJdbcDriverProperties();
        this.jdbcDriver = databaseConnectionPropertiesBuilder.getJdbcDriver();
        this.additionalProperties = databaseConnectionPropertiesBuilder.getAdditionalProperties();
        this.socketTimeout = databaseConnectionPropertiesBuilder.getSocketTimeout();
    }

    /**
     * At most one of isOnAzure, isAmazonRds and isGoogleCloud can be true, since each compares the
     * single deploymentLocationType; ON_PREMISE makes all three false.
     */
    public boolean isOnAzure() {
        return this.deploymentLocationType == DeploymentLocationType.AZURE;
    }

    public boolean isAmazonRds() {
        return this.deploymentLocationType == DeploymentLocationType.AMAZON;
    }

    public boolean isGoogleCloud() {
        return this.deploymentLocationType == DeploymentLocationType.GOOGLE;
    }

    @Override
    public @NotNull DatabaseType getType() {
        return type;
    }

    @Override
    public @Nullable String getUsername() {
        return username;
    }

    /**
     * Returns the stored array itself, so a caller that clears or edits it changes this object and
     * its equals and hashCode results.
     */
    @Override
    public char[] getPassword() { return password; }

    public @Nullable String getCertificate() { return this.certificate; }

    @Override
    public @Nullable String getHost() {
        return host;
    }

    @Override
    public int getPort() {
        return port;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public @NotNull SslMode getSslMode() {
        return sslMode;
    }

    public @NotNull AuthenticationSchema getAuthenticationSchema() {
        return authenticationSchema;
    }

    public @NotNull Map<String, String> getJdbcDriverProperties() {
        // Falls back to a fresh empty HashMap when the field is null. The fallback is not stored,
        // so each such call returns a new map and writes to it are lost.
        return Objects.requireNonNullElseGet(jdbcDriverProperties, HashMap::new);
    }

    @Override
    public @NotNull JdbcDriver getJdbcDriver() {
        return jdbcDriver;
    }

    /**
     * The only mutator. Unlike the builder's withJdbcDriver, it does not check the driver against
     * any supported set, and changing it changes equals and hashCode.
     */
    public void setJdbcDriver(final JdbcDriver jdbcDriver) {
        this.jdbcDriver = jdbcDriver;
    }

    public @NotNull Map<String, String> getAdditionalProperties() {
        // Uses the same null fallback as getJdbcDriverProperties: a new empty map on each call,
        // never kept.
        return Objects.requireNonNullElseGet(additionalProperties, HashMap::new);
    }

    @Override
    public String toString() {
        // Leaves the password out entirely and passes both property maps through
        // PropertiesUtils.sanitizePasswords before printing. Host, username and certificate appear
        // as given, and a null value prints as null.
        return ", type=" + type +
                ", host='" + host + '\'' +
                ", port=" + port +
                ", username='" + username + '\'' +
                ", authenticationSchema=" + authenticationSchema +
                ", deploymentLocationType=" + deploymentLocationType +
                ", sslMode=" + sslMode +
                ", certificate='" + certificate + '\'' +
                ", jdbcDriverProperties=" + PropertiesUtils.sanitizePasswords(jdbcDriverProperties) +
                ", jdbcDriver=" + jdbcDriver +
                ", additionalProperties=" + PropertiesUtils.sanitizePasswords(additionalProperties) +
                ", socketTimeout=" + socketTimeout;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Because of the getClass comparison, an instance never equals one of a different
        // subclass, even when all field values match.
        if (o == null || getClass() != o.getClass()) return false;

        final DatabaseConnectionProperties that = (DatabaseConnectionProperties) o;
        // The password is compared by content with Arrays.equals, so two separate arrays holding
        // the same characters count as equal.
        return port == that.port &&
                socketTimeout == that.socketTimeout &&
                type == that.type &&
                Objects.equals(host, that.host) &&
                Objects.equals(username, that.username) &&
                Arrays.equals(password, that.password) &&
                authenticationSchema == that.authenticationSchema &&
                deploymentLocationType == that.deploymentLocationType &&
                sslMode == that.sslMode &&
                Objects.equals(certificate, that.certificate) &&
                jdbcDriverProperties.equals(that.jdbcDriverProperties) &&
                jdbcDriver == that.jdbcDriver &&
                additionalProperties.equals(that.additionalProperties);
    }

    @Override
    public int hashCode() {
        final int result = Objects.hash(type, host, port, username, authenticationSchema, deploymentLocationType, sslMode, certificate, jdbcDriverProperties, jdbcDriver, additionalProperties, socketTimeout);
        // The password is hashed separately with Arrays.hashCode because Objects.hash would use
        // the array's identity hash and disagree with equals. For example, a result of 7 and a
        // password hash of 5 give 31*7+5 = 222.
        return 31 * result + Arrays.hashCode(password);
    }
}
