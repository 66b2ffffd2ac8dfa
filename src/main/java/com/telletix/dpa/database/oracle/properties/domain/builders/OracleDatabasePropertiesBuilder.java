/*
 * Collects Oracle connection and identity settings through chainable with- and set- methods, on
 * top of the common settings handled by the generic DatabasePropertiesBuilder base, and turns them
 * into an OracleDatabaseProperties. The builder is mutable and holds its state only in its own
 * fields until build is called. The getters expose that state, and build passes the whole builder
 * into the OracleDatabaseProperties constructor. copy goes the other way: it reads every
 * Oracle-specific and shared value back out of an existing OracleDatabaseProperties into a new
 * builder, so a caller can change a few values and build again.
 */
package com.telletix.dpa.database.oracle.properties.domain.builders;

import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.oracle.properties.domain.OracleDatabaseProperties;
import com.telletix.dpa.database.properties.domain.DatabaseClusterProperties;
import com.telletix.dpa.database.properties.domain.builders.DatabasePropertiesBuilder;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OracleDatabasePropertiesBuilder extends DatabasePropertiesBuilder<OracleDatabaseProperties, OracleDatabasePropertiesBuilder> {

    /**
     * The String fields below stay null until their with-method is called. The long and boolean
     * fields cannot be null, so an unset one reads as 0 or false and looks the same as a real zero
     * or false.
     */
    @Nullable
    private String sid;

    @Nullable
    private String serviceName;

    @Nullable
    private String instanceName;

    private long instanceNumber;

    private long databaseNumber;

    private long creationDate;

    @Nullable
    private String containerGuid;

    @Nullable
    private String containerName;

    private long containerId;

    private long cdbDbId;

    private boolean multitenant;

    @Nullable
    private String databaseName;

    @Nullable
    private String tnsDescriptor;

    @Nullable
    private String ldapName;

    @Nullable
    private String tnsName;

    private boolean eBusinessEnabled;

    private boolean rac;

    /**
     * Created once and never reassigned, so RAC nodes build up across withRacNodes calls instead
     * of being replaced; duplicates collapse according to the equals and hashCode of
     * DatabaseClusterProperties.
     */
    @NotNull
    private final Set<DatabaseClusterProperties> racNodes = new HashSet<>();

    /**
     * The database type is fixed to ORACLE here, so callers never set it and cannot change it
     * through this builder.
     */
    public OracleDatabasePropertiesBuilder() {
        super(DatabaseType.ORACLE);
    }

    /**
     * Each with-method stores its argument as given, null included, with no checks; a later call
     * for the same field overwrites the earlier value, and returning this lets calls be chained.
     */
    public OracleDatabasePropertiesBuilder withSid(String sid) {
        this.sid = sid;
        return this;
    }

    public OracleDatabasePropertiesBuilder withServiceName(String serviceName) {
        this.serviceName = serviceName;
        return this;
    }

    public OracleDatabasePropertiesBuilder withTnsDescriptor(String tnsDescriptor) {
        this.tnsDescriptor = tnsDescriptor;
        return this;
    }

    public OracleDatabasePropertiesBuilder withInstanceName(String instanceName) {
        this.instanceName = instanceName;
        return this;
    }

    public OracleDatabasePropertiesBuilder withInstanceNumber(long instanceNumber) {
        this.instanceNumber = instanceNumber;
        return this;
    }

    public OracleDatabasePropertiesBuilder withDatabaseNumber(long databaseNumber) {
        this.databaseNumber = databaseNumber;
        return this;
    }

    public OracleDatabasePropertiesBuilder withCreationDate(long creationDate) {
        this.creationDate = creationDate;
        return this;
    }

    public OracleDatabasePropertiesBuilder withDatabaseName(String databaseName) {
        this.databaseName = databaseName;
        return this;
    }

    public OracleDatabasePropertiesBuilder withContainerGuid(String containerGuid) {
        this.containerGuid = containerGuid;
        return this;
    }

    public OracleDatabasePropertiesBuilder withContainerId(long containerId) {
        this.containerId = containerId;
        return this;
    }

    public OracleDatabasePropertiesBuilder withCdbDbId(long cdbDbId) {
        this.cdbDbId = cdbDbId;
        return this;
    }

    public OracleDatabasePropertiesBuilder withContainerName(String containerName) {
        this.containerName = containerName;
        return this;
    }

    public OracleDatabasePropertiesBuilder withLdapName(String ldapName) {
        this.ldapName = ldapName;
        return this;
    }

    public OracleDatabasePropertiesBuilder withTnsName(String tnsName) {
        this.tnsName = tnsName;
        return this;
    }

    public OracleDatabasePropertiesBuilder withEBusinessEnabled(boolean eBusinessEnabled) {
        this.eBusinessEnabled = eBusinessEnabled;
        return this;
    }

    public OracleDatabasePropertiesBuilder setRac(boolean rac) {
        this.rac = rac;
        return this;
    }

    public OracleDatabasePropertiesBuilder setMultitenant(boolean multitenant) {
        this.multitenant = multitenant;
        return this;
    }

    /**
     * Adds the given nodes to the existing set rather than swapping it out, so two calls with {a}
     * and {b} leave {a, b}; the set passed in is not kept, only its elements, and a null argument
     * makes addAll throw NullPointerException.
     */
    public OracleDatabasePropertiesBuilder withRacNodes(Set<DatabaseClusterProperties> racNodes) {
        this.racNodes.addAll(racNodes);
        return this;
    }

    @Nullable
    public String getSid() {
        return sid;
    }

    @Nullable
    public String getServiceName() {
        return serviceName;
    }

    @Nullable
    public String getTnsDescriptor() {
        return tnsDescriptor;
    }

    @Nullable
    public String getInstanceName() {
        return instanceName;
    }

    public long getInstanceNumber() {
        return instanceNumber;
    }

    public long getDatabaseNumber() {
        return databaseNumber;
    }

    public long getCreationDate() {
        return creationDate;
    }

    @Nullable
    public String getDatabaseName() {
        return databaseName;
    }

    @Nullable
    public String getContainerGuid() {
        return containerGuid;
    }

    @Nullable
    public String getContainerName() {
        return containerName;
    }

    public long getContainerId() {
        return containerId;
    }

    public long getCdbDbId() {
        return cdbDbId;
    }

    @Nullable
    public String getLdapName() {
        return ldapName;
    }

    @Nullable
    public String getTnsName() {
        return tnsName;
    }

    public boolean isEBusinessEnabled() {
        return eBusinessEnabled;
    }

    public boolean isRac() {
        return rac;
    }

    public boolean isMultitenant() {
        return multitenant;
    }

    /**
     * Returns the builder's own mutable set, not a copy, so anything a caller adds or removes here
     * changes what build later sees.
     */
    @NotNull
    public Set<DatabaseClusterProperties> getRacNodes() {
        return racNodes;
    }

    /**
     * Hands over the builder itself rather than a snapshot of its fields.
     */
    @Override
    public OracleDatabaseProperties build() {
        return new OracleDatabaseProperties(this);
    }

    /**
     * Ignores the receiver's own state and starts from a fresh builder. All eighteen Oracle fields
     * plus the shared base settings are filled from dbProperties, so the result can be built again
     * unchanged or adjusted first; a null dbProperties fails on the first getter.
     */
    @Override
    public OracleDatabasePropertiesBuilder copy(OracleDatabaseProperties dbProperties) {
        return (OracleDatabasePropertiesBuilder)
            new OracleDatabasePropertiesBuilder()
            .withServiceName(dbProperties.getServiceName())
            .withSid(dbProperties.getSid())
            .withTnsDescriptor(dbProperties.getTnsDescriptor())
            .withLdapName(dbProperties.getLdapName())
            .withTnsName(dbProperties.getTnsName())
            .withInstanceName(dbProperties.getInstanceName())
            .withInstanceNumber(dbProperties.getInstanceNumber())
            .withDatabaseNumber(dbProperties.getDatabaseNumber())
            .withCreationDate(dbProperties.getCreationDate())
            .withDatabaseName(dbProperties.getDatabaseName())
            .withContainerGuid(dbProperties.getContainerGuid())
            .withContainerId(dbProperties.getContainerId())
            .withCdbDbId(dbProperties.getCdbDbId())
            .withContainerName(dbProperties.getContainerName())
            .withId(dbProperties.getId())
            .withHost(dbProperties.getHost())
            .withPort(dbProperties.getPort())
            .withMonitoringUser(dbProperties.getMonitoringUser())
            .withPassword(dbProperties.getPassword())
            .withJdbcDriverProperties(dbProperties.getJdbcDriverProperties())
            .withJdbcDriverClassName(dbProperties.getJdbcDriverClassName())
            .withAdditionalProperties(dbProperties.getAdditionalProperties())
            .withCredentialsRequest(dbProperties.getCredentialsRequest())
            .withAuthenticationSchema(dbProperties.getAuthenticationSchema())
            .withVersion(dbProperties.getVersion())
            .withEdition(dbProperties.getEdition())
            .withSslMode(dbProperties.getSslMode())
            .withCertificate(dbProperties.getCertificate())
            .withDeploymentLocationType(dbProperties.getDeploymentLocationType())
            .withMachineName(dbProperties.getMachineName())
            .skipUserPermissionsValidation(dbProperties.isSkipUserPermissionsValidation())
            .withEBusinessEnabled(dbProperties.isEBusinessEnabled())
            .setRac(dbProperties.isRac())
            .setMultitenant(dbProperties.isMultitenant())
            .withRacNodes(dbProperties.getRacNodes());
    }
}
