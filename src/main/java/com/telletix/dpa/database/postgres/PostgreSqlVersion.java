/*
 * Lists the PostgreSQL releases the code recognises, newest first, each holding its version
 * numbers as an int array returned through Version.
 */
package com.telletix.dpa.database.postgres;

import com.telletix.dpa.core.domain.Version;

/**
 * Known Versions of PostgreSql
 */
public enum PostgreSqlVersion implements Version {
    _14(14),
    _13(13),
    _12(12),
    _11(11),
    _10(10),
    _9_6(9, 6);

    private final int[] versionNumbers;

    PostgreSqlVersion(int... versionNumbers) {
        this.versionNumbers = versionNumbers;
    }

    @Override
    public int[] getVersionNumbers() {
        return versionNumbers;
    }
}
