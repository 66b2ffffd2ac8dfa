/*
 * Builds Sybase connection properties on top of the shared builder. The constructor hands the base
 * class the database type, a default driver, and the drivers and authentication schemas it
 * accepts. Callers may then set a database name, and build passes the builder itself to the
 * properties constructor. The default driver is chosen from a JVM system property each time a
 * builder is constructed.
 */
package com.telletix.dpa.database.sybase.validation.connection.domain.builders;

import com.telletix.dpa.connection.jdbc.domain.JdbcDriver;
import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.properties.domain.enums.AuthenticationSchema;
import com.telletix.dpa.database.sybase.validation.connection.domain.SybaseDatabaseConnectionProperties;
import com.telletix.dpa.database.validation.connection.domain.builders.DatabaseConnectionPropertiesBuilder;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class SybaseDatabaseConnectionPropertiesBuilder
        extends DatabaseConnectionPropertiesBuilder<SybaseDatabaseConnectionProperties, SybaseDatabaseConnectionPropertiesBuilder> {

    /**
     * Both drivers stay allowed whichever one the constructor picks as the default; only password
     * authentication is accepted.
     */
    private static final Set<JdbcDriver> SUPPORTED_DRIVERS = EnumSet.of(JdbcDriver.JTDS_SYBASE, JdbcDriver.SYBASE);
    private static final Set<AuthenticationSchema> SUPPORTED_AUTHENTICATION_SCHEMAS = EnumSet.of(AuthenticationSchema.PASSWORD);

    /**
     * Starts as master so build works without withDatabaseName; withDatabaseName stores whatever
     * it gets, null included.
     */
    @NotNull
    private String databaseName = "master";

    public SybaseDatabaseConnectionPropertiesBuilder() {
        super(
                DatabaseType.SYBASE,
                useSybaseJconnectDriver() ? JdbcDriver.SYBASE : JdbcDriver.JTDS_SYBASE,
                SUPPORTED_DRIVERS,
                SUPPORTED_AUTHENTICATION_SCHEMAS
        );
    }

    public SybaseDatabaseConnectionPropertiesBuilder withDatabaseName(String databaseName) {
        this.databaseName = databaseName;
        return this;
    }

    @NotNull
    public String getDatabaseName() {
        return databaseName;
    }

    @Override
    public SybaseDatabaseConnectionProperties build() {
        return new SybaseDatabaseConnectionProperties(this);
    }

    /**
     * parseBoolean yields true only for the text true in any case; when the property is unset the
     * fallback string false makes the result false.
     */
    public static boolean useSybaseJconnectDriver() {
        return Boolean.parseBoolean(System.getProperty("com.zaltadex.ignite.jdbc.sybase.useJConnectDriver", String.valueOf(false)));
    }
}
