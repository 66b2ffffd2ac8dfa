/*
 * Exposes MariaDB server details and version to callers of the shared DatabaseServerInfoService
 * interface. Both methods log their argument at trace level and forward to the injected
 * MariaDBServerInfoDaoImpl, which runs the actual queries.
 */
package com.telletix.dpa.database.mariadb.serverinfo;

import com.telletix.dpa.core.domain.VersionImpl;
import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.properties.domain.DatabaseProperties;
import com.telletix.dpa.database.serverinfo.DatabaseServerInfoService;
import com.telletix.dpa.database.serverinfo.domain.DatabaseServerInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Provides server information and the version of MariaDB databases.
 */
public class MariaDBDatabaseServerInfoService implements DatabaseServerInfoService {
    private static final Logger LOGGER = LoggerFactory.getLogger(MariaDBDatabaseServerInfoService.class);

    private final MariaDBServerInfoDaoImpl mariaDBServerInfoDao;

    @Autowired
    public MariaDBDatabaseServerInfoService(MariaDBServerInfoDaoImpl mariaDBServerInfoDao) {
        this.mariaDBServerInfoDao = mariaDBServerInfoDao;
    }

    /**
     * Returns the DAO's result unchanged, including any exception the hostname query raises.
     */
    public DatabaseServerInfo getDatabaseServerInfo(DatabaseProperties databaseProperties) {
        LOGGER.trace("getDatabaseServerInfo(databaseProperties=[{}])", databaseProperties);
        return mariaDBServerInfoDao.getDatabaseServerInfo(databaseProperties);
    }

    /**
     * The result comes from the DAO's getDatabaseVersion, which queries the server the DAO is
     * connected to. A failed version query yields an empty version rather than an exception.
     */
    public VersionImpl getDatabaseVersion(DatabaseType dbType) {
        LOGGER.trace("getDatabaseVersion(dbType=[{}])", dbType);
        return mariaDBServerInfoDao.getDatabaseVersion();
    }
}
