/*
 * Reads a login's roles and granted permissions by running Sybase system procedures through the
 * JdbcTemplate that JdbcDaoSupport supplies, so a data source must be set before either call. Each
 * method fills the user name into a query template and runs it. Any failure becomes a logged error
 * plus an empty result, so callers can't tell a failed query from a user with nothing granted.
 */
package com.telletix.dpa.database.sybase.validation.permissions.dao;

import com.zaltadex.ignite.common.utils.StringUtils;
import com.telletix.dpa.database.sybase.validation.permissions.domain.SybaseUserPermission;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.text.StrSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class SybaseUserPermissionsValidationDaoImpl extends JdbcDaoSupport implements SybaseUserPermissionsValidationDao {

    private static final Logger LOGGER = LoggerFactory.getLogger(SybaseUserPermissionsValidationDaoImpl.class);

    /**
     * The placeholder sits between single quotes, so the substituted name is passed as a string
     * literal.
     */
    private static final String USER_ROLES = "sp_displayroles '${USERNAME}'";
    private static final String USER_PERMISSIONS = "sp_helprotect '${USERNAME}'";

    @Override
    public List<String> getUserRoles(String user) {
        // Returned as is when anything in the try fails, including a null user, whose replace call
        // throws before any query runs.
        List<String> sybaseRoles = Collections.emptyList();
        try {
            // single quotes are doubled so the user name stays inside the string literal
            String userRolesQuery = StrSubstitutor.replace(USER_ROLES, Map.of("USERNAME", user.replace("'", "''")));
            // Each row must have exactly one column, or Spring throws and the empty list comes
            // back.
            sybaseRoles = getJdbcTemplate().queryForList(userRolesQuery, String.class);
        } catch (Exception ex) {
            LOGGER.error("Failed to get roles for user '{}'.", user, ex);
        }
        return sybaseRoles;
    }

    @Override
    public Set<SybaseUserPermission> getUserPermissions(String user) {
        Set<SybaseUserPermission> sybaseUserPermissions = Collections.emptySet();
        try {
            // single quotes are doubled so the user name stays inside the string literal
            String userRolesQuery = StrSubstitutor.replace(USER_PERMISSIONS, Map.of("USERNAME", user.replace("'", "''")));
            sybaseUserPermissions = getJdbcTemplate().query(userRolesQuery, rs -> {
                Set<SybaseUserPermission> permissions = new HashSet<>();
                while (rs.next()) {
                    String objectName = rs.getString("object");
                    try {
                        // Keeps only the last dot-separated part: dbo.monProcess becomes
                        // monProcess and a.b.c becomes c. The name x. splits to one part because
                        // split drops trailing empty strings, so it stays unchanged.
                        if (!StringUtils.isEmpty(objectName) && objectName.contains(".")) {
                            String[] dotSplitNames = objectName.split("\\.");
                            if (null != dotSplitNames && dotSplitNames.length >= 2 && !StringUtils.isEmpty(dotSplitNames[dotSplitNames.length - 1])) {
                                objectName = dotSplitNames[dotSplitNames.length - 1];
                            }
                        }
                    } catch (Throwable ex) {
                        LOGGER.error("Failed to process dots in the objectnames in opermissions for user '{}'.", user, ex);
                    }
                    // Collected into a HashSet, so rows equal in all four fields collapse to one
                    // entry.
                    permissions.add(new SybaseUserPermission(
                            rs.getString("type"),
                            rs.getString("action"),
                            objectName,
                            rs.getString("column")));
                }
                return permissions;
            });
        } catch (Exception ex) {
            LOGGER.error("Failed to get permissions for user '{}'.", user, ex);
        }
        return sybaseUserPermissions;
    }
}
