/*
 * Collects MySQL connection settings and hands itself to the MySqlDatabaseConnectionProperties
 * constructor, which reads the values back through the getters. The constructor fixes the database
 * type and driver to MySQL, allows only that driver and password authentication, and starts with
 * SSL disabled.
 */
package com.telletix.dpa.database.mysql.validation.connection.domain.builder;

import com.telletix.dpa.connection.jdbc.domain.JdbcDriver;
import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.mysql.validation.connection.domain.MySqlDatabaseConnectionProperties;
import com.telletix.dpa.database.properties.domain.enums.AuthenticationSchema;
import com.telletix.dpa.database.properties.domain.enums.SslMode;
import com.telletix.dpa.database.validation.connection.domain.builders.DatabaseConnectionPropertiesBuilder;

import java.util.EnumSet;

import org.jetbrains.annotations.Nullable;

/**
 * Builder for MySQL database connection properties.
 *
 */
public class MySqlDatabaseConnectionPropertiesBuilder
        extends DatabaseConnectionPropertiesBuilder<MySqlDatabaseConnectionProperties,
        MySqlDatabaseConnectionPropertiesBuilder> {
    @Nullable
    private String databaseName;

    public MySqlDatabaseConnectionPropertiesBuilder() {
        super(DatabaseType.MYSQL, JdbcDriver.MYSQL,
                EnumSet.of(JdbcDriver.MYSQL), EnumSet.of(AuthenticationSchema.PASSWORD));

        // Default only: a later withSslMode call on the same builder replaces it, because values
        // are read when build runs.
        withSslMode(SslMode.DISABLE);
    }

    /**
     * Null is accepted and leaves the name unset.
     */
    public MySqlDatabaseConnectionPropertiesBuilder withDatabaseName(String databaseName) {
        this.databaseName = databaseName;
        return this;
    }

    @Nullable
    public String getDatabaseName() {
        return databaseName;
    }

    @Override
    public MySqlDatabaseConnectionProperties build() {
        return new MySqlDatabaseConnectionProperties(this);
    }
}
