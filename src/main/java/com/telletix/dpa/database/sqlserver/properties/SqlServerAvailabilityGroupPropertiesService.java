package com.telletix.dpa.database.sqlserver.properties;

import com.telletix.dpa.database.sqlserver.properties.domain.SqlServerDatabaseProperties;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * Service class for Mssql Server Availability Groups properties.
 */
public class SqlServerAvailabilityGroupPropertiesService {

    /**
     * @param dbProperties Sql Server Database Properties
     * @return server name and AG listener name as a string in the format: <i>serverName</i> via  <i>agListenerName</i>.
     * <p/>
     * Returns empty string if {@code serverName} or {@code agListenerName} is blank.
     */
    public String getDisplayNameForAgListener(SqlServerDatabaseProperties dbProperties) {
        String serverName = dbProperties.getServerName();
        String agListenerName = dbProperties.getAgListenerName();

        if (StringUtils.isBlank(serverName) || StringUtils.isBlank(agListenerName)) {
            return "";
        }

        String name = (serverName.toUpperCase() + " via " + agListenerName.toUpperCase());

        // Names over 400 characters keep their first 390, then "...-" and the id, or 0 when the id
        // is null. A 450-character name with id 7 becomes 395 characters.
        return name.length() > 400
                ? (name.substring(0, 390) + "...-" + Optional.ofNullable(dbProperties.getId()).orElse(0))
                : name;
    }
}
