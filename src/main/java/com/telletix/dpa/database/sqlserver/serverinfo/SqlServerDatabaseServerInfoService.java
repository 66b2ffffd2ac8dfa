/*
 * Implements DatabaseServerInfoService for SQL Server by passing each call to the injected
 * SqlServerDatabaseServerInfoDao. It adds trace logging and nothing else.
 */
package com.telletix.dpa.database.sqlserver.serverinfo;

import com.telletix.dpa.core.domain.VersionImpl;
import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.properties.domain.DatabaseProperties;
import com.telletix.dpa.database.serverinfo.DatabaseServerInfoService;
import com.telletix.dpa.database.serverinfo.domain.DatabaseServerInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class SqlServerDatabaseServerInfoService implements DatabaseServerInfoService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SqlServerDatabaseServerInfoService.class);

    private final SqlServerDatabaseServerInfoDao databaseServerInfoDao;

    /**
     * The qualifier makes Spring inject the DAO bean named "sqlServerInfoDao" rather than any
     * other bean of a matching type.
     */
    @Autowired
    public SqlServerDatabaseServerInfoService(
            @Qualifier("sqlServerInfoDao") final SqlServerDatabaseServerInfoDao databaseServerInfoDao) {
        this.databaseServerInfoDao = databaseServerInfoDao;
    }

    @Override
    public DatabaseServerInfo getDatabaseServerInfo(final DatabaseProperties databaseProperties) {
        LOGGER.trace("getDatabaseServerInfo(databaseProperties=[{}])", databaseProperties);

        return databaseServerInfoDao.getDatabaseServerInfo(databaseProperties);
    }

    @Override
    public VersionImpl getDatabaseVersion(final DatabaseType dbType) {
        LOGGER.trace("getDatabaseVersion(dbType=[{}])", dbType);
        return databaseServerInfoDao.getDatabaseVersion();
    }

    @Override
    public boolean isServerWindowsAuthenticationOnly() {
        LOGGER.trace("isServerWindowsAuthenticationOnly()");
        return databaseServerInfoDao.isServerWindowsAuthenticationOnly();

    }
}
