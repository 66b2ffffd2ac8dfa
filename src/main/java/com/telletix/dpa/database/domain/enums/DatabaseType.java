/*
 * Lists the known database kinds, each pairing a display name with a short lookup key. fromKey
 * turns a key string into a constant. toString returns the key, so the key round-trips through
 * fromKey.
 */
package com.telletix.dpa.database.domain.enums;

import java.util.Arrays;

public enum DatabaseType {
    POSTGRESQL("Postgre SQL", "postgresql"),

    ORACLE("Oracle", "oracle"),

    SQLSERVER("SQL Server", "sqlserver"),

    AZURESQLDB("Azure SQL Database", "azuresqldb"),

    AZURESQLMI("Azure SQL Managed Instance", "asmi"),

    MYSQL("MySQL", "mysql"),

    MARIADB("MariaDB", "mariadb"),

    SYBASE("Sybase", "sybase"),

    DB2("Db2", "db2"),

    UNKNOWN("Unknown", "unknown"),

    ;

    private final String key;
    private final String name;

    /**
     * Arguments arrive as display name then key, the reverse of the field declaration order.
     */
    DatabaseType(String name, String key) {
        this.name = name;
        this.key = key;
    }

    /**
     * Matching ignores case, so "MySQL" yields MYSQL. A null or unmatched key yields UNKNOWN.
     */
    public static DatabaseType fromKey(String key) {
        return Arrays.stream(DatabaseType.values())
                .filter(db -> db.key.equalsIgnoreCase(key))
                .findFirst()
                .orElse(UNKNOWN);
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the key rather than the display name, so fromKey(type.toString()) gives back the
     * same type.
     */
    @Override
    public String toString() {
        return key;
    }
}
