package com.telletix.dpa.database.postgres.validation.permissions;

import com.telletix.dpa.database.postgres.validation.permissions.domain.PostgreSqlObjectRequirement;

import java.util.Set;

/**
 * Checks of what the monitored PostgreSQL login may see. Methods without a user name argument
 * check the current user of the connection. The InCloud variants take the name of the provider's
 * superuser, so rows belonging to that account are not counted as hidden from the current user.
 * getUserRoles and isSuperUser take an explicit user name, which need not be the connected one.
 */
public interface PostgreSqlUserPermissionsValidationDao {

    /**
     * Gets monitoring views the current user doesn't have accessible.
     *
     * @param monitoringViews The monitoring views to check the permissions against.
     * @return Monitoring views the current user cannot access.
     */
    Set<PostgreSqlObjectRequirement> getInaccessibleMonitoringViews(final Set<PostgreSqlObjectRequirement> monitoringViews);

    /**
     * Gets the roles for the specified user.
     *
     * @param userName The specified user.
     * @return All roles of the specified user.
     */
    Set<String> getUserRoles(final String userName);

    /**
     * Checks whether given user is superuser.
     *
     * @param userName the specified user.
     * @return Whether the specified user is superuser.
     */
    boolean isSuperUser(final String userName);

    /**
     * Checks whether current user has sufficient privileges to access pg_stat_activity view to read all queries currently running on the server.
     *
     * @return Whether current user has sufficient privileges to access pg_stat_activity view.
     */
    boolean hasPgStatActivitySufficientPrivileges();

    /**
     * Checks whether current user has sufficient privileges to access pg_stat_activity view to read all queries currently running on the server,
     * for cloud environment, ignoring the local sessions of the cloud superuser.
     *
     * @param cloudSuperuser name of superuser defined by cloud provider
     * @return Whether current user has sufficient privileges to access pg_stat_activity view.
     */
    boolean hasPgStatActivitySufficientPrivilegesInCloud(final String cloudSuperuser);

    /**
     * Checks whether current user has sufficient privileges to access pg_stat_statements view to read all SQL texts and query statistics data.
     *
     * @return Whether current user has sufficient privileges to access pg_stat_statements view.
     */
    boolean hasPgStatStatementsSufficientPrivileges();

    /**
     * Checks whether current user has sufficient privileges to access pg_stat_statements view to read all SQL texts and query statistics data,
     * for cloud environment, ignoring the statements of the cloud superuser.
     *
     * @param cloudSuperuser name of superuser defined by cloud provider
     * @return Whether current user has sufficient privileges to access pg_stat_statements view.
     */
    boolean hasPgStatStatementsSufficientPrivilegesInCloud(final String cloudSuperuser);
}
