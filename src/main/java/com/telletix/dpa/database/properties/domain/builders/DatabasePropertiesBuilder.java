/*
 * Collects database settings through chainable setters and exposes them through getters, from
 * which the DatabaseProperties constructor copies every value. The database type is fixed when the
 * builder is constructed, and a driver class name may be given at that point too. The remaining
 * fields start from defaults: empty maps, password authentication, on-premise deployment, the
 * non-DBA security model and required SSL. String overloads turn text into the enum values.
 * Building and copying an instance are left to subclasses through build and copy from
 * GenericDatabasePropertiesBuilder.
 */
package com.telletix.dpa.database.properties.domain.builders;

import com.telletix.dpa.core.domain.VersionImpl;
import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.properties.domain.enums.AuthenticationSchema;
import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.properties.domain.enums.SecurityModel;
import com.telletix.dpa.database.properties.domain.enums.SslMode;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The second type parameter stands for the concrete subclass itself. Each setter casts this to it
 * without a check, so a subclass that declares itself as BuilderType keeps its own type through
 * chained calls like withHost(h).withPort(p). A subclass that names some other type there gets a
 * ClassCastException where the result is used.
 */
public abstract class DatabasePropertiesBuilder<DatabasePropertiesType, BuilderType extends GenericDatabasePropertiesBuilder<DatabasePropertiesType, BuilderType>>
    implements GenericDatabasePropertiesBuilder<DatabasePropertiesType, BuilderType> {
    private final DatabaseType type;
    @Nullable
    private String host;
    @Nullable
    private Integer id;
    /**
     * Stays 0 unless withPort is called; nothing here checks the range.
     */
    private int port;
    @Nullable
    private String jdbcDriverClassName;
    @Nullable
    private String monitoringUser;
    /**
     * Stored exactly as given with no copy, so the same char array ends up in the built
     * DatabaseProperties. Clearing it in the caller clears it in both places.
     */
    private char[] password;
    /**
     * Map.of() supplies an empty map that cannot be modified, so a built instance has non-null
     * maps even when no setter ran. The setters replace the reference instead of merging entries.
     */
    @Nullable
    private Map<String, String> jdbcDriverProperties = Map.of();
    @Nullable
    private Map<String, String> additionalProperties = Map.of();
    @Nullable
    private String credentialsRequest;
    @NotNull
    private AuthenticationSchema authenticationSchema = AuthenticationSchema.PASSWORD;
    @Nullable
    private VersionImpl version;
    @Nullable
    private String edition;
    @NotNull
    private DeploymentLocationType deploymentLocationType = DeploymentLocationType.ON_PREMISE;
    @NotNull
    private SecurityModel securityModel = SecurityModel.NON_DBA;
    @NotNull
    private SslMode sslMode = SslMode.REQUIRE;
    @Nullable
    private String certificate;
    private boolean skipUserPermissionsValidation;
    @Nullable
    private String machineName;
    private boolean gmsaAuth;

    /**
     * Leaves jdbcDriverClassName null; it can still be set later through withJdbcDriverClassName.
     */
    protected DatabasePropertiesBuilder(DatabaseType type) {
        this.type = type;
    }

    protected DatabasePropertiesBuilder(DatabaseType type, String driverName) {
        this.type = type;
        this.jdbcDriverClassName = driverName;
    }

    public BuilderType withId(Integer id) {
        this.id = id;

        return (BuilderType) this;
    }

    public BuilderType withHost(String host) {
        this.host = host;

        return (BuilderType) this;
    }

    public BuilderType withPort(int port) {
        this.port = port;

        return (BuilderType) this;
    }

    public BuilderType withMonitoringUser(String monitoringUser) {
        this.monitoringUser = monitoringUser;

        return (BuilderType) this;
    }

    public BuilderType withPassword(char[] password) {
        this.password = password;

        return (BuilderType) this;
    }

    public BuilderType withJdbcDriverProperties(@NotNull Map<String, String> jdbcDriverProperties) {
        this.jdbcDriverProperties = jdbcDriverProperties;

        return (BuilderType) this;
    }

    public BuilderType withAdditionalProperties(@NotNull Map<String, String> additionalProperties) {
        this.additionalProperties = additionalProperties;

        return (BuilderType) this;
    }
    public BuilderType withCredentialsRequest(String credentialsRequest) {
        // StringUtils.trim strips leading and trailing whitespace and control characters and
        // passes null through as null, so "  req " is stored as "req".
        this.credentialsRequest = StringUtils.trim(credentialsRequest);

        return (BuilderType) this;
    }

    public BuilderType withAuthenticationSchema(AuthenticationSchema authenticationSchema) {
        this.authenticationSchema = authenticationSchema;

        return (BuilderType) this;
    }

    public BuilderType withAuthenticationSchema(String authenticationSchema) {
        // Stores whatever AuthenticationSchema.fromString returns, with no fallback here. The SSL
        // string overload is different and supplies a default.
        this.authenticationSchema = AuthenticationSchema.fromString(authenticationSchema);

        return (BuilderType) this;
    }

    public BuilderType withVersion(VersionImpl version) {
        this.version = version;

        return (BuilderType) this;
    }

    public BuilderType withEdition(String edition) {
        this.edition = edition;

        return (BuilderType) this;
    }

    public BuilderType withSslMode(String sslMode) {
        // SslMode.fromString returns an Optional. When that Optional is empty the mode becomes
        // REQUIRE, replacing any value set earlier.
        this.sslMode = SslMode.fromString(sslMode).orElse(SslMode.REQUIRE);

        return (BuilderType) this;
    }

    public BuilderType withSslMode(SslMode sslMode) {
        this.sslMode = sslMode;

        return (BuilderType) this;
    }

    public BuilderType withCertificate(String certificate) {
        this.certificate = certificate;

        return (BuilderType) this;
    }

    public BuilderType withDeploymentLocationType(String deploymentLocationType) {
        // Like the authentication overload, this stores the result of
        // DeploymentLocationType.fromString directly, with no fallback.
        this.deploymentLocationType = DeploymentLocationType.fromString(deploymentLocationType);

        return (BuilderType) this;
    }

    public BuilderType withDeploymentLocationType(DeploymentLocationType deploymentLocationType) {
        this.deploymentLocationType = deploymentLocationType;

        return (BuilderType) this;
    }

    public BuilderType withSecurityModel(SecurityModel securityModel) {
        this.securityModel = securityModel;

        return (BuilderType) this;
    }

    public BuilderType skipUserPermissionsValidation(boolean skipUserPermissionsValidation) {
        this.skipUserPermissionsValidation = skipUserPermissionsValidation;

        return (BuilderType) this;
    }

    public BuilderType withMachineName(String machineName) {
        this.machineName = machineName;

        return (BuilderType) this;
    }

    public BuilderType withJdbcDriverClassName(String jdbcDriverClassName) {
        this.jdbcDriverClassName = jdbcDriverClassName;

        return (BuilderType) this;
    }

    public BuilderType isGmsaAuth(boolean gmsaAuth) {
        this.gmsaAuth = gmsaAuth;
        return (BuilderType) this;
    }

    public DatabaseType getType() {
        // There is no setter for the type; the value given to the constructor stays fixed for the
        // builder's lifetime.
        return type;
    }

    @Nullable
    public String getHost() {
        return host;
    }

    @Nullable
    public String getJdbcDriverClassName() {
        return jdbcDriverClassName;
    }

    @Nullable
    public Integer getId() {
        return id;
    }

    public int getPort() {
        return port;
    }

    @Nullable
    public String getMonitoringUser() {
        return monitoringUser;
    }

    /**
     * Returns the stored array itself, which the DatabaseProperties constructor keeps unchanged.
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

    @NotNull
    public SecurityModel getSecurityModel() {
        return securityModel;
    }

    @NotNull
    public SslMode getSslMode() {
        return sslMode;
    }

    @Nullable
    public String getCertificate() {
        return certificate;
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

    @Nullable
    public String getMachineName() {
        return machineName;
    }
}
