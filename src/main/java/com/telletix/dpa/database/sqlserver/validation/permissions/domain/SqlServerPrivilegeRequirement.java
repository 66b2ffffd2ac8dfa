/*
 * Enumerates the server-level permissions the monitoring login is checked for. Each is a
 * @DatabaseRequirement of type PERMISSION with permission GRANT, and the descriptions accept
 * either GRANT or GRANT_WITH_GRANT_OPTION. VIEW_SERVER_STATE is the only constant marked
 * mandatory; the rest leave mandatory unset. Deployment constraints narrow from all three of
 * ON_PREMISE, AMAZON and GOOGLE for the three VIEW permissions to ON_PREMISE alone for the last
 * two.
 */
package com.telletix.dpa.database.sqlserver.validation.permissions.domain;

import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.validation.domain.DatabaseRequirement;
import com.telletix.dpa.database.validation.domain.DatabaseRequirementConstraint;
import com.telletix.dpa.database.validation.domain.MonitorRequirement;
import com.telletix.dpa.database.validation.domain.enums.MonitorPermission;
import com.telletix.dpa.database.validation.domain.enums.MonitorRequirementType;

/**
 * This class contains sqlServer properties validation-relevant constraints for privileges
 */

public enum SqlServerPrivilegeRequirement implements MonitorRequirement {
    /**
     * The name is the permission as SQL Server spells it, with spaces, while the constant uses
     * underscores.
     */
    @DatabaseRequirement(
            name = "VIEW SERVER STATE",
            description = "Missing mandatory permission 'GRANT or GRANT_WITH_GRANT_OPTION' on 'VIEW SERVER STATE'. Required to access Dynamic Management Views used for polling.",
            mandatory = true,
            type = MonitorRequirementType.PERMISSION,
            permission = MonitorPermission.GRANT,
            constraints = {
                    @DatabaseRequirementConstraint(deployment = { DeploymentLocationType.ON_PREMISE, DeploymentLocationType.AMAZON, DeploymentLocationType.GOOGLE })
            }
    )
    VIEW_SERVER_STATE,
    /**
     * Lists the same three deployments as VIEW_SERVER_STATE but is optional.
     */
    @DatabaseRequirement(
            name="VIEW ANY DATABASE",
            description="Missing optional permission 'GRANT or GRANT_WITH_GRANT_OPTION' on 'VIEW ANY DATABASE'. Required to see any database.",
            type= MonitorRequirementType.PERMISSION,
            permission=MonitorPermission.GRANT,
            constraints = {
                    @DatabaseRequirementConstraint(deployment = { DeploymentLocationType.ON_PREMISE, DeploymentLocationType.AMAZON, DeploymentLocationType.GOOGLE })
            }
    )
    VIEW_ANY_DATABASE,
    @DatabaseRequirement(
            name="VIEW ANY DEFINITION",
            description="Missing optional permission 'GRANT or GRANT_WITH_GRANT_OPTION' on 'VIEW ANY DEFINITION'. Required to view object definitions. Storage I/O data, Availability Group monitoring & Table Tuning Advisor current definitions will not be available.",
            type= MonitorRequirementType.PERMISSION,
            permission=MonitorPermission.GRANT,
            constraints = {
                    @DatabaseRequirementConstraint(deployment = { DeploymentLocationType.ON_PREMISE, DeploymentLocationType.AMAZON, DeploymentLocationType.GOOGLE })
            }
    )
    VIEW_ANY_DEFINITION,
    /**
     * This is the only constant here with a version bound: ON_PREMISE with minimumVersion "12".
     */
    @DatabaseRequirement(
            name="CONNECT ANY DATABASE",
            description="Missing optional permission 'GRANT or GRANT_WITH_GRANT_OPTION' on 'CONNECT ANY DATABASE'. Required to connect to any database. Table Tuning Advisor current definitions will not be available. 'Freespace' alerts will not work.",
            type= MonitorRequirementType.PERMISSION,
            permission=MonitorPermission.GRANT,
            constraints = {
                    @DatabaseRequirementConstraint(deployment = DeploymentLocationType.ON_PREMISE, minimumVersion = "12")
            }
    )
    CONNECT_ANY_DATABASE,
    /**
     * Lists ON_PREMISE only, with no version bound. Its description names deadlock polling as the
     * feature lost without this permission.
     */
    @DatabaseRequirement(
            name = "ALTER ANY EVENT SESSION",
            description = "Missing optional permission 'GRANT or GRANT_WITH_GRANT_OPTION' on 'ALTER ANY EVENT SESSION'. Required to access Extended Event Sessions. Deadlock polling will not work.",
            type = MonitorRequirementType.PERMISSION,
            permission = MonitorPermission.GRANT,
            constraints = {
                    @DatabaseRequirementConstraint(deployment = DeploymentLocationType.ON_PREMISE)
            }
    )
    ALTER_ANY_EVENT_SESSION;

    /**
     * Returns, for example, "VIEW_SERVER_STATE" rather than the annotation's "VIEW SERVER STATE",
     * so the two strings never compare equal.
     */
    public String enumName() {
        return this.name();
    }
}
