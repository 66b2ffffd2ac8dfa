/*
 * Lists the SQL Server releases this module knows, each holding its major version number, which
 * getVersionNumbers returns to the Version contract.
 */
package com.telletix.dpa.database.sqlserver;

import com.telletix.dpa.core.domain.Version;

public enum SqlServerVersion implements Version {

    _2019(15),
    _2017(14),
    _2016(13),
    _2014(12),
    _2012(11),
    _2008(10),
    ;

    public static final String V2014 = "12";

    private final int[] versionNumbers;

    SqlServerVersion(int... versionNumbers) {
        this.versionNumbers = versionNumbers;
    }

    @Override
    public int[] getVersionNumbers() {
        return versionNumbers;
    }
}
