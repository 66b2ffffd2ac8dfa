package com.telletix.dpa.connection.jdbc.domain;

/**
 * Interface for encapsulation connection related properties.
 */
public interface ConnectionProperties {

    String getHost();
    int getPort();
    JdbcDriver getJdbcDriver();

}
