package com.telletix.dpa.alert.domain;

/**
 * Enum domain type describing return cardinality of alert response (single/multiple).
 */
public enum AlertReturnCardinality {
    /**
     * Single value.
     */
    SINGLE,

    /**
     * Multiple values.
     */
    MULTI
}
