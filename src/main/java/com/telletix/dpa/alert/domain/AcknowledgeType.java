package com.telletix.dpa.alert.domain;

/**
 * Enum domain type describing acknowledge type.
 */
public enum AcknowledgeType {
    /**
     * Acknowledge.
     */
    ACKNOWLEDGE,

    /**
     * Unacknowledge.
     */
    UNACKNOWLEDGED
}
