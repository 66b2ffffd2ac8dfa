package com.telletix.dpa.database.validation.connection.sslprovider;

import com.telletix.dpa.database.validation.connection.domain.DatabaseConnectionProperties;

import java.util.Map;

/**
 * Single-method contract, so a lambda can serve as a provider; T limits which connection
 * properties it accepts.
 */
@FunctionalInterface
public interface SslConnectionPropertiesProvider<T extends DatabaseConnectionProperties> {

    /**
     * Configures the connection properties based on the database properties
     *
     * @param connectionProperties all database connections properties
     *
     * @return the SSL Configuration properties map
     */
    Map<String, String> getSslConnectionProperties(T connectionProperties);
}
