package com.zaltadex.iwc.database;

/** State of the monitors of the monitored database instances. */
public interface MonitoredInstanceInfo {

    /** @return whether the monitor of the database {@code databaseId} is running */
    boolean isMonitorRunning(int databaseId);
}
