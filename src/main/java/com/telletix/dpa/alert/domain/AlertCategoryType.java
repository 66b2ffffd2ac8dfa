package com.telletix.dpa.alert.domain;

/**
 * Enum domain type describing category type of alert response.
 */
public enum AlertCategoryType {
    /**
     * Wait.
     */
    WAIT,

    /**
     * DBA.
     */
    DBA,

    /**
     * Custom.
     */
    CUSTOM,

    /**
     * Resource.
     */
    RESOURCE
}
