package com.telletix.dpa.database.sqlserver.validation.permissions.domain;

import com.telletix.dpa.database.validation.domain.MonitorRequirement;

/**
 * SqlServer Requirements specifically for monitored objects to add database name.
 */
public interface SqlServerMonitorObjectRequirement extends MonitorRequirement {

    /**
     * Database that holds the object, such as "msdb" or "master".
     */
    String getDatabase();
}
