/*
 * Declares read-only accessors for a repository server's name, edition, numeric engine edition and
 * updateability.
 */
package com.telletix.dpa.repository.dao;

public interface AzureSqlDbRepositoryServerInfoDao {

    String getServerName();

    String getEdition();

    int getEngineEdition();

    String getUpdateability();

}
