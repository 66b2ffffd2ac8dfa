/*
 * Holds the SQL Server settings for a connection (database name, instance name, domain, trust
 * manager class and gMSA flag) on top of the shared properties kept by the base class. The only
 * constructor takes the builder and copies each value once into a final field, so later changes to
 * the builder do not reach an object that has already been built.
 */
package com.telletix.dpa.database.sqlserver.validation.connection.domain;

import com.telletix.dpa.database.sqlserver.validation.connection.domain.builders.SqlServerDatabaseConnectionPropertiesBuilder;
import com.telletix.dpa.database.validation.connection.domain.DatabaseConnectionProperties;

import java.util.Objects;

import javax.net.ssl.TrustManager;

import org.jetbrains.annotations.Nullable;

/**
 * Defines properties for SqlServer database connection
 */
public final class SqlServerDatabaseConnectionProperties extends DatabaseConnectionProperties {
    @Nullable
    private final String databaseName;

    @Nullable
    private final String instanceName;

    @Nullable
    private final String domain;

    @Nullable
    private final Class<? extends TrustManager> trustManager;

    private final boolean gmsaAuth;

    /**
     * Constructs an instance using provided builder
     *
     * @param builder object which contains attributes for this instance
     */
    public SqlServerDatabaseConnectionProperties(final SqlServerDatabaseConnectionPropertiesBuilder builder) {
        // The base class reads its shared settings from the same builder first, and the SQL Server
        // fields are then copied from the builder's getters.
        super(builder);
        this.databaseName = builder.getDatabaseName();
        this.instanceName = builder.getInstanceName();
        this.domain = builder.getDomain();
        this.trustManager = builder.getTrustManager();
        this.gmsaAuth = builder.isGmsaAuth();
    }

    @Nullable
    public String getDatabaseName() {
        return databaseName;
    }

    @Nullable
    public String getInstanceName() {
        return instanceName;
    }

    /**
     * Returns true whenever an instance name was set, so callers can tell named from unnamed
     * instances without checking for null themselves.
     */
    public boolean isNamedInstance() {
        return instanceName != null;
    }

    @Nullable
    public String getDomain() {
        return domain;
    }

    @Nullable
    public Class<? extends TrustManager> getTrustManager() {
        return trustManager;
    }

    @Nullable
    public boolean isGmsaAuth() {
        return gmsaAuth;
    }

    @Override
    public String toString() {
        return "SqlServerDatabaseConnectionProperties{" +
                "databaseName='" + databaseName + '\'' +
                ", instanceName='" + instanceName + '\'' +
                ", domain='" + domain + '\'' +
                ", trustManager=" + trustManager +
                super.toString() +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        SqlServerDatabaseConnectionProperties that = (SqlServerDatabaseConnectionProperties) o;
        // The trust manager is compared with ==, which is enough because a class loader keeps a
        // single Class object per class. The string fields use Objects.equals, so two null values
        // count as equal.
        return trustManager == that.trustManager &&
                Objects.equals(databaseName, that.databaseName) &&
                Objects.equals(instanceName, that.instanceName) &&
                Objects.equals(domain, that.domain);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, plus the base hash, so equal objects give
        // equal hash codes.
        return Objects.hash(super.hashCode(), databaseName, instanceName, domain, trustManager);
    }
}
