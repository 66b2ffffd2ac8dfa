package com.telletix.dpa.database.sybase.serverinfo;

import com.telletix.dpa.core.domain.Version;
import com.telletix.dpa.core.domain.VersionImpl;
import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.properties.domain.DatabaseProperties;
import com.telletix.dpa.database.serverinfo.DatabaseServerInfoService;
import com.telletix.dpa.database.serverinfo.domain.DatabaseServerInfo;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service for getting Sybase database server info and configuration.
 */
public class SybaseDatabaseServerInfoService implements DatabaseServerInfoService {
    private static final Logger LOGGER = LoggerFactory.getLogger(SybaseDatabaseServerInfoService.class);

    /**
     * Every call is delegated to this DAO. The service adds only trace logging.
     */
    private final SybaseDatabaseServerInfoDao databaseServerInfoDao;

    public SybaseDatabaseServerInfoService(final SybaseDatabaseServerInfoDao databaseServerInfoDao) {
        this.databaseServerInfoDao = databaseServerInfoDao;
    }

    public DatabaseServerInfo getDatabaseServerInfo(final DatabaseProperties databaseProperties) {
        LOGGER.trace("getDatabaseServerInfo(databaseProperties=[{}])", databaseProperties);

        return databaseServerInfoDao.getDatabaseServerInfo(databaseProperties);
    }

    public VersionImpl getDatabaseVersion(final DatabaseType dbType) {
        LOGGER.trace("getDatabaseVersion(dbType=[{}])", dbType);

        // dbType is only logged. The result may be null when the version banner has no
        // slash-separated version field.
        return databaseServerInfoDao.getDatabaseVersion();
    }

    /**
     * Gets Sybase database version number.
     *
     * @return the Sybase database version number
     */
    public Version getDatabaseVersionNumber() {
        LOGGER.trace("getDatabaseVersionNumber()");

        return databaseServerInfoDao.getDatabaseVersionNumber();
    }

    /**
     * Returns map of parameters values read from sysconfigures for given parameter names. Parameters not found
     * are not included in the map.
     *
     * @param params Names of parameters, which should be read.
     * @return Map of parameter name (key) -> parameter value (value)
     */
    public Map<String, Integer> getDatabaseConfiguration(final String... params) {
        LOGGER.trace("getDatabaseConfiguration(params=[{}])", (Object) params);

        // Returns an empty map rather than throwing when the query fails.
        return databaseServerInfoDao.getDatabaseConfiguration(params);
    }

    /**
     * Returns whether granular permissions are enabled.
     *
     * @return whether granular permissions are enabled
     */
    public boolean areGranularPermissionsEnabled() {
        LOGGER.trace("areGranularPermissionsEnabled()");

        // Returns false both when the setting is off and when the configuration could not be read.
        return databaseServerInfoDao.areGranularPermissionsEnabled();
    }
}
