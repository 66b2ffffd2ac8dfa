package com.telletix.dpa.database.serverinfo;

import com.telletix.dpa.core.domain.VersionImpl;
import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;

import org.jetbrains.annotations.NotNull;

/**
 * Read-only view of one monitored database, as returned by MonitoredDatabaseProvider.getDatabase.
 */
public interface MonitoredDatabaseDetails {

    /**
     * Database's name
     *
     * @return name
     */
    @NotNull
    String getName();

    @NotNull
    String getDatabaseTypeString();

    /**
     * Host name of a server where database is running on
     *
     * @return host name
     */
    @NotNull
    String getHostName();

    /**
     * IP address of a database server
     *
     * @return IP address
     */
    @NotNull
    String getIPAddress();

    String getTypeDisplayString();

    /**
     * The version of the database
     *
     * @return version
     */
    @NotNull
    VersionImpl getVersion();

    @NotNull
    DeploymentLocationType getDeployment();
}
