package com.telletix.dpa.alert.domain;

/**
 * Domain type describing return type of alert response.
 */
public enum AlertReturnType {

    /**
     * Boolean.
     */
    BOOLEAN,

    /**
     * Numeric.
     */
    NUMERIC,

    /**
     * Status.
     */
    STATUS,

    /**
     * Alarm level.
     */
    ALARM_LEVEL
}
