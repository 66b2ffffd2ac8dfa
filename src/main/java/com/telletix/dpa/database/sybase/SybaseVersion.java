package com.telletix.dpa.database.sybase;

import com.telletix.dpa.core.domain.Version;

/**
 * Enumeration representing the version numbers of Sybase products.
 */
public enum SybaseVersion implements Version {

    // Java doesn't allow identifiers to start with digit, but when naming enum constant, underscore is prefix
    _15_5(15, 5),
    _15_7(15, 7),
    _16(16);

    /**
     * Holds the major part and, where given, the minor part. _16 has only one element, so callers
     * must not assume a minor number exists.
     */
    private final int[] versionNumbers;

    SybaseVersion(final int... versionNumbers) {
        this.versionNumbers = versionNumbers;
    }

    /**
     * Returns the version numbers of the Sybase product that the enum constant represents.
     *
     * @return The version numbers of the Sybase product that the enum constant represents.
     */
    public int[] getVersionNumbers() {
        return versionNumbers;
    }
}
