/*
 * Declares the global privileges on *.* that the monitoring database user needs, each described by
 * a DatabaseRequirement annotation on its enum constant. Of the five entries, SELECT and PROCESS
 * set mandatory to true, while INSERT, UPDATE and DELETE leave it out and describe themselves as
 * optional. Every entry is a PRIVILEGE requirement whose constraint lists the same two deployment
 * location types. enumName returns the constant name for callers of MonitorRequirement.
 */
package com.telletix.dpa.database.mariadb.validation.permissions.domain;

import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.validation.domain.DatabaseRequirement;
import com.telletix.dpa.database.validation.domain.DatabaseRequirementConstraint;
import com.telletix.dpa.database.validation.domain.MonitorRequirement;
import com.telletix.dpa.database.validation.domain.enums.MonitorPermission;
import com.telletix.dpa.database.validation.domain.enums.MonitorRequirementType;

/**
 * This enum contains the needed permissions that we use for database user
 */
public enum MariaDBUserPrivilegeRequirement implements MonitorRequirement {

    /**
     * Mandatory: its description ties SELECT to plan collection for SELECT statements.
     */
    @DatabaseRequirement(name = "*.*", description = "Missing mandatory privilege SELECT on *.*. DPA plan collection will not work for SELECT statements.",
            mandatory = true, type = MonitorRequirementType.PRIVILEGE, permission = MonitorPermission.SELECT, constraints = @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.GOOGLE, DeploymentLocationType.AZURE}))
    GRANT_GLOBAL_SELECT,

    /**
     * Mandatory: its description ties PROCESS to the performance schema processlist table.
     */
    @DatabaseRequirement(name = "*.*", description = "Missing mandatory privilege PROCESS on *.*. It is required for Performance Schema processlist table.",
            mandatory = true, type = MonitorRequirementType.PRIVILEGE, permission = MonitorPermission.PROCESS, constraints = @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.GOOGLE, DeploymentLocationType.AZURE}))
    GRANT_GLOBAL_PROCESS,

    /**
     * The annotation omits mandatory, so this entry takes the annotation's default; its
     * description marks it optional.
     */
    @DatabaseRequirement(name = "*.*", description = "Missing optional privilege INSERT on *.*. DPA plan collection will not work for INSERT statements.",
            type = MonitorRequirementType.PRIVILEGE, permission = MonitorPermission.INSERT, constraints = @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.GOOGLE, DeploymentLocationType.AZURE}))
    GRANT_GLOBAL_INSERT,

    /**
     * Same shape as INSERT but for UPDATE statements.
     */
    @DatabaseRequirement(name = "*.*", description = "Missing optional privilege UPDATE on *.*. DPA plan collection will not work for UPDATE statements.",
            type = MonitorRequirementType.PRIVILEGE, permission = MonitorPermission.UPDATE, constraints = @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.GOOGLE, DeploymentLocationType.AZURE}))
    GRANT_GLOBAL_UPDATE,

    /**
     * Same shape as INSERT but for DELETE statements.
     */
    @DatabaseRequirement(name = "*.*", description = "Missing optional privilege DELETE on *.*. DPA plan collection will not work for DELETE statements.",
            type = MonitorRequirementType.PRIVILEGE, permission = MonitorPermission.DELETE, constraints = @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.GOOGLE, DeploymentLocationType.AZURE}))
    GRANT_GLOBAL_DELETE;

    @Override
    public String enumName() {
        return name();
    }
}
