package com.telletix.dpa.plugin.platformconnect.domain;

import java.util.Locale;

/**
 * Environment of the platform that DPA connects to.
 */
public enum PlatformConnectEnvironment {
    DEVELOPMENT,
    STAGE,
    PRODUCTION;

    /**
     * @param env name of the environment ({@code development}/{@code dev}, {@code stage}/{@code stg}/{@code staging},
     *            anything else is production).
     * @return the environment, {@link #PRODUCTION} by default.
     */
    public static PlatformConnectEnvironment fromString(String env) {
        // Null selects PRODUCTION, the same as any unrecognised name.
        if (env == null) {
            return PRODUCTION;
        }
        // Matching is trimmed and locale-independent, so " STG " gives STAGE. A misspelt name such
        // as "stging" selects PRODUCTION without any error.
        switch (env.trim().toLowerCase(Locale.ROOT)) {
            case "development":
            case "dev":
                return DEVELOPMENT;
            case "stage":
            case "stg":
            case "staging":
                return STAGE;
            default:
                return PRODUCTION;
        }
    }
}
