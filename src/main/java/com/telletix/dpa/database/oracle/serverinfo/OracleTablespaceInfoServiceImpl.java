/*
 * Builds the name-sorted list of permanent tablespaces and marks one of them as the default. The
 * free-space setting comes from a repository parameter. If that lookup throws, it falls back to a
 * system property that defaults to true. The setting is passed to the DAO, whose map is keyed by
 * upper-cased name. The requested default is looked up first, then USERS, then TOOLS, and the
 * match is rebuilt with its default flag set.
 */
package com.telletix.dpa.database.oracle.serverinfo;

import com.zaltadex.ignite.common.parameters.service.ParameterService;
import com.zaltadex.ignite.common.properties.SystemPropertiesUtils;
import com.telletix.dpa.database.oracle.serverinfo.domain.Tablespace;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class OracleTablespaceInfoServiceImpl implements OracleTablespaceInfoService {
    private static final Logger LOGGER = LoggerFactory.getLogger(OracleTablespaceInfoServiceImpl.class);
    private static final String GET_FREE_SPACE_SYSTEM_PROPERTY = "com.zaltadex.oracle.get.dba.free.space";

    private final OracleTablespaceInfoDao oracleTablespaceInfoDao;
    private final ParameterService parameterService;

    @Autowired
    public OracleTablespaceInfoServiceImpl(
        @Qualifier("oracleRepoTablespaceInfoDao") OracleTablespaceInfoDao oracleTablespaceInfoDao,
        ParameterService parameterService) {
        this.oracleTablespaceInfoDao = oracleTablespaceInfoDao;
        this.parameterService = parameterService;
    }

    @Override
    public List<Tablespace> getPermanentTablespaces(String defaultTablespaceName) {
        LOGGER.trace("getPermanentTablespaces(defaultTablespaceName = [{}])", defaultTablespaceName);
        boolean fetchFreeSpace;

        try {
            fetchFreeSpace = parameterService.getRepositoryParameterValueByName("ORACLE_GET_DBA_FREE_SPACE").getBoolean();
        } catch (Exception ex) {
            LOGGER.error("Error occurred while accessing \"ORACLE_GET_DBA_FREE_SPACE\" repository option.", ex);
            // Any exception reading the parameter lands here, not only a missing one.
            fetchFreeSpace = SystemPropertiesUtils.getBooleanProperty(GET_FREE_SPACE_SYSTEM_PROPERTY, true);
        }

        final Map<String, Tablespace> tablespaceMap = oracleTablespaceInfoDao.getPermanentTablespaces(fetchFreeSpace);

        Tablespace defaultTablespace = null;
        if (StringUtils.isNotBlank(defaultTablespaceName)) {
            // Upper-cased to match the DAO's keys, so "users" finds USERS.
            defaultTablespace = tablespaceMap.get(defaultTablespaceName.toUpperCase());
        }

        // If default tablespace not found, assume the "USERS" tablespace, else the "TOOLS" tablespace.
        if (defaultTablespace == null) {
            defaultTablespace = tablespaceMap.getOrDefault("USERS", tablespaceMap.get("TOOLS"));
        }

        if (defaultTablespace != null) {
            // The flagged copy is put back under its name so the list carries it instead of the
            // original. If none of the three names exists, no tablespace is flagged.
            defaultTablespace = defaultTablespace.copy(defaultTablespace)
                .isDefaultTablespace(true)
                .build();

            tablespaceMap.put(defaultTablespace.getName(), defaultTablespace);
        }

        final List<Tablespace> tablespaces = new ArrayList<>(tablespaceMap.values());
        // Values are re-sorted by Tablespace name rather than kept in the map's upper-cased key
        // order.
        tablespaces.sort(Comparator.comparing(Tablespace::getName));
        return tablespaces;

    }
}
