package com.telletix.dpa.plugin.platformconnect.uams;

/**
 * Actions run on the UAMS client by script.
 */
public enum UAMSClientState {
    /**
     * Each value selects its own install, uninstall or update script for each OS.
     */
    INSTALL,
    UNINSTALL,
    UPDATE
}
