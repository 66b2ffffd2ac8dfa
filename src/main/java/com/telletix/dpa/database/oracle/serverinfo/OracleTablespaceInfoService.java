package com.telletix.dpa.database.oracle.serverinfo;

import com.telletix.dpa.database.oracle.serverinfo.domain.Tablespace;

import java.util.List;

/**
 * Lists permanent tablespaces, marking at most one of them as the default.
 */
public interface OracleTablespaceInfoService {

    /**
     * Returns permanent tablespaces, sorted by Tablespace name.
     *
     * @param defaultTablespaceName - the default tablespace name
     * @return the list of tablespace
     */
    List<Tablespace> getPermanentTablespaces(String defaultTablespaceName);

}
