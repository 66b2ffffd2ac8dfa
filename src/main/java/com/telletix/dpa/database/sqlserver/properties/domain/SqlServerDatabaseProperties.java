/*
 * Immutable SQL Server connection properties, built from SqlServerDatabasePropertiesBuilder, that
 * add database, instance, server, domain and AG listener names to the shared DatabaseProperties.
 * When no server name was given, its getter derives one from host and instance. Other getters
 * choose between a plain login and a domain-qualified one. Equality and hashing cover the stored
 * fields together with the parent's.
 */
package com.telletix.dpa.database.sqlserver.properties.domain;

import com.telletix.dpa.database.properties.domain.DatabaseProperties;
import com.telletix.dpa.database.properties.domain.enums.AuthenticationSchema;
import com.telletix.dpa.database.sqlserver.properties.domain.builders.SqlServerDatabasePropertiesBuilder;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SqlServerDatabaseProperties extends DatabaseProperties {

    private final @NotNull String databaseName;
    private final @Nullable String instanceName;
    private final @Nullable String serverName;
    private final @Nullable String domain;

    private final @Nullable String agListenerName;

    public SqlServerDatabaseProperties(final SqlServerDatabasePropertiesBuilder builder) {
        super(builder);
        this.databaseName = builder.getDatabaseName();
        this.instanceName = builder.getInstanceName();
        this.serverName = builder.getServerName();
        this.domain = builder.getDomain();
        this.agListenerName = builder.getAgListenerName();
    }

    public @NotNull String getDatabaseName() {
        return databaseName;
    }

    public @Nullable String getInstanceName() {
        return instanceName;
    }

    /**
     * Falls back to the host, joined with the instance when that is non-blank, so host db01 and
     * instance SQLEXPRESS give db01\SQLEXPRESS; an explicit serverName always wins.
     */
    public @NotNull String getServerName() {
        return serverName == null
                ? (isNamedInstance() ? (getHost() + "\\" + this.instanceName) : getHost())
                : serverName;
    }

    public boolean isNamedInstance() {
        return StringUtils.isNotBlank(this.instanceName);
    }

    public @Nullable String getDomain() {
        return domain;
    }

    /**
     * Needs both Windows authentication and a non-blank domain; SQL logins keep the bare user even
     * when a domain is set.
     */
    public boolean isDomainUser() {
        return getAuthenticationSchema() == AuthenticationSchema.WINDOWS_AUTHENTICATION
                && StringUtils.isNotBlank(domain);
    }

    public String getDomainUser() {
        return this.domain + '\\' + this.getMonitoringUser();
    }

    public @Nullable String getAgListenerName() {
        return agListenerName;
    }

    public boolean isAgListener() {
        return StringUtils.isNotBlank(agListenerName);
    }

    public String getFullUserName() {
        return isDomainUser() ? getDomainUser() : this.getMonitoringUser();
    }

    @Override
    public String toString() {
        return "SqlServerDatabaseProperties{" +
                "databaseName='" + databaseName + '\'' +
                ", instanceName='" + instanceName + '\'' +
                ", serverName='" + serverName + '\'' +
                ", domain='" + domain + '\'' +
                ", agListenerName='" + agListenerName + '\'' +
                super.toString() +
                '}';
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        final SqlServerDatabaseProperties that = (SqlServerDatabaseProperties) o;
        // Compares the stored serverName field, not the value getServerName derives, so a null
        // name differs from one set to the same derived text.
        return Objects.equals(databaseName, that.databaseName) &&
                Objects.equals(instanceName, that.instanceName) &&
                Objects.equals(serverName, that.serverName) &&
                Objects.equals(domain, that.domain) &&
                Objects.equals(agListenerName, that.agListenerName);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, keeping the two consistent.
        return Objects.hash(super.hashCode(), databaseName, instanceName, serverName, domain, agListenerName);
    }
}
