package com.telletix.dpa.database.validation.domain.enums;

/**
 * Kind of object or right a monitoring user requirement is about.
 */
public enum MonitorRequirementType {
    /**
     * Used as the EnumMap key of the missing-requirement maps in ValidationContext.
     */
    NONE,
    CONSTRAINT,
    DATABASE_ROLE,
    FUNCTION,
    PACKAGE,
    PARAMETER,
    PERMISSION,
    PRIVILEGE,
    ROLE,
    STORED_PROCEDURE,
    TABLE,
    USER,
    VIEW
}
