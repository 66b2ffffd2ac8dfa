/*
 * Puts the Oracle server-info operations behind the DatabaseServerInfoService interface by passing
 * each call to the injected OracleDatabaseServerInfoDao. It adds only trace logging and one
 * availability probe; the DAO does all the querying.
 */
package com.telletix.dpa.database.oracle.serverinfo;

import com.telletix.dpa.core.domain.Version;
import com.telletix.dpa.core.domain.VersionImpl;
import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.oracle.serverinfo.domain.DatabaseInformation;
import com.telletix.dpa.database.oracle.serverinfo.domain.InstanceInformation;
import com.telletix.dpa.database.properties.domain.DatabaseProperties;
import com.telletix.dpa.database.serverinfo.DatabaseServerInfoService;
import com.telletix.dpa.database.serverinfo.domain.DatabaseServerInfo;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class OracleDatabaseServerInfoService implements DatabaseServerInfoService {

    private static final Logger LOGGER = LoggerFactory.getLogger(OracleDatabaseServerInfoService.class);

    private final OracleDatabaseServerInfoDao databaseServerInfoDao;

    @Autowired
    public OracleDatabaseServerInfoService(OracleDatabaseServerInfoDao databaseServerInfoDao) {
        this.databaseServerInfoDao = databaseServerInfoDao;
    }

    public DatabaseServerInfo getDatabaseServerInfo(DatabaseProperties databaseProperties) {
        LOGGER.trace("getDatabaseServerInfo(databaseProperties=[{}])", databaseProperties);
        // databaseProperties is passed through, but the DAO only logs it.
        return databaseServerInfoDao.getDatabaseServerInfo(databaseProperties);
    }

    @Override
    public VersionImpl getDatabaseVersion(DatabaseType dbType) {
        LOGGER.trace("getDatabaseVersion(dbType=[{}])", dbType);
        return databaseServerInfoDao.getDatabaseVersion();
    }

    /**
     * Probes by running the instance query and throwing away the result. Any Exception, for
     * example missing privileges on v$instance or a result that is not exactly one row, becomes
     * false, while Errors still propagate.
     */
    public boolean isInstanceInformationAvailable() {
        LOGGER.trace("isInstanceInformationAvailable()");
        try {
            databaseServerInfoDao.getInstanceInformation();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * dbVersion is not used; the same v$instance query runs for every version.
     */
    public InstanceInformation getInstanceInformation(Version dbVersion) {
        LOGGER.trace("getInstanceInformation()");
        return databaseServerInfoDao.getInstanceInformation();
    }

    public List<InstanceInformation> getGlobalInstancesInformation() {
        LOGGER.trace("getGlobalInstancesInformation()");
        return databaseServerInfoDao.getGlobalInstancesInformation();
    }

    public DatabaseInformation getDatabaseInformation(Version dbVersion) {
        LOGGER.trace("getDatabaseInformation(dbVersion=[{}])", dbVersion);
        return databaseServerInfoDao.getDatabaseInformation(dbVersion);
    }
}
