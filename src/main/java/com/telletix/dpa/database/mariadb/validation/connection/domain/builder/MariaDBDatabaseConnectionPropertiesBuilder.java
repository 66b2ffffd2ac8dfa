/*
 * Collects MariaDB connection settings fluently and turns them into a
 * MariaDBDatabaseConnectionProperties, which receives the builder itself. The constructor fixes
 * the database type to MariaDB and allows only the MariaDB JDBC driver and password
 * authentication.
 */
package com.telletix.dpa.database.mariadb.validation.connection.domain.builder;

import com.telletix.dpa.connection.jdbc.domain.JdbcDriver;
import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.mariadb.validation.connection.domain.MariaDBDatabaseConnectionProperties;
import com.telletix.dpa.database.properties.domain.enums.AuthenticationSchema;
import com.telletix.dpa.database.properties.domain.enums.SslMode;
import com.telletix.dpa.database.validation.connection.domain.builders.DatabaseConnectionPropertiesBuilder;

import java.util.EnumSet;

import org.jetbrains.annotations.Nullable;

/**
 * MariaDBDatabaseConnectionProperties builder implementation.
 */
public class MariaDBDatabaseConnectionPropertiesBuilder extends
        DatabaseConnectionPropertiesBuilder<MariaDBDatabaseConnectionProperties, MariaDBDatabaseConnectionPropertiesBuilder> {
    /**
     * Stays null until withDatabaseName is called, and build does not check it.
     */
    @Nullable
    private String databaseName;

    public MariaDBDatabaseConnectionPropertiesBuilder() {
        super(
                DatabaseType.MARIADB,
                JdbcDriver.MARIADB,
                EnumSet.of(JdbcDriver.MARIADB),
                EnumSet.of(AuthenticationSchema.PASSWORD)
        );
        // Runs after the superclass setup, so SSL starts disabled; a later withSslMode call on
        // this builder replaces this default.
        withSslMode(SslMode.DISABLE);
    }

    public MariaDBDatabaseConnectionPropertiesBuilder withDatabaseName(String databaseName) {
        this.databaseName = databaseName;
        return this;
    }

    @Nullable
    public String getDatabaseName() {
        return databaseName;
    }

    @Override
    public MariaDBDatabaseConnectionProperties build() {
        return new MariaDBDatabaseConnectionProperties(this);
    }
}
