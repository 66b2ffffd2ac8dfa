package com.telletix.dpa.plugin.platformconnect;

import com.telletix.dpa.plugin.platformconnect.domain.PlatformConnectEnvironment;

import java.util.Locale;

/**
 * Builds the platform URLs of a data center (cloud provider id, e.g. {@code na-01}) in an environment.
 */
public final class PlatformConnectUrlUtils {

    private static final String DEVELOPMENT_DOMAIN = "dev-ssp.telletix.com";
    private static final String STAGE_DOMAIN = "st-ssp.telletix.com";
    private static final String PRODUCTION_DOMAIN = "cloud.telletix.com";
    private static final String GLOBAL_ACCESS_CLUSTER_PREFIX = "https://my.";

    private PlatformConnectUrlUtils() {
    }

    /**
     * @param cloudProvider cloud provider id (data center).
     * @param environment   Platform Connect environment.
     * @return the URL of the platform's web access for the data center, e.g. {@code https://my.na-01.cloud.telletix.com}.
     */
    public static String getSWOGlobalAccessClusterUrl(String cloudProvider, PlatformConnectEnvironment environment) {
        return GLOBAL_ACCESS_CLUSTER_PREFIX + getSWOBaseUrl(cloudProvider, environment);
    }

    /**
     * @param cloudProvider cloud provider id (data center).
     * @param environment   Platform Connect environment.
     * @return the base URL (host) of the data center handed to the UAMS agent, e.g. {@code na-01.cloud.telletix.com}.
     */
    public static String getSWOBaseUrl(String cloudProvider, PlatformConnectEnvironment environment) {
        // cloudProvider must not be null. Trimming and lowercasing with Locale.ROOT make the host
        // independent of the default locale. For example, " NA-01 " in STAGE gives
        // na-01.st-ssp.telletix.com.
        return cloudProvider.trim().toLowerCase(Locale.ROOT) + "." + getDomain(environment);
    }

    /**
     * A null environment maps to the production domain, the same as any value other than
     * DEVELOPMENT and STAGE.
     */
    private static String getDomain(PlatformConnectEnvironment environment) {
        if (environment == null) {
            return PRODUCTION_DOMAIN;
        }
        switch (environment) {
            case DEVELOPMENT:
                return DEVELOPMENT_DOMAIN;
            case STAGE:
                return STAGE_DOMAIN;
            default:
                return PRODUCTION_DOMAIN;
        }
    }
}
