package com.telletix.dpa.database.sqlserver.properties;

import com.telletix.dpa.database.properties.DatabasePropertiesService;
import com.telletix.dpa.database.sqlserver.properties.domain.SqlServerDatabaseProperties;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Database properties service specific for SqlServer Databases.
 */
public class SqlServerDatabasePropertiesServiceImpl implements DatabasePropertiesService<SqlServerDatabaseProperties> {

    private final SqlServerAvailabilityGroupPropertiesService sqlServerAvailabilityGroupPropertiesService;

    /**
     * @param sqlServerAgPropertiesService service class for handling properties of MS SQL Server Availability Groups.
     */
    @Autowired
    public SqlServerDatabasePropertiesServiceImpl(
            SqlServerAvailabilityGroupPropertiesService sqlServerAgPropertiesService
    ) {
        this.sqlServerAvailabilityGroupPropertiesService = sqlServerAgPropertiesService;
    }

    /**
     * Returns default display name for SQLServer database type, the first non-blank of:
     * <p/>
     * 1. AG listener display name {@link SqlServerAvailabilityGroupPropertiesService#getDisplayNameForAgListener}
     * e.g. [server name] via [ag_listener]
     * 2. serverName
     * 3. instanceName
     * 4. host name
     *
     * @param dbProperties properties of Sql Server provider.
     * @return generated default display name or null if there is no properties to build display name
     */
    @Override
    public String getDefaultDisplayName(final SqlServerDatabaseProperties dbProperties) {
        // This is blank when either the server name or the listener name is blank, so the order
        // below only applies to non-AG setups.
        String agListenerName = sqlServerAvailabilityGroupPropertiesService.getDisplayNameForAgListener(dbProperties);
        if (StringUtils.isNotBlank(agListenerName)) {
            return agListenerName;
        }

        // getServerName falls back to host or host\instance when no server name is set. So
        // instance name and host are reached only when that result is blank, for example when a
        // blank server name was stored.
        String serverName = dbProperties.getServerName();
        if (StringUtils.isNotBlank(serverName)) {
            return serverName;
        }

        String instanceName = dbProperties.getInstanceName();
        if (StringUtils.isNotBlank(instanceName)) {
            return instanceName;
        }

        // Last resort, returned as is, so it may be null or blank.
        return dbProperties.getHost();
    }

}
