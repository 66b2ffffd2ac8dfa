/*
 * Reads tablespace data: permanent tablespaces keyed by String, whether one exists, and its
 * maximum size.
 */
package com.telletix.dpa.database.oracle.serverinfo;

import com.telletix.dpa.database.oracle.serverinfo.domain.Tablespace;

import java.util.Map;

public interface OracleTablespaceInfoDao {

    Map<String, Tablespace> getPermanentTablespaces(boolean applyBlacklist);

    boolean tablespaceExists(String tablespace);

    long getTablespaceMaxSize(String tablespace);
}
