/*
 * Spring-injected service that answers server information and version requests for MySQL by
 * passing each call straight to a MySqlServerInfoDaoImpl. It adds only trace logging of the
 * arguments; the connection used for the queries is the one configured on that DAO.
 */
package com.telletix.dpa.database.mysql.serverinfo;

import com.telletix.dpa.core.domain.VersionImpl;
import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.properties.domain.DatabaseProperties;
import com.telletix.dpa.database.serverinfo.DatabaseServerInfoService;
import com.telletix.dpa.database.serverinfo.domain.DatabaseServerInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Provides server information and the version of MySQL databases.
 */
public class MySqlDatabaseServerInfoService implements DatabaseServerInfoService {
    private static final Logger LOGGER = LoggerFactory.getLogger(MySqlDatabaseServerInfoService.class);

    private final MySqlServerInfoDaoImpl mySqlServerInfoDao;

    @Autowired
    public MySqlDatabaseServerInfoService(MySqlServerInfoDaoImpl mySqlServerInfoDao) {
        this.mySqlServerInfoDao = mySqlServerInfoDao;
    }

    /**
     * Returns whatever the DAO builds, including the server name and the edition text derived from
     * the version.
     */
    public DatabaseServerInfo getDatabaseServerInfo(DatabaseProperties databaseProperties) {
        LOGGER.trace("getDatabaseServerInfo(databaseProperties=[{}])", databaseProperties);
        return mySqlServerInfoDao.getDatabaseServerInfo(databaseProperties);
    }

    /**
     * The version comes from the DAO's own queries, and dbType appears only in the trace log.
     */
    public VersionImpl getDatabaseVersion(DatabaseType dbType) {
        LOGGER.trace("getDatabaseVersion(dbType=[{}])", dbType);
        return mySqlServerInfoDao.getDatabaseVersion();
    }
}
