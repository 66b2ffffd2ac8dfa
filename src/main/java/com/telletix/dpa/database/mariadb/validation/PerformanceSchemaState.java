package com.telletix.dpa.database.mariadb.validation;

/**
 * The outcome of the first matching check in getPerformanceSchemaState.
 */
public enum PerformanceSchemaState {
    ENABLED,
    DISABLED,
    EFFECTIVELY_DISABLED, //performance_schema = ON, but consumer instrumentation is disabled
    DISALLOWED,
    NO_ACCESS,
    MALFORMED,
    UNSUPPORTED
}
