/*
 * Answers permission checks for a SQL Server login, each method running one query through the
 * JdbcTemplate and reducing the result to a boolean or a map. Role and permission functions return
 * 1, 0 or NULL, so those checks read them as lists and count only an explicit 1 as granted. Two
 * statements take text substituted in with StrSubstitutor: a database name in brackets and a
 * member condition chosen by deployment type; every other value is a bound parameter.
 */
package com.telletix.dpa.database.sqlserver.validation.permissions.dao;

import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.sqlserver.validation.permissions.domain.SqlServerMonitorObjectRequirement;
import com.telletix.dpa.database.validation.domain.enums.MonitorPermission;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.text.StrSubstitutor;
import org.intellij.lang.annotations.Language;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * Reads the permissions of the monitoring login on the monitored SQL Server (the connection made for the validation).
 */
public class SqlServerUserPermissionsValidationDaoImpl extends JdbcDaoSupport
        implements SqlServerUserPermissionsValidationDao {

    private static final Logger LOGGER = LoggerFactory.getLogger(SqlServerUserPermissionsValidationDaoImpl.class);

    @Language("SQL")
    private static final String IS_SERVER_ROLE_MEMBER = "SELECT IS_SRVROLEMEMBER(?, ?)";

    @Language("SQL")
    private static final String IS_EXISTING_DATABASE_USER =
            "SELECT COUNT(*) FROM [${DATABASE}].sys.database_principals WHERE sid = SUSER_SID(?)";

    @Language("SQL")
    private static final String IS_DATABASE_ROLE_MEMBER =
            "SELECT COUNT(*) FROM sys.database_role_members drm " +
            "JOIN sys.database_principals r ON drm.role_principal_id = r.principal_id " +
            "JOIN sys.database_principals m ON drm.member_principal_id = m.principal_id " +
            "WHERE r.name = ? AND ${MEMBER}";

    /** logins map to database users by SID; Azure databases hold contained users, matched by name */
    private static final String MEMBER_BY_LOGIN = "m.sid = SUSER_SID(?)";
    private static final String MEMBER_BY_NAME = "m.name = ?";

    @Language("SQL")
    private static final String LOGIN_PERMISSIONS =
            "SELECT perm.permission_name, perm.state_desc FROM sys.server_permissions perm " +
            "JOIN sys.server_principals sp ON perm.grantee_principal_id = sp.principal_id " +
            "WHERE sp.name = ?";

    @Language("SQL")
    private static final String HAS_OBJECT_PERMISSION = "SELECT HAS_PERMS_BY_NAME(?, 'OBJECT', ?)";

    @Override
    public boolean isSysadmin(String username) {
        LOGGER.trace("isSysadmin(username = [{}])", username);
        return isServerRoleMember(username, "sysadmin");
    }

    @Override
    public boolean isExistingDatabaseUser(String username, String databaseName) {
        LOGGER.trace("isExistingDatabaseUser(username = [{}], databaseName = [{}])", username, databaseName);
        // the database name comes from the requirements, never from the user; brackets are doubled all the same
        String sql = StrSubstitutor.replace(IS_EXISTING_DATABASE_USER,
                Map.of("DATABASE", databaseName.replace("]", "]]")));
        // After substitution a database named a]b reads [a]]b].sys.database_principals. The
        // username is the one bound parameter, matched through SUSER_SID, so a login with no user
        // in that database counts 0.
        Integer count = getJdbcTemplate().queryForObject(sql, Integer.class, username);
        return count != null && count > 0;
    }

    @Override
    public boolean isDatabaseRoleMember(String username, String roleName,
                                        DeploymentLocationType deploymentLocationType) {
        LOGGER.trace("isDatabaseRoleMember(username = [{}], roleName = [{}], deploymentLocationType = [{}])",
                username, roleName, deploymentLocationType);
        // Azure deployments match the member by name, all others by the login's SID. Either
        // fragment has one placeholder, bound to username after roleName, which fills r.name.
        String sql = StrSubstitutor.replace(IS_DATABASE_ROLE_MEMBER, Map.of("MEMBER",
                deploymentLocationType == DeploymentLocationType.AZURE ? MEMBER_BY_NAME : MEMBER_BY_LOGIN));
        Integer count = getJdbcTemplate().queryForObject(sql, Integer.class, roleName, username);
        return count != null && count > 0;
    }

    @Override
    public boolean isServerRoleMember(String username, String roleName) {
        LOGGER.trace("isServerRoleMember(username = [{}], roleName = [{}])", username, roleName);
        // IS_SRVROLEMEMBER gives 1 for a member, 0 otherwise and NULL for an unknown role or login
        List<Integer> member = getJdbcTemplate().queryForList(IS_SERVER_ROLE_MEMBER, Integer.class, roleName, username);
        // A NULL result arrives as a null element, which Integer 1 does not equal, so an unknown
        // role or login reads as not a member.
        return !member.isEmpty() && Integer.valueOf(1).equals(member.get(0));
    }

    @Override
    public Map<String, String> getLoginPermissions(String username) {
        LOGGER.trace("getLoginPermissions(username = [{}])", username);
        Map<String, String> permissions = new HashMap<>();
        getJdbcTemplate().query(LOGIN_PERMISSIONS, rs -> {
            // Each row maps a permission name to its state such as GRANT or DENY; when a name
            // appears on several rows, the row read last wins.
            permissions.put(rs.getString("permission_name"), rs.getString("state_desc"));
        }, username);
        // An unknown login or one with no server permissions gives an empty map, never null.
        return permissions;
    }

    @Override
    public boolean isObjectRequirementFulfilled(SqlServerMonitorObjectRequirement requirement) {
        LOGGER.trace("isObjectRequirementFulfilled(requirement = [{}])", requirement.getName());
        // A requirement without a permission is checked for SELECT; otherwise the enum name is
        // passed as the permission, e.g. EXECUTE.
        String permission = requirement.getPermission().map(MonitorPermission::name).orElse("SELECT");
        // HAS_PERMS_BY_NAME gives NULL when the object does not exist
        List<Integer> granted = getJdbcTemplate().queryForList(HAS_OBJECT_PERMISSION, Integer.class,
                qualifiedName(requirement), permission);
        // Only an explicit 1 counts, so a missing object (NULL) or a permission not held (0)
        // leaves the requirement unfulfilled.
        return !granted.isEmpty() && Integer.valueOf(1).equals(granted.get(0));
    }

    /**
     * @return the object name of the requirement qualified with its database: "msdb..sysjobs" stays,
     *     "xp_readerrorlog" becomes "master..xp_readerrorlog", "sys.sp_OACreate" becomes "master.sys.sp_OACreate"
     */
    private static String qualifiedName(SqlServerMonitorObjectRequirement requirement) {
        String name = requirement.getName();
        String database = requirement.getDatabase();
        // The dot after the database name keeps a name such as msdbx.t from matching database
        // msdb.
        if (name.startsWith(database + ".")) {
            return name;
        }
        // Two dots leave the schema empty so SQL Server uses the default schema; a name that
        // already has a dot is taken as schema-qualified and gets a single dot.
        return database + (name.contains(".") ? "." : "..") + name;
    }
}
