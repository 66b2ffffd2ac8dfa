/*
 * Counts each action per flow in one repository row per pair, bumping that row's counter or adding
 * the row when it is absent.
 */
package com.telletix.dpa.statistics;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * Keeps the usage counters in the repository table CON_DPA_STATISTICS(ACTION, FLOW, COUNTER).
 */
public class DpaStatisticsServiceImpl extends JdbcDaoSupport implements DpaStatisticsService {

    private static final String INCREMENT =
            "UPDATE CON_DPA_STATISTICS SET COUNTER = COUNTER + 1 WHERE ACTION = ? AND FLOW = ?";
    private static final String INSERT = "INSERT INTO CON_DPA_STATISTICS (ACTION, FLOW, COUNTER) VALUES (?, ?, 1)";

    @Override
    public void incrementDpaStatistics(final String action, final String flow) {
        // Zero updated rows means the pair has no row yet, so the insert starts its counter at 1.
        if (getJdbcTemplate().update(INCREMENT, action, flow) == 0) {
            getJdbcTemplate().update(INSERT, action, flow);
        }
    }
}
