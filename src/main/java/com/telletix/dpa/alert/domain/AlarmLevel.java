package com.telletix.dpa.alert.domain;

/**
 * Enum domain type describing various alarm levels.
 */
public enum AlarmLevel {
    /**
     * The metric indicates a critical state of the system.
     */
    CRITICAL,

    /**
     * The metric indicates a warning state of the system.
     */
    WARNING,

    /**
     * The metric indicates a normal state of the system.
     */
    NORMAL,

    /**
     * The metric status is NONE
     */
    NONE,

    /**
     * The metric status is FREEWARE
     */
    FREEWARE,

    /**
     * The metric status is UNKNOWN
     */
    UNKNOWN
}
