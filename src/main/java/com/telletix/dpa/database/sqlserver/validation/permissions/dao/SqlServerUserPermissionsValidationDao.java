/*
 * Declares the checks that SQL Server permission validation runs against the target server:
 * sysadmin, database-user, database-role and server-role membership, a login's permissions as a
 * string map, and whether an object requirement holds.
 */
package com.telletix.dpa.database.sqlserver.validation.permissions.dao;

import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.sqlserver.validation.permissions.domain.SqlServerMonitorObjectRequirement;

import java.util.Map;

/**
 * Interface for fetching permissions on target sqlServer database.
 */
public interface SqlServerUserPermissionsValidationDao {
    boolean isSysadmin(String username);

    boolean isExistingDatabaseUser(String username, String databaseName);

    boolean isDatabaseRoleMember(String username, String roleName, DeploymentLocationType deploymentLocationType);

    boolean isServerRoleMember(String username, String roleName);

    Map<String, String> getLoginPermissions(String userName);

    /**
     * Both the object and the OLE Automation requirement enums can be passed here, and each names
     * its own database through getDatabase.
     */
    boolean isObjectRequirementFulfilled(SqlServerMonitorObjectRequirement requirement);
}
