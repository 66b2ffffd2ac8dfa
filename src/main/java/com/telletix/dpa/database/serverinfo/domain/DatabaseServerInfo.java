/*
 * Describes a database server: an edition text, an engine edition number, optional server,
 * computer, instance and database names, and a clustered flag. Instances are built through
 * builder(), whose chained setters fill a mutable Builder that build() turns into an object with
 * final fields; the public constructor taking a Builder does the same. Equality and hashing cover
 * all eight fields.
 */
package com.telletix.dpa.database.serverinfo.domain;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DatabaseServerInfo {
    private final @NotNull String edition;
    private final int engineEdition;
    private final @Nullable String localServerName;
    private final @Nullable String serverName;
    private final @Nullable String computerName;
    private final @Nullable String instanceName;
    private final @Nullable String databaseName;
    private final boolean isClustered;

    /**
     * Reads the builder's fields once, so later builder changes don't reach this instance. Unset
     * fields keep Java defaults: null strings, engine edition 0 and clustered false.
     */
    public DatabaseServerInfo(Builder builder) {
        this.edition = builder.edition;
        this.engineEdition = builder.engineEdition;
        this.localServerName = builder.localServerName;
        this.serverName = builder.serverName;
        this.computerName = builder.computerName;
        this.instanceName = builder.instanceName;
        this.databaseName = builder.databaseName;
        this.isClustered = builder.isClustered;
    }

    public @NotNull String getEdition() {
        return edition;
    }

    public int getEngineEdition() {
        return engineEdition;
    }

    public @Nullable String getLocalServerName() {
        return localServerName;
    }

    public @Nullable String getServerName() {
        return serverName;
    }

    public @Nullable String getComputerName() {
        return computerName;
    }

    public @Nullable String getInstanceName() {
        return instanceName;
    }

    public @Nullable String getDatabaseName() {
        return databaseName;
    }

    public boolean isClustered() {
        return isClustered;
    }

    @Override
    public String toString() {
        return "DatabaseServerInfo{" +
                "edition='" + edition + '\'' +
                ", engineEdition=" + engineEdition +
                ", localServerName='" + localServerName + '\'' +
                ", serverName='" + serverName + '\'' +
                ", computerName='" + computerName + '\'' +
                ", instanceName='" + instanceName + '\'' +
                ", databaseName='" + databaseName + '\'' +
                ", isClustered=" + isClustered +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DatabaseServerInfo that = (DatabaseServerInfo) o;
        // Compares the primitives with ==, edition with equals directly since it is declared
        // non-null, and the nullable names through Objects.equals.
        return engineEdition == that.engineEdition && isClustered == that.isClustered && edition.equals(that.edition) && Objects.equals(localServerName, that.localServerName) && Objects.equals(serverName, that.serverName) && Objects.equals(computerName, that.computerName) && Objects.equals(instanceName, that.instanceName) && Objects.equals(databaseName, that.databaseName);
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares, so equal instances always share a
        // hash.
        return Objects.hash(edition, engineEdition, localServerName, serverName, computerName, instanceName, databaseName, isClustered);
    }

    /**
     * Each call gives a fresh Builder with every field at its default.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Fields can be set in any order or left unset. Repeated build calls give separate instances
     * that reflect the values held at each call.
     */
    public static class Builder {
        private String edition;
        private int engineEdition;
        private String localServerName;
        private String serverName;
        private String computerName;
        private String instanceName;
        private String databaseName;
        private boolean isClustered;

        public Builder withEdition(String edition) {
            this.edition = edition;
            return this;
        }

        public Builder withEngineEdition(int engineEdition) {
            this.engineEdition = engineEdition;
            return this;
        }

        public Builder withLocalServerName(String localServerName) {
            this.localServerName = localServerName;
            return this;
        }

        public Builder withServerName(String serverName) {
            this.serverName = serverName;
            return this;
        }

        public Builder withComputerName(String computerName) {
            this.computerName = computerName;
            return this;
        }

        public Builder withInstanceName(String instanceName) {
            this.instanceName = instanceName;
            return this;
        }

        public Builder withDatabaseName(String databaseName) {
            this.databaseName = databaseName;
            return this;
        }

        /**
         * Named like a getter, but it is a chained setter for the clustered flag.
         */
        public Builder isClustered(boolean isClustered) {
            this.isClustered = isClustered;
            return this;
        }

        public DatabaseServerInfo build() {
            return new DatabaseServerInfo(this);
        }
    }
}
