package com.telletix.dpa.alert.domain;

/**
 * Enum domain type describing if alert is acknowledged or not.
 */
public enum AcknowledgeStatus {
    /**
     * Alert is acknowledged.
     */
    ACKNOWLEDGED,

    /**
     * Alert is not acknowledged.
     */
    UNACKNOWLEDGED
}
