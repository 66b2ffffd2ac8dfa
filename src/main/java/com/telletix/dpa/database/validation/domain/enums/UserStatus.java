package com.telletix.dpa.database.validation.domain.enums;

/**
 * Status of the validation of the monitoring user of a database.
 * The names match the constants of {@code MonitoringUserStatusRule}, which turns a status into an error.
 */
public enum UserStatus {
    /**
     * Renaming a constant breaks its match with MonitoringUserStatusRule.
     */
    VALID,
    MISSING_MANDATORY_MONITOR_REQUIREMENTS,
    MISSING_OPTIONAL_MONITOR_REQUIREMENTS,
    INVALID_REPO_MON_USER_MATCH,
    INVALID_SA_USER
}
