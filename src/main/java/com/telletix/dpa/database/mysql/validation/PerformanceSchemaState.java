/*
 * Enumerates seven named states for performance schema status and holds no logic.
 */
package com.telletix.dpa.database.mysql.validation;

public enum PerformanceSchemaState {
    ENABLED,
    DISABLED,
    EFFECTIVELY_DISABLED,
    DISALLOWED,
    NO_ACCESS,
    MALFORMED,
    UNSUPPORTED
}
