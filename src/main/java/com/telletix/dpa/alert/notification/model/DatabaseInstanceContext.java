package com.telletix.dpa.alert.notification.model;

import com.telletix.dpa.database.domain.enums.DatabaseType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Context of the monitored database instance a notified alert ran on.
 *
 */
public final class DatabaseInstanceContext {

    /**
     * Only id and databaseType are required. The name, address, host name and full type may each
     * be null, and toString prints a missing one as 'null'.
     */
    private final int               id;

    @Nullable
    private final String            name;

    @Nullable
    private final String            ipAddress;

    @Nullable
    private final String            hostname;

    @Nullable
    private final String            databaseFullType;

    @NotNull
    private final DatabaseType      databaseType;

    /**
     * @param   id                  database ID
     * @param   name                name of the database instance in DPA
     * @param   ipAddress           IP address of the database server
     * @param   hostname            host name of the database server
     * @param   databaseFullType    database type with edition and version, as shown to the user
     * @param   databaseType        database type
     */
    public DatabaseInstanceContext(int                     id,
                                   @Nullable String        name,
                                   @Nullable String        ipAddress,
                                   @Nullable String        hostname,
                                   @Nullable String        databaseFullType,
                                   @NotNull  DatabaseType  databaseType) {

        // All values are stored as given, with no validation or defaults for missing ones.
        this.id                 = id;
        this.name               = name;
        this.ipAddress          = ipAddress;
        this.hostname           = hostname;
        this.databaseFullType   = databaseFullType;
        this.databaseType       = databaseType;
    }

    public int getId() {
        return id;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public String getIpAddress() {
        return ipAddress;
    }

    @Nullable
    public String getHostname() {
        return hostname;
    }

    @Nullable
    public String getDatabaseFullType() {
        return databaseFullType;
    }

    @NotNull
    public DatabaseType getDatabaseType() {
        return databaseType;
    }

    @Override
    public String toString() {
        return "DatabaseInstanceContext{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", ipAddress='" + ipAddress + '\'' +
                ", hostname='" + hostname + '\'' +
                ", databaseFullType='" + databaseFullType + '\'' +
                ", databaseType=" + databaseType +
                '}';
    }
}
