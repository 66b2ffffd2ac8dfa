/*
 * Security model constants, each carrying a numeric id (read through toInt) and a text
 * description. The description serves both as the toString output and as the key for parsing.
 */
package com.telletix.dpa.database.properties.domain.enums;

import java.io.ObjectStreamException;

public enum SecurityModel {
    UNKNOWN(0, "Unknown"),
    MIXED(1, "MIXED"),
    OPERATING_SYSTEM(2, "OS"),
    DBA(3, "DBA"),
    NON_DBA(4, "NONDBA");

    private final int id;
    private final String description;

    SecurityModel(int id, String description) {
        this.id = id;
        this.description = description;
    }

    public int toInt() {
        return id;
    }

    @Override
    public String toString() {
        return description;
    }

    private Object readResolve() throws ObjectStreamException {
        return this;
    }

    public static SecurityModel fromString(String dbKey) {
        for (SecurityModel securityModel : SecurityModel.values()) {
            // Compares against toString, that is the description, ignoring case, so "nondba" gives
            // NON_DBA; the numeric id plays no part in parsing.
            if (securityModel.toString().equalsIgnoreCase(dbKey)) {
                return securityModel;
            }
        }
        // Null or unmatched input yields UNKNOWN, whose id is 0.
        return UNKNOWN;
    }
}
