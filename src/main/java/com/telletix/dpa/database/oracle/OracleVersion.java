/*
 * Defines Oracle versions 11, 12 and 18, each holding one number in an array that
 * getVersionNumbers returns without copying.
 */
package com.telletix.dpa.database.oracle;

import com.telletix.dpa.core.domain.Version;

public enum OracleVersion implements Version {
    _11(11), _12(12), _18(18);

    private final int[] versionNumbers;

    OracleVersion(int ... versionNumbers) {
        this.versionNumbers = versionNumbers;
    }

    @Override
    public int[] getVersionNumbers() {
        return versionNumbers;
    }
}
