/*
 * Decides from the server version and hosting whether availability groups, and distributed ones,
 * can be queried, then fetches listeners through the DAO. isDistributedAgSupported builds on
 * isAgSupported. getAgListeners passes that result to the DAO, which shapes the SQL with it.
 * getAgListenerName combines these to find the DNS name of the listener matching the monitored
 * connection's host and port.
 */
package com.telletix.dpa.database.sqlserver.serverinfo;

import com.telletix.dpa.core.domain.VersionRange;
import com.telletix.dpa.database.sqlserver.SqlServerVersion;
import com.telletix.dpa.database.sqlserver.properties.domain.SqlServerDatabaseProperties;
import com.telletix.dpa.database.sqlserver.serverinfo.domain.AgListener;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlServerAvailabilityGroupInfoService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SqlServerAvailabilityGroupInfoService.class);
    private final SqlServerAvailabilityGroupInfoDao sqlServerAvailabilityGroupInfoDao;

    public SqlServerAvailabilityGroupInfoService(final SqlServerAvailabilityGroupInfoDao sqlServerAvailabilityGroupInfoDao) {
        this.sqlServerAvailabilityGroupInfoDao = sqlServerAvailabilityGroupInfoDao;
    }

    public boolean isAgSupported(final SqlServerDatabaseProperties databaseProperties) {
        LOGGER.trace("isAgSupported(databaseProperties=[{}])", databaseProperties);
        // Requires a version in the range bounded below by SqlServerVersion._2012, and a server
        // that is not Amazon RDS.
        return VersionRange.lowerBound(SqlServerVersion._2012).contains(databaseProperties.getVersion()) && !databaseProperties.isAmazonRds();
    }

    public boolean isDistributedAgSupported(final SqlServerDatabaseProperties databaseProperties) {
        LOGGER.trace("isDistributedAgSupported(databaseProperties=[{}])", databaseProperties);
        // Because isAgSupported is checked first, an RDS server or one below 2012 never counts as
        // supporting distributed groups.
        return isAgSupported(databaseProperties) && VersionRange.lowerBound(SqlServerVersion._2016).contains(databaseProperties.getVersion());
    }

    public List<AgListener> getAgListeners(final SqlServerDatabaseProperties databaseProperties) {
        LOGGER.trace("getAgListeners(databaseProperties=[{}])", databaseProperties);

        return sqlServerAvailabilityGroupInfoDao.getAgListeners(isDistributedAgSupported(databaseProperties));
    }

    public String getAgListenerName(final SqlServerDatabaseProperties databaseProperties) {
        LOGGER.trace("getAgListenerName(databaseProperties=[{}])", databaseProperties);

        // The result is an empty string when groups are unsupported, no rows come back, or any row
        // belongs to a distributed group.
        final boolean isAgSupported = isAgSupported(databaseProperties);
        if (isAgSupported) {
            final List<AgListener> agListeners = getAgListeners(databaseProperties);
            if (!agListeners.isEmpty() && agListeners.stream().noneMatch(AgListener::isDistributed)) {
                // Takes the first row whose listener matches the connection's host and port. If no
                // row matches, or the match has a null DNS name, Optional.map yields empty and ""
                // is returned.
                return agListeners.stream().filter(l -> l.isMonDbTheListener(databaseProperties.getHost(), databaseProperties.getPort())).findFirst()
                        .map(AgListener::getDnsName).orElse("");
            }
        }
        return "";
    }

}
