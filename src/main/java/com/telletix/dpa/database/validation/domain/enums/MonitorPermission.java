package com.telletix.dpa.database.validation.domain.enums;

/**
 * Permission a monitoring user requirement asks for.
 * MySQL and MariaDB compare {@link #name()} with the PRIVILEGE_TYPE of INFORMATION_SCHEMA.
 */
public enum MonitorPermission {
    /**
     * Renaming a constant changes name(), and so breaks the PRIVILEGE_TYPE comparison for MySQL
     * and MariaDB.
     */
    NONE,
    CREATE_SESSION,
    CREATE_TABLE,
    DELETE,
    EXECUTE,
    GRANT,
    INSERT,
    KILL_ANY_PROCESS,
    PROCESS,
    SELECT,
    SELECT_ANY_DICTIONARY,
    UNLIMITED_TABLESPACE,
    UPDATE,
    USE_ANY_DATABASE
}
