/*
 * Declares accessors for a repository server's host name, version and numeric engine edition, plus
 * a boolean check on a version string.
 */
package com.telletix.dpa.repository.dao;

import com.telletix.dpa.core.domain.Version;

public interface SqlServerRepositoryServerInfoDao {

    String getHostName();

    Version getDatabaseVersion();

    int getEngineEdition();

    boolean isGoogleCloud(String version);

}
