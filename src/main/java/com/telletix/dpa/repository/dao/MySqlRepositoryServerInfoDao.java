/*
 * Declares accessors for a repository server's name and its database version as a Version value.
 */
package com.telletix.dpa.repository.dao;

import com.telletix.dpa.core.domain.Version;

public interface MySqlRepositoryServerInfoDao {

    Version getDatabaseVersion();

    String getServerName();
}
