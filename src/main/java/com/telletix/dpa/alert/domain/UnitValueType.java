package com.telletix.dpa.alert.domain;

/**
 * Enum domain type describing the origin of the unit value
 */
public enum UnitValueType {
    /**
     * Value is a string.
     */
    STRING,

    /**
     * Value is linked to alert parameter.
     */
    USER_PARAMETER
}
