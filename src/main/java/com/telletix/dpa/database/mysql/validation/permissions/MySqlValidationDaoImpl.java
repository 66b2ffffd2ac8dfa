/*
 * Implements the MySQL validation checks as SQL run through the JdbcTemplate from JdbcDaoSupport,
 * so a data source must be configured before any call. The performance-schema checks catch
 * DataAccessException and turn it into a boolean, while the privilege checks and
 * getCurrentUserHost let it propagate. Error classification walks the cause chain to the first
 * SQLException and compares its vendor code and SQL state.
 */
package com.telletix.dpa.database.mysql.validation.permissions;

import com.telletix.dpa.core.utils.SpringJdbcUtils;

import java.sql.SQLException;

import org.intellij.lang.annotations.Language;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * MySQL validation implementation.
 *
 */
public class MySqlValidationDaoImpl extends JdbcDaoSupport implements MySqlValidationDao {

    private static final Logger LOGGER = LoggerFactory.getLogger(MySqlValidationDaoImpl.class);

    /**
     * isPerformanceSchemaMalformed probes these tables in this order, and the first failure
     * decides its result.
     */
    private static final String[] PERFORMANCE_SCHEMA_TABLES = {"accounts", "events_statements_current", "events_statements_history_long",
            "events_statements_summary_by_digest", "events_waits_current", "session_connect_attrs", "setup_consumers",
            "setup_instruments", "threads"};
    @Language("SQL")
    private static final String PERFORMANCE_SCHEMA = "select @@global.performance_schema";
    /**
     * The 1=2 condition keeps the count at 0, so only whether the statement runs matters.
     */
    @Language("SQL")
    private static final String PERFORMANCE_SCHEMA_TABLE_FORMAT = "select count(1) from performance_schema.%s where 1=2";
    @Language("SQL")
    private static final String PERFORMANCE_SCHEMA_CONSUMER = "select count(*) from performance_schema.setup_consumers where NAME = ? and UPPER(ENABLED) = 'YES'";

    // privileges
    @Language("SQL")
    private static final String USER_GLOBAL_PRIVILEGE = "select COUNT(*) from INFORMATION_SCHEMA.USER_PRIVILEGES where GRANTEE = ? and PRIVILEGE_TYPE = ?";
    @Language("SQL")
    private static final String USER_PRIVILEGE_FOR_PERFORMANCE_SCHEMA = "select COUNT(*) from INFORMATION_SCHEMA.SCHEMA_PRIVILEGES where TABLE_SCHEMA = 'performance_schema' and GRANTEE = ? " +
            "and PRIVILEGE_TYPE = ?";

    @Language("SQL")
    private static final String GET_CURRENT_USER = "select CURRENT_USER()";

    @Override
    public boolean isPerformanceSchemaDisabled() {
        try {
            // A variable value of 0 means disabled; if the query fails, the method also reports
            // disabled.
            return SpringJdbcUtils.queryForInt(getJdbcTemplate(), PERFORMANCE_SCHEMA) == 0;
        } catch (DataAccessException dae) {
            LOGGER.debug("The MySQL global variable PERFORMANCE_SCHEMA could not be retrieved.");
        }
        return true;
    }

    @Override
    public boolean isPerformanceSchemaAccessDenied() {
        try {
            getJdbcTemplate().execute(String.format(PERFORMANCE_SCHEMA_TABLE_FORMAT, "setup_consumers"));
        } catch (DataAccessException dae) {
            LOGGER.warn("PERFORMANCE_SCHEMA access denied");
            // Any other failure is logged the same way but returns false.
            return isAccessDeniedError(dae);
        }
        return false;
    }

    @Override
    public boolean isPerformanceSchemaMalformed() {
        for (String table : PERFORMANCE_SCHEMA_TABLES) {
            try {
                getJdbcTemplate().execute(String.format(PERFORMANCE_SCHEMA_TABLE_FORMAT, table));
            } catch (DataAccessException dae) {
                LOGGER.warn("PERFORMANCE_SCHEMA is malformed and is not being used for monitoring:  'performance_schema.{}' does not exist.", table);
                // Returns on the first failing table: true only for a missing-table error, false
                // for any other error, and later tables go unchecked.
                return isTableDoesNotExistError(dae);
            }
        }
        return false;
    }

    @Override
    public boolean isConsumerGlobalInstrumentationDisabled() {
        try {
            // Counts setup_consumers rows named global_instrumentation whose ENABLED is YES in any
            // letter case; a count of 0 or a read failure both report disabled.
            return SpringJdbcUtils.queryForInt(getJdbcTemplate(), PERFORMANCE_SCHEMA_CONSUMER, new Object[]{"global_instrumentation"}) == 0;
        } catch (DataAccessException dae) {
            LOGGER.warn("PERFORMANCE_SCHEMA.SETUP_CONSUMERS could not be read.");
        }
        return true;
    }

    @Override
    public boolean isConsumerThreadInstrumentationDisabled() {
        try {
            // Same query as the global check, with thread_instrumentation; read failures again
            // report disabled.
            return SpringJdbcUtils.queryForInt(getJdbcTemplate(), PERFORMANCE_SCHEMA_CONSUMER, new Object[]{"thread_instrumentation"}) == 0;
        } catch (DataAccessException dae) {
            LOGGER.warn("PERFORMANCE_SCHEMA.SETUP_CONSUMERS could not be read.");
        }
        return true;
    }

    @Override
    public boolean hasUserGlobalPrivilege(String user, String hostname, String privilege) {
        String grantee = constructGrantee(user, hostname);
        // True only for a count of exactly one; the grantee takes the quoted form, e.g. user "mon"
        // and host "%" give 'mon'@'%'.
        return SpringJdbcUtils.queryForInt(getJdbcTemplate(), USER_GLOBAL_PRIVILEGE, new Object[]{grantee, privilege}) == 1;
    }

    @Override
    public boolean hasUserPerformanceSchemaPrivilege(String user, String hostname, String privilege) {
        String grantee = constructGrantee(user, hostname);
        // Same grantee form, checked against schema-level grants on performance_schema only.
        return SpringJdbcUtils.queryForInt(getJdbcTemplate(), USER_PRIVILEGE_FOR_PERFORMANCE_SCHEMA, new Object[]{grantee, privilege}) == 1;
    }

    @Override
    public String getCurrentUserHost() {
        String usernameWithHostname = getJdbcTemplate().queryForObject(GET_CURRENT_USER, String.class);
        // CURRENT_USER() returns user@host, e.g. "mon@localhost" yields "localhost"; a null result
        // yields an empty string.
        return usernameWithHostname != null ? usernameWithHostname.split("@")[1] : "";
    }

    private String constructGrantee(String user, String hostname) {
        return "'" + user + "'@'" + hostname + "'";
    }

    private boolean isAccessDeniedError(DataAccessException dae) {
        SQLException sqle = getRootSQLException(dae);
        // Vendor code 1142 and state 42000 must both match; a chain without an SQLException gives
        // false.
        return sqle != null && sqle.getErrorCode() == 1142 && "42000".equals(sqle.getSQLState());
    }

    private boolean isTableDoesNotExistError(DataAccessException dae) {
        SQLException sqle = getRootSQLException(dae);
        // Requires vendor code 1146 together with state 42S02.
        return sqle != null && sqle.getErrorCode() == 1146 && "42S02".equals(sqle.getSQLState());
    }

    private SQLException getRootSQLException(DataAccessException dae) {
        // Stops at the first SQLException in the cause chain, starting with dae itself, and
        // returns null when there is none.
        for (Throwable t = dae; t != null; t = t.getCause()) {
            if (t instanceof SQLException) {
                return (SQLException) t;
            }
        }
        return null;
    }
}
