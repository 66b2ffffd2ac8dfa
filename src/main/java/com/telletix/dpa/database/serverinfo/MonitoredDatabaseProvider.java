/*
 * Lists monitored database ids visible to the user and looks up details by id.
 */
package com.telletix.dpa.database.serverinfo;

import java.util.List;

public interface MonitoredDatabaseProvider {

    List<Integer> getMonitoredDatabaseIdsVisibleForUser();

    MonitoredDatabaseDetails getDatabase(int databaseId);
}
