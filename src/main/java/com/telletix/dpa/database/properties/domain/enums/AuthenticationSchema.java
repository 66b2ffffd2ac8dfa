/*
 * Maps stored authentication schema keys to enum constants and back. toString returns the stored
 * key, such as "WIN_AUTH", not the constant name.
 */
package com.telletix.dpa.database.properties.domain.enums;

import java.util.Arrays;

public enum AuthenticationSchema {
    PASSWORD("PASSWORD"),
    WINDOWS_AUTHENTICATION("WIN_AUTH"),
    SSO("SSO"),
    AD("AD"),
    GSSAPI("GSSAPI"),
    TNS_DESCRIPTOR("TNS_DESC"),
    TNS_NAME("TNS_NAME"),
    UNKNOWN("Unknown");

    private final String dbKey;

    AuthenticationSchema(String dbKey) {
        this.dbKey = dbKey;
    }

    public static AuthenticationSchema fromString(String dbKey) {

        // The key match ignores case, so "win_auth" gives WINDOWS_AUTHENTICATION. Null or
        // unmatched input yields UNKNOWN.
        return Arrays.stream(values()).filter(item -> item.dbKey.equalsIgnoreCase(dbKey)).findFirst().orElse(UNKNOWN);
    }

    @Override
    public String toString() {
        return dbKey;
    }
}
