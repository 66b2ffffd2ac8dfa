/*
 * Adapts the PostgreSQL server-info DAO to the shared DatabaseServerInfoService interface. Each
 * call is traced and then delegated unchanged. The DAO is supplied by constructor injection and
 * kept for the service's lifetime.
 */
package com.telletix.dpa.database.postgres.serverinfo;

import com.telletix.dpa.core.domain.VersionImpl;
import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.properties.domain.DatabaseProperties;
import com.telletix.dpa.database.serverinfo.DatabaseServerInfoService;
import com.telletix.dpa.database.serverinfo.domain.DatabaseServerInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class PostgreSqlDatabaseServerInfoService implements DatabaseServerInfoService {

    private static final Logger LOGGER = LoggerFactory.getLogger(PostgreSqlDatabaseServerInfoService.class);

    private final PostgreSqlDatabaseServerInfoDao databaseServerInfoDao;

    @Autowired
    public PostgreSqlDatabaseServerInfoService(PostgreSqlDatabaseServerInfoDao databaseServerInfoDao) {
        this.databaseServerInfoDao = databaseServerInfoDao;
    }

    @Override
    public DatabaseServerInfo getDatabaseServerInfo(DatabaseProperties databaseProperties) {
        LOGGER.trace("getDatabaseServerInfo(databaseProperties=[{}])", databaseProperties);
        return this.databaseServerInfoDao.getDatabaseServerInfo(databaseProperties);
    }

    @Override
    public VersionImpl getDatabaseVersion(DatabaseType dbType) {
        LOGGER.trace("getDatabaseVersion(dbType=[{}])", dbType);
        // The database type is only logged. The DAO reads the version of whatever server its
        // JdbcTemplate is connected to, so passing a different type does not change the query.
        return this.databaseServerInfoDao.getDatabaseVersion();
    }
}
