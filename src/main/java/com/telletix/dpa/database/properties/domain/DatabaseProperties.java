/*
 * Holds one set of connection and monitoring settings for a database: type, host, port,
 * credentials, JDBC driver data, SSL, deployment location and security choices. Its single
 * constructor reads every value from a DatabasePropertiesBuilder, so defaults and text parsing
 * have already happened in the builder before the object exists. After construction the fields are
 * final and are read through getters, the three deployment-location checks, and the value-based
 * equals, hashCode and toString.
 */
package com.telletix.dpa.database.properties.domain;

import com.zaltadex.ignite.common.utils.PropertiesUtils;
import com.telletix.dpa.core.domain.VersionImpl;
import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.properties.domain.builders.DatabasePropertiesBuilder;
import com.telletix.dpa.database.properties.domain.enums.AuthenticationSchema;
import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.properties.domain.enums.SecurityModel;
import com.telletix.dpa.database.properties.domain.enums.SslMode;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DatabaseProperties {

    @Nullable
    private final Integer id;
    @NotNull
    private final DatabaseType type;
    @Nullable
    private final String host;
    private final int port;
    @Nullable
    private final String jdbcDriverClassName;
    @Nullable
    private final String monitoringUser;
    /**
     * Has no nullness annotation and may be null, since the builder starts it unset. It is the
     * very array the builder held, not a copy.
     */
    private final char[] password;
    /**
     * When no builder setter was called, both maps are the builder's empty, unmodifiable Map.of()
     * maps. Otherwise they are the caller's own map objects, shared by reference.
     */
    @NotNull
    private final Map<String, String> jdbcDriverProperties;
    @NotNull
    private final Map<String, String> additionalProperties;
    @Nullable
    private final String credentialsRequest;
    @NotNull
    private final AuthenticationSchema authenticationSchema;
    @Nullable
    private final VersionImpl version;
    @Nullable
    private final String edition;
    @NotNull
    private final SslMode sslMode;
    @Nullable
    private final String certificate;
    @NotNull
    private final DeploymentLocationType deploymentLocationType;
    @NotNull
    private final SecurityModel securityModel;
    @Nullable
    private final String machineName;
    private final boolean skipUserPermissionsValidation;
    private final boolean gmsaAuth;

    /**
     * Instantiates database properties for Database Performance Advisor. Do not use this constructor directly, use
     * appropriate {@link DatabasePropertiesBuilder} to
     * create new instances, even in the case of default values.
     */
    public DatabaseProperties(
        DatabasePropertiesBuilder<?, ?> builder
    ) {
        // Reads each value from the builder once, so later builder calls do not reach this
        // instance. The exception is the password array and the two maps, which are shared rather
        // than copied and so still reflect changes made to them.
        this.type = builder.getType();
        this.id = builder.getId();
        this.host = builder.getHost();
        this.port = builder.getPort();
        this.monitoringUser = builder.getMonitoringUser();
        this.password = builder.getPassword();
        this.jdbcDriverClassName = builder.getJdbcDriverClassName();
        this.jdbcDriverProperties = builder.getJdbcDriverProperties();
        this.additionalProperties = builder.getAdditionalProperties();
        this.credentialsRequest = builder.getCredentialsRequest();
        this.authenticationSchema = builder.getAuthenticationSchema();
        this.version = builder.getVersion();
        this.edition = builder.getEdition();
        this.deploymentLocationType = builder.getDeploymentLocationType();
        this.securityModel = builder.getSecurityModel();
        this.sslMode = builder.getSslMode();
        this.certificate = builder.getCertificate();
        this.skipUserPermissionsValidation = builder.isSkipUserPermissionsValidation();
        this.machineName = builder.getMachineName();
        this.gmsaAuth = builder.isGmsaAuth();
    }

    @Nullable
    public Integer getId() {
        return id;
    }

    @NotNull
    public DatabaseType getType() {
        return type;
    }

    @Nullable
    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Nullable
    public String getJdbcDriverClassName() {
        return jdbcDriverClassName;
    }

    @Nullable
    public String getMonitoringUser() {
        return monitoringUser;
    }

    /**
     * Returns the internal array itself, so a caller that clears or edits it changes this object's
     * password and also its hashCode.
     */
    public char[] getPassword() {
        return password;
    }

    @NotNull
    public Map<String, String> getJdbcDriverProperties() {
        return jdbcDriverProperties;
    }

    @NotNull
    public Map<String, String> getAdditionalProperties() {
        return additionalProperties;
    }

    @Nullable
    public String getCredentialsRequest() {
        return credentialsRequest;
    }

    @NotNull
    public AuthenticationSchema getAuthenticationSchema() {
        return authenticationSchema;
    }

    @NotNull
    public SslMode getSslMode() {
        return sslMode;
    }

    @Nullable
    public String getCertificate() {
        return certificate;
    }

    @Nullable
    public VersionImpl getVersion() {
        return version;
    }

    @Nullable
    public String getEdition() {
        return edition;
    }

    @NotNull
    public DeploymentLocationType getDeploymentLocationType() {
        return deploymentLocationType;
    }

    /**
     * Each of these three checks compares the deployment location with one cloud value.
     * ON_PREMISE, the builder default, makes all three return false.
     */
    public boolean isAmazonRds() {
        return deploymentLocationType == DeploymentLocationType.AMAZON;
    }

    public boolean isOnAzure() {
        return deploymentLocationType == DeploymentLocationType.AZURE;
    }

    public boolean isGoogleCloud() {
        return deploymentLocationType == DeploymentLocationType.GOOGLE;
    }

    /**
     * A flag used to skip checking for user permissions during Test Database
     * @return {@code true} to skip checking user permission at the time of testing a database, {@code false} otherwise.
     */
    public boolean isSkipUserPermissionsValidation() {
        return skipUserPermissionsValidation;
    }

    public boolean isGmsaAuth() {
        return gmsaAuth;
    }

    @NotNull
    public SecurityModel getSecurityModel() {
        return securityModel;
    }

    @Nullable
    public String getMachineName() {
        return machineName;
    }

    @Override
    public String toString() {
        // The result starts with " id=" and carries no class name. The password array is left out
        // entirely, and both maps pass through PropertiesUtils.sanitizePasswords before being
        // appended.
        return " id=" + id +
                ", type=" + type +
                ", host='" + host + '\'' +
                ", port=" + port +
                ", monitoringUser='" + monitoringUser + '\'' +
                ", jdbcDriverClassName='" + jdbcDriverClassName + '\'' +
                ", jdbcDriverProperties='" + PropertiesUtils.sanitizePasswords(jdbcDriverProperties) + '\'' +
                ", additionalProperties='" + PropertiesUtils.sanitizePasswords(additionalProperties) + '\'' +
                ", credentialsRequest='" + credentialsRequest + '\'' +
                ", authenticationSchema=" + authenticationSchema +
                ", version=" + version +
                ", edition=" + edition +
                ", sslMode='" + sslMode + '\'' +
                ", certificate='" + certificate + '\'' +
                ", deploymentLocationType=" + deploymentLocationType +
                ", securityModel=" + securityModel +
                ", machineName=" + machineName +
                ", skipUserPermissionsValidation=" + skipUserPermissionsValidation +
                ", isGmsaAuth=" + gmsaAuth;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass() rather than instanceof, so this object never equals an instance of a
        // subclass, even when every field matches.
        if (o == null || getClass() != o.getClass()) return false;
        DatabaseProperties that = (DatabaseProperties) o;
        // Compares all twenty fields. The password uses Arrays.equals, so two distinct arrays
        // holding the same characters, or two nulls, count as equal; Objects.equals would compare
        // array identity instead.
        return port == that.port &&
                skipUserPermissionsValidation == that.skipUserPermissionsValidation &&
                Objects.equals(id, that.id) &&
                type == that.type &&
                Objects.equals(host, that.host) &&
                Objects.equals(jdbcDriverClassName, that.jdbcDriverClassName) &&
                Objects.equals(monitoringUser, that.monitoringUser) &&
                Arrays.equals(password, that.password) &&
                Objects.equals(jdbcDriverProperties, that.jdbcDriverProperties) &&
                Objects.equals(additionalProperties, that.additionalProperties) &&
                Objects.equals(credentialsRequest, that.credentialsRequest) &&
                authenticationSchema == that.authenticationSchema &&
                Objects.equals(version, that.version) &&
                Objects.equals(edition, that.edition) &&
                sslMode == that.sslMode &&
                Objects.equals(certificate, that.certificate) &&
                deploymentLocationType == that.deploymentLocationType &&
                securityModel == that.securityModel &&
                gmsaAuth == that.gmsaAuth &&
                Objects.equals(machineName, that.machineName);
    }

    @Override
    public int hashCode() {
        // Hashes every field except password, because Objects.hash would take the array's identity
        // hash and break agreement with equals.
        int result = Objects.hash(id, type, host, port, jdbcDriverClassName, monitoringUser, jdbcDriverProperties,
            additionalProperties, credentialsRequest, authenticationSchema, version, edition, sslMode, certificate,
            deploymentLocationType, securityModel, machineName, skipUserPermissionsValidation, gmsaAuth);
        // Folds in the content hash of password with the same 31 multiplier that Objects.hash uses
        // between elements. Arrays.hashCode returns 0 for null, so objects that are equal always
        // get equal hashes.
        result = 31 * result + Arrays.hashCode(password);
        return result;
    }

}
