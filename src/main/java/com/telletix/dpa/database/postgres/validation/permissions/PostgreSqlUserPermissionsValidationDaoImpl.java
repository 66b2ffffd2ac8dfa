package com.telletix.dpa.database.postgres.validation.permissions;

import com.telletix.dpa.database.postgres.validation.permissions.domain.PostgreSqlObjectRequirement;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.intellij.lang.annotations.Language;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * A PostgreSql repository for gathering user permissions information.
 */
public class PostgreSqlUserPermissionsValidationDaoImpl extends JdbcDaoSupport implements PostgreSqlUserPermissionsValidationDao {
    private static final Logger LOGGER = LoggerFactory.getLogger(PostgreSqlUserPermissionsValidationDaoImpl.class);

    /**
     * The EXISTS guard makes an unknown user name return FALSE rather than no row, which
     * queryForObject would reject. The same name is bound to both placeholders.
     */
    @Language("SQL")
    private static final String USER_ROLE_SUPERUSER = " SELECT CASE WHEN EXISTS (SELECT usesuper " +
            "FROM pg_catalog.pg_user " +
            "WHERE usename = ?) " +
            "THEN (SELECT usesuper " +
            "FROM pg_catalog.pg_user " +
            "WHERE usename = ?) " +
            "ELSE FALSE " +
            "END";

    /**
     * Walks pg_auth_members upwards from the user's own role. The result holds the user's role
     * name plus every role reached directly or through other roles. An unknown name gives no rows.
     */
    @Language("SQL")
    private static final String USER_ROLES =
            "WITH RECURSIVE cte AS (" +
                    " SELECT oid FROM pg_catalog.pg_roles WHERE rolname = ?" +
                    " UNION ALL " +
                    "SELECT m.roleid FROM cte JOIN pg_catalog.pg_auth_members m ON m.member = cte.oid" +
                    ") SELECT r.rolname FROM cte INNER JOIN pg_catalog.pg_roles r on r.oid = cte.oid";

    /**
     * Only a prefix: the view name and the closing parenthesis are appended per call, because a
     * relation name cannot be a bind parameter. The selected value is ignored; only whether the
     * statement fails matters.
     */
    @Language("SQL")
    private static final String MONITORING_VIEWS = "SELECT EXISTS(SELECT 1 FROM ";

    /**
     * Rows the current user may not read show '<insufficient privilege>' as their query text. TRUE
     * means no such row exists, which also holds when the view is empty.
     */
    @Language("SQL")
    private static final String PG_STAT_STATEMENTS_SUFFICIENT_PRIVILEGES = "SELECT NOT EXISTS(SELECT 1 FROM pg_stat_statements where query='<insufficient privilege>')";

    /**
     * As above, but hidden rows owned by the named superuser are not counted.
     */
    @Language("SQL")
    private static final String PG_STAT_STATEMENTS_SUFFICIENT_PRIVILEGES_IN_CLOUD = "SELECT NOT EXISTS(SELECT 1 FROM pg_stat_statements WHERE query='<insufficient privilege>'" +
            "   AND userid != (SELECT usesysid FROM pg_catalog.pg_user WHERE usename = ?))";

    @Language("SQL")
    private static final String PG_STAT_ACTIVITY_SUFFICIENT_PRIVILEGES = "SELECT NOT EXISTS(SELECT 1 FROM pg_catalog.pg_stat_activity where query='<insufficient privilege>')";


    /**
     * Rows with a null database name are left out. Sessions of the named user with neither a
     * client address nor a client port are also left out.
     */
    @Language("SQL")
    private static final String PG_STAT_ACTIVITY_SUFFICIENT_PRIVILEGES_IN_CLOUD = "SELECT NOT EXISTS(SELECT 1 FROM pg_catalog.pg_stat_activity" +
            "    WHERE datname IS NOT NULL" +
            "     AND query='<insufficient privilege>'" +
            "      AND NOT(usename = ? AND client_addr IS NULL AND client_port IS NULL))";
    /**
     * Gets monitoring views the current user doesn't have accessible.
     *
     * @param monitoringViews The monitoring views to check the permissions against.
     * @return Monitoring views the current user cannot access.
     */
    @Override
    public Set<PostgreSqlObjectRequirement> getInaccessibleMonitoringViews(final Set<PostgreSqlObjectRequirement> monitoringViews) {
        LOGGER.trace("getInaccessibleMonitoringViews(monitoringViews = [{}])", monitoringViews);
        final Set<PostgreSqlObjectRequirement> inaccessibleViews = new HashSet<>();

        // A view counts as inaccessible if selecting from it fails
        monitoringViews.forEach(view -> {
            // Every exception is caught, so any failure of the statement marks the view
            // inaccessible and the loop goes on with the next view. An empty input gives an empty
            // set.
            try {
                getJdbcTemplate().queryForObject(MONITORING_VIEWS + view.getName() + ")", Boolean.class);
            } catch (Exception ex) {
                LOGGER.error("Failed to access monitoring view {}", view.getName(), ex);
                inaccessibleViews.add(view);
            }
        });
        return inaccessibleViews;
    }

    /**
     * Checks whether current user has sufficient privileges to access pg_stat_statements view to read all SQL texts and query statistics data.
     *
     * @return Whether current user has sufficient privileges to access pg_stat_statements view.
     */
    @Override
    public boolean hasPgStatStatementsSufficientPrivileges() {
        LOGGER.trace("hasPgStatStatementsSufficientPrivileges()");
        // NOT EXISTS always yields exactly one non-null row, so the Boolean is never null when
        // unboxed.
        return getJdbcTemplate().queryForObject(PG_STAT_STATEMENTS_SUFFICIENT_PRIVILEGES, Boolean.class);
    }

    /**
     * Checks whether current user has sufficient privileges to access pg_stat_statements view to read all SQL texts and query statistics data,
     * for cloud environment, ignoring the statements of the cloud superuser.
     *
     * @param cloudSuperuser name of superuser defined by cloud provider
     * @return Whether current user has sufficient privileges to access pg_stat_statements view.
     */
    @Override
    public boolean hasPgStatStatementsSufficientPrivilegesInCloud(final String cloudSuperuser) {
        LOGGER.trace("hasPgStatStatementsSufficientPrivilegesInCloud(cloudSuperuser = [{}])", cloudSuperuser);
        return getJdbcTemplate().queryForObject(PG_STAT_STATEMENTS_SUFFICIENT_PRIVILEGES_IN_CLOUD, Boolean.class, cloudSuperuser);
    }

    /**
     * Checks whether current user has sufficient privileges to access pg_stat_activity view to read all queries currently running on the server.
     *
     * @return Whether current user has sufficient privileges to access pg_stat_activity view.
     */
    @Override
    public boolean hasPgStatActivitySufficientPrivileges() {
        LOGGER.trace("hasPgStatActivitySufficientPrivileges()");
        return getJdbcTemplate().queryForObject(PG_STAT_ACTIVITY_SUFFICIENT_PRIVILEGES, Boolean.class);
    }

    /**
     * Checks whether current user has sufficient privileges to access pg_stat_activity view to read all queries currently running on the server,
     * for cloud environment, ignoring the local sessions of the cloud superuser.
     *
     * @param cloudSuperuser name of superuser defined by cloud provider
     * @return Whether current user has sufficient privileges to access pg_stat_activity view.
     */
    @Override
    public boolean hasPgStatActivitySufficientPrivilegesInCloud(final String cloudSuperuser) {
        LOGGER.trace("hasPgStatActivitySufficientPrivilegesInCloud(cloudSuperuser = [{}])", cloudSuperuser);
        return getJdbcTemplate().queryForObject(PG_STAT_ACTIVITY_SUFFICIENT_PRIVILEGES_IN_CLOUD, Boolean.class, cloudSuperuser);
    }

    /**
     * Gets the roles for the specified user.
     *
     * @param userName The specified user.
     * @return All roles of the specified user.
     */
    @Override
    public Set<String> getUserRoles(final String userName) {
        LOGGER.trace("getUserRoles(userName = [{}])", userName);
        final List<String> roles = getJdbcTemplate().queryForList(USER_ROLES, String.class, userName);
        // Different membership paths can reach the same role; the set drops the repeated names.
        return new HashSet<>(roles);
    }

    /**
     * Checks whether given user is superuser.
     *
     * @param userName the specified user.
     * @return Whether the specified user is superuser.
     */
    @Override
    public boolean isSuperUser(final String userName) {
        LOGGER.trace("isSuperUser(userName = [{}])", userName);
        return getJdbcTemplate().queryForObject(USER_ROLE_SUPERUSER, Boolean.class, userName, userName);
    }
}
