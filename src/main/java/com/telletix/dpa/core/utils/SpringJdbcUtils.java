/*
 * Runs a query that returns a single number and converts it to a primitive, turning a NULL result
 * into zero.
 */
package com.telletix.dpa.core.utils;

import org.springframework.jdbc.core.JdbcTemplate;

/** Single number queries; a NULL result counts as 0. */
public final class SpringJdbcUtils {

    private SpringJdbcUtils() {}

    public static int queryForInt(final JdbcTemplate jdbcTemplate, final String sql, final Object... args) {
        final Number number = jdbcTemplate.queryForObject(sql, Integer.class, args);
        // queryForObject gives null when the single value is SQL NULL; that becomes 0 instead of
        // failing on unboxing.
        return number != null ? number.intValue() : 0;
    }

    public static long queryForLong(final JdbcTemplate jdbcTemplate, final String sql, final Object... args) {
        final Number number = jdbcTemplate.queryForObject(sql, Long.class, args);
        return number != null ? number.longValue() : 0L;
    }
}
