package com.telletix.dpa.database.mariadb.properties;

import com.telletix.dpa.database.mariadb.properties.domain.MariaDBDatabaseProperties;
import com.telletix.dpa.database.properties.DatabasePropertiesService;

/**
 * Builds the default display name of a MariaDB database from its host and port.
 */
public class MariaDBDatabasePropertiesServiceImpl implements DatabasePropertiesService<MariaDBDatabaseProperties> {

    @Override
    public String getDefaultDisplayName(MariaDBDatabaseProperties dbProperties) {
        // Host db1 and port 3306 give "db1:3306"; a null host gives "null:3306".
        return dbProperties.getHost() + ":" + dbProperties.getPort();
    }
}
