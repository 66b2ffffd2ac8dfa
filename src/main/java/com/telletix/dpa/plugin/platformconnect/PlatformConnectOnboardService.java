package com.telletix.dpa.plugin.platformconnect;

/**
 * Onboarding state and settings of Platform Connect.
 */
public interface PlatformConnectOnboardService {

    /**
     * @return {@code true} when DPA is onboarded to the platform.
     */
    boolean isPCOnboard();

    /**
     * @return the SWO base URL of the configured data center in the current environment.
     */
    String getSWOBaseUrl();

    /**
     * @param isWindows {@code true} for Windows and {@code false} for Linux.
     * @return the URL of the UAMS binary for the operating system in the current environment.
     */
    String getUAMSBinaryUrlForOS(boolean isWindows);

    /**
     * @return the Cloud Connect base URL in the current environment, {@code null} when not defined.
     */
    String getCloudConnectBaseUrl();
}
