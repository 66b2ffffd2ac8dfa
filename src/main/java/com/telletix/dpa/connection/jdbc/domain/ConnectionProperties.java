/*
 * Exposes what is needed to open a database connection: database type, credentials (password as a
 * char array), host, port and JDBC driver.
 */
package com.telletix.dpa.connection.jdbc.domain;

import com.telletix.dpa.database.domain.enums.DatabaseType;

/**
 * Interface for encapsulation connection related properties.
 */
public interface ConnectionProperties {

    DatabaseType getType();
    String getUsername();
    char[] getPassword();
    String getHost();
    int getPort();
    JdbcDriver getJdbcDriver();

}
