package com.telletix.dpa.alert.domain;

/**
 * Enum domain type describing various states of alert responses.
 */
public enum AlertStatus {

    /**
     * Unknown.
     */
    UNKNOWN,

    /**
     * Normal.
     */
    NORMAL,

    /**
     * Inactive.
     */
    INACTIVE,

    /**
     * Information.
     */
    INFO,

    /**
     * Low.
     */
    LOW,

    /**
     * Medium.
     */
    MEDIUM,

    /**
     * High.
     */
    HIGH,

    /**
     * Broken.
     */
    BROKEN,

    /**
     * Not run.
     */
    NOTRUN,

    /**
     * Stale.
     */
    STALE
}
