package com.telletix.dpa.database.sqlserver.validation.permissions.dao;

import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.sqlserver.validation.permissions.domain.SqlServerMonitorObjectRequirement;

import java.util.Map;

/**
 * Interface for fetching permissions on target sqlServer database.
 */
public interface SqlServerUserPermissionsValidationDao {
    boolean isSysadmin(String username);

    boolean isExistingDatabaseUser(String masterDb, String username);

    boolean isDatabaseRoleMember(String database, String roleName, DeploymentLocationType deploymentLocationType);

    boolean isServerRoleMember(String roleName, String userName);

    Map<String, String> getLoginPermissions(String userName);

    boolean isObjectRequirementFulfilled(SqlServerMonitorObjectRequirement requirement);
}
