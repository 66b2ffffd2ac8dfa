/*
 * Builds the default display name for a PostgreSQL connection by joining its host and port with a
 * colon, e.g. db1:5432.
 */
package com.telletix.dpa.database.postgres.properties;

import com.telletix.dpa.database.postgres.properties.domain.PostgreSqlDatabaseProperties;
import com.telletix.dpa.database.properties.DatabasePropertiesService;

public class PostgreSqlDatabasePropertiesServiceImpl implements DatabasePropertiesService<PostgreSqlDatabaseProperties> {

    @Override
    public String getDefaultDisplayName(PostgreSqlDatabaseProperties dbProperties) {
        return dbProperties.getHost() + ":" + dbProperties.getPort();
    }

}
