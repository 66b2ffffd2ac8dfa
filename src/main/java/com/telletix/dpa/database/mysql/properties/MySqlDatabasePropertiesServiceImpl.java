package com.telletix.dpa.database.mysql.properties;

import com.telletix.dpa.database.mysql.properties.domain.MySqlDatabaseProperties;
import com.telletix.dpa.database.properties.DatabasePropertiesService;

/**
 * Builds the default display name of a MySQL database from its host and port.
 */
public class MySqlDatabasePropertiesServiceImpl implements DatabasePropertiesService<MySqlDatabaseProperties> {

    @Override
    public String getDefaultDisplayName(MySqlDatabaseProperties dbProperties) {
        // Plain concatenation, so host "db1" with port 3306 gives "db1:3306"; a null host or port
        // shows up as the text "null".
        return dbProperties.getHost() + ":" + dbProperties.getPort();
    }
}
