package com.telletix.dpa.connection.jdbc.service;

import com.telletix.dpa.connection.jdbc.domain.ConnectionProperties;

import java.util.Map;

/**
 * Service for building jdbc connection URL based on the provided connection properties.
 * <p></p>
 * It also provides a possibility to load a JDBC driver class dynamically.
 * <p></p>
 */
public interface JdbcConnectionService<T extends ConnectionProperties> {

    /*
      Builds a JDBC connection URL from the provided {@link ConnectionProperties}
     */
    String getJdbcConnectionUrl(final T connectionProperties);

    /*
      Builds jdbc connection properties from the provided {@link ConnectionProperties}
     */
    Map<String, String> getConnectionProperties(final T connectionProperties);

    /*
     Loads a jdbc driver for the provided connection properties.
     */
    void loadDriver(final T connectionProperties);

}
