/*
 * Holds a fixed snapshot of facts about a database and, in the container fields, about the
 * container it runs in. The snapshot is assembled through the nested Builder. A caller sets values
 * on a Builder with chained calls, then build() passes the builder to the constructor, which
 * copies every field once, so later builder changes do not reach objects already built. Any value
 * never set keeps its Java default: zero for the numbers, false for multitenant and null for the
 * three strings. equals and hashCode cover all ten fields, so two snapshots are equal only when
 * every field matches.
 */
package com.telletix.dpa.database.oracle.serverinfo.domain;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class DatabaseInformation {

    private final long databaseNumber;
    private final long containerNumber;
    private final long creationDate;
    private final long containerCreationDate;
    /**
     * The three String fields may be null, which is why toString prints them as 'null' inside
     * quotes and equals compares them with Objects.equals.
     */
    @Nullable
    private final String databaseName;
    @Nullable
    private final String containerName;
    private final boolean multitenant;
    @Nullable
    private final String containerGuid;
    private final long containerId;
    private final long cdbDbId;

    /**
     * Public, so it can be called directly with a Builder as well as through build(); it reads the
     * builder's fields at this moment and keeps no reference to the builder.
     */
    public DatabaseInformation(Builder builder) {
        this.databaseNumber = builder.databaseNumber;
        this.containerNumber = builder.containerNumber;
        this.creationDate = builder.creationDate;
        this.containerCreationDate = builder.containerCreationDate;
        this.databaseName = builder.databaseName;
        this.containerName = builder.containerName;
        this.multitenant = builder.multitenant;
        this.containerGuid = builder.containerGuid;
        this.containerId = builder.containerId;
        this.cdbDbId = builder.cdbDbId;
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

    public boolean isMultitenant() {
        return multitenant;
    }

    public long getContainerNumber() {
        return containerNumber;
    }

    public long getContainerCreationDate() {
        return containerCreationDate;
    }

    @Nullable
    public String getContainerName() {
        return containerName;
    }

    public long getCdbDbId() {
        return cdbDbId;
    }

    @Override
    public String toString() {
        return "DatabaseInformation{" +
                "databaseNumber=" + databaseNumber +
                ", containerNumber=" + containerNumber +
                ", creationDate=" + creationDate +
                ", containerCreationDate=" + containerCreationDate +
                ", databaseName='" + databaseName + '\'' +
                ", containerName='" + containerName + '\'' +
                ", multitenant=" + multitenant +
                ", containerGuid='" + containerGuid + '\'' +
                ", containerId=" + containerId +
                ", cdbDbId=" + cdbDbId +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DatabaseInformation that = (DatabaseInformation) o;
        // Primitive fields are compared with == first and the nullable strings last with
        // Objects.equals, which treats two nulls as equal; hashCode below hashes the same ten
        // fields, so equal objects share a hash.
        return databaseNumber == that.databaseNumber &&
                containerNumber == that.containerNumber &&
                creationDate == that.creationDate &&
                containerCreationDate == that.containerCreationDate &&
                multitenant == that.multitenant &&
                containerId == that.containerId &&
                cdbDbId == that.cdbDbId &&
                Objects.equals(databaseName, that.databaseName) &&
                Objects.equals(containerName, that.containerName) &&
                Objects.equals(containerGuid, that.containerGuid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(databaseNumber, containerNumber, creationDate, containerCreationDate, databaseName, containerName, multitenant, containerGuid, containerId, cdbDbId);
    }

    @Nullable
    public String getContainerGuid() {
        return containerGuid;
    }

    public long getContainerId() {
        return containerId;
    }

    /**
     * Every setter returns the same builder so calls chain; the builder may be reused and build()
     * called again, each call producing a new independent DatabaseInformation.
     */
    public static class Builder {

        private long databaseNumber;
        private long containerNumber;
        private long creationDate;
        private long containerCreationDate;
        private String databaseName;
        private String containerName;
        private boolean multitenant;
        private String containerGuid;
        private long containerId;
        private long cdbDbId;

        public Builder() {
        }

        public Builder withDatabaseNumber(long databaseNumber) {
            this.databaseNumber = databaseNumber;
            return this;
        }

        public Builder withContainerNumber(long containerNumber) {
            this.containerNumber = containerNumber;
            return this;
        }

        public Builder withCreationDate(long creationDate) {
            this.creationDate = creationDate;
            return this;
        }

        public Builder withContainerCreationDate(long containerCreationDate) {
            this.containerCreationDate = containerCreationDate;
            return this;
        }

        public Builder withDatabaseName(String databaseName) {
            this.databaseName = databaseName;
            return this;
        }

        public Builder withContainerName(String containerName) {
            this.containerName = containerName;
            return this;
        }

        /**
         * Named set rather than with, but it behaves like the other setters and returns this for
         * chaining.
         */
        public Builder setMultitenant(boolean multitenant) {
            this.multitenant = multitenant;
            return this;
        }

        public Builder withContainerGuid(String containerGuid) {
            this.containerGuid = containerGuid;
            return this;
        }

        public Builder withContainerId(long containerId) {
            this.containerId = containerId;
            return this;
        }

        public Builder withCdbDbId(long cdbDbId) {
            this.cdbDbId = cdbDbId;
            return this;
        }

        /**
         * Ignores the state of the builder it is called on: it starts a fresh Builder and fills
         * all ten fields from the given object. The caller can then change a few values and build
         * a modified copy; for example copy(info).withContainerId(3).build() differs from info
         * only in containerId. A null argument throws NullPointerException on the first field
         * read.
         */
        public Builder copy(DatabaseInformation databaseInformation) {
            return new Builder()
                    .withDatabaseNumber(databaseInformation.databaseNumber)
                    .withContainerNumber(databaseInformation.containerNumber)
                    .withCreationDate(databaseInformation.creationDate)
                    .withContainerCreationDate(databaseInformation.containerCreationDate)
                    .withDatabaseName(databaseInformation.databaseName)
                    .withContainerName(databaseInformation.containerName)
                    .setMultitenant(databaseInformation.multitenant)
                    .withContainerGuid(databaseInformation.containerGuid)
                    .withContainerId(databaseInformation.containerId)
                    .withCdbDbId(databaseInformation.cdbDbId);
        }

        public DatabaseInformation build() {
            return new DatabaseInformation(this);
        }
    }
}
