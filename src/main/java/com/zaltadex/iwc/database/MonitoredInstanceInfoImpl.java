package com.zaltadex.iwc.database;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * The monitors as the repository knows them: a database registered in COND (STATUS 'A') is monitored; one being
 * unregistered (STATUS 'U') or not registered is not.
 */
public class MonitoredInstanceInfoImpl extends JdbcDaoSupport implements MonitoredInstanceInfo {

    private static final String COUNT_REGISTERED = "SELECT COUNT(*) FROM COND WHERE ID = ? AND STATUS = 'A'";

    @Override
    public boolean isMonitorRunning(final int databaseId) {
        final Integer count = getJdbcTemplate().queryForObject(COUNT_REGISTERED, Integer.class, databaseId);
        // A null count means not running; any positive count, even above one, means running.
        return count != null && count > 0;
    }
}
