/*
 * Declares accessors for a repository server's host, database, instance and container names, its
 * version, and three boolean container flags.
 */
package com.telletix.dpa.repository.dao;

import com.telletix.dpa.core.domain.Version;

public interface OracleRepositoryServerInfoDao {

    String getHostName();

    String getDatabaseName();

    Version getDatabaseVersion();

    String getInstanceName();

    String getContainerName();

    boolean isMultitenant();

    boolean isCdbRoot();

    boolean isCdbSeed();

}
