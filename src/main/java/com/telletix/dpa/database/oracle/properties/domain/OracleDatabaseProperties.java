/*
 * Holds an Oracle database's identifiers, container details, naming entries and cluster membership
 * in final fields filled from a builder, on top of the shared fields of DatabaseProperties. The
 * container id alone classifies the database through isCdb, isSeed and isPdb: 1 answers isCdb, 2
 * answers isSeed, and anything above 2 answers isPdb. equals, hashCode and toString cover every
 * field here together with the superclass's results.
 */
package com.telletix.dpa.database.oracle.properties.domain;

import com.telletix.dpa.database.oracle.properties.domain.builders.OracleDatabasePropertiesBuilder;
import com.telletix.dpa.database.properties.domain.DatabaseClusterProperties;
import com.telletix.dpa.database.properties.domain.DatabaseProperties;

import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OracleDatabaseProperties extends DatabaseProperties {

    @Nullable
    private final String sid;

    @Nullable
    private final String serviceName;

    @Nullable
    private final String instanceName;

    private final long instanceNumber;

    private final long databaseNumber;

    private final long creationDate;

    @Nullable
    private final String containerGuid;

    @Nullable
    private final String containerName;

    /**
     * Sole input to isCdb, isSeed and isPdb; 0 or any negative value makes all three false.
     */
    private final long containerId;
    private final long cdbDbId;

    /**
     * Stored as given by the builder, not derived from containerId, so it is independent of isCdb
     * and isPdb.
     */
    private final boolean multitenant;

    @Nullable
    private final String databaseName;

    @Nullable
    private final String tnsDescriptor;


    @Nullable
    private final String ldapName;

    @Nullable
    private final String tnsName;
    private final boolean eBusinessEnabled;
    /**
     * Kept separately from racNodes; nothing here ties a true flag to a non-empty set.
     */
    private final boolean rac;

    /**
     * equals calls racNodes.equals without a null check, so the builder must supply a set, even an
     * empty one.
     */
    @NotNull
    private final Set<DatabaseClusterProperties> racNodes;

    /**
     * super(builder) runs first to fill the shared fields; every field below is read once from the
     * builder and never reassigned, with no checks on nulls or ranges.
     */
    public OracleDatabaseProperties(final OracleDatabasePropertiesBuilder builder) {
        super(builder);
        sid = builder.getSid();
        serviceName = builder.getServiceName();
        tnsDescriptor = builder.getTnsDescriptor(); // Full tns descriptor associated to this database instance.
        instanceName = builder.getInstanceName();
        instanceNumber = builder.getInstanceNumber();
        databaseNumber = builder.getDatabaseNumber();
        creationDate = builder.getCreationDate();
        databaseName = builder.getDatabaseName();
        containerGuid = builder.getContainerGuid();
        containerName = builder.getContainerName();
        containerId = builder.getContainerId();
        cdbDbId = builder.getCdbDbId();
        multitenant = builder.isMultitenant();
        ldapName = builder.getLdapName(); // Ldap name associated to this instance
        tnsName = builder.getTnsName(); // Tns name associated to this instance
        eBusinessEnabled = builder.isEBusinessEnabled();
        rac = builder.isRac();
        racNodes = builder.getRacNodes();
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

    @NotNull
    public Set<DatabaseClusterProperties> getRacNodes() {
        // Returns the stored set itself, so its current contents are what equals and hashCode see.
        return racNodes;
    }

    public boolean isCdb() {
        // Example: containerId 1 gives isCdb true while isSeed and isPdb stay false.
        return containerId == 1;
    }

    public boolean isPdb() {
        // Any id of 3 or more counts, e.g. 3 or 10; OracleDatabasePropertiesServiceImpl uses this
        // to prefer the database name as display name.
        return containerId > 2;
    }

    public boolean isSeed() {
        return containerId == 2;
    }

    public boolean isMultitenant() {
        return multitenant;
    }

    @Override
    public String toString() {
        // Lists every field of this class, then appends super.toString() right after racNodes with
        // no separator, before the closing brace.
        return "OracleDatabaseProperties{" +
                "sid='" + sid + '\'' +
                ", serviceName='" + serviceName + '\'' +
                ", instanceName='" + instanceName + '\'' +
                ", instanceNumber=" + instanceNumber +
                ", databaseNumber=" + databaseNumber +
                ", creationDate=" + creationDate +
                ", containerGuid='" + containerGuid + '\'' +
                ", containerName='" + containerName + '\'' +
                ", containerId=" + containerId +
                ", cdbDbId=" + cdbDbId +
                ", multitenant=" + multitenant +
                ", databaseName='" + databaseName + '\'' +
                ", tnsDescriptor='" + tnsDescriptor + '\'' +
                ", ldapName='" + ldapName + '\'' +
                ", tnsName='" + tnsName + '\'' +
                ", eBusinessEnabled=" + eBusinessEnabled +
                ", rac=" + rac +
                ", racNodes=" + racNodes +
                super.toString() +
                "}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Using getClass instead of instanceof means an instance of a subclass is never equal to a
        // plain OracleDatabaseProperties, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        // Base fields are compared by DatabaseProperties.equals before any field of this class.
        if (!super.equals(o)) return false;
        OracleDatabaseProperties that = (OracleDatabaseProperties) o;
        // Primitive fields are compared first, then strings through Objects.equals, which treats
        // two nulls as equal.
        return instanceNumber == that.instanceNumber &&
                databaseNumber == that.databaseNumber &&
                creationDate == that.creationDate &&
                containerId == that.containerId &&
                cdbDbId == that.cdbDbId &&
                multitenant == that.multitenant &&
                eBusinessEnabled == that.eBusinessEnabled &&
                rac == that.rac &&
                Objects.equals(sid, that.sid) &&
                Objects.equals(serviceName, that.serviceName) &&
                Objects.equals(instanceName, that.instanceName) &&
                Objects.equals(containerGuid, that.containerGuid) &&
                Objects.equals(containerName, that.containerName) &&
                Objects.equals(databaseName, that.databaseName) &&
                Objects.equals(tnsDescriptor, that.tnsDescriptor) &&
                Objects.equals(ldapName, that.ldapName) &&
                Objects.equals(tnsName, that.tnsName) &&
                racNodes.equals(that.racNodes);
    }

    @Override
    public int hashCode() {
        // Hashes the superclass hash plus the same eighteen fields equals compares, so equal
        // objects get equal hashes.
        return Objects.hash(super.hashCode(), sid, serviceName, instanceName, instanceNumber, databaseNumber, creationDate, containerGuid, containerName, containerId, cdbDbId, multitenant, databaseName, tnsDescriptor, ldapName, tnsName, eBusinessEnabled, rac, racNodes);
    }
}
