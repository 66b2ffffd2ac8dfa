/*
 * Enumerates roles checked for the monitoring login: two of type ROLE and one of type
 * DATABASE_ROLE, none marked mandatory. Each constraint lists the deployments where the role is
 * expected, sometimes with a version bound.
 */
package com.telletix.dpa.database.sqlserver.validation.permissions.domain;

import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.validation.domain.DatabaseRequirement;
import com.telletix.dpa.database.validation.domain.DatabaseRequirementConstraint;
import com.telletix.dpa.database.validation.domain.MonitorRequirement;
import com.telletix.dpa.database.validation.domain.enums.MonitorRequirementType;

/**
 * This class contains sqlServer properties validation-relevant constraints for roles
 */

public enum SqlServerRoleRequirement implements MonitorRequirement {
    /**
     * Its constraint lists only ON_PREMISE, while processadmin lists all three deployments.
     */
    @DatabaseRequirement(
            name="sysadmin",
            description="Missing optional role 'sysadmin'. Required to execute DBCC TRACEON/TRACEOFF to get query plans with zero or near-zero cost, and use the 'SQL Server Log has Many Virtual Logs' and 'Windows Service Not Running - SQL Server' alerts.",
            type= MonitorRequirementType.ROLE,
            constraints = {
                    @DatabaseRequirementConstraint(deployment = DeploymentLocationType.ON_PREMISE),
            }
    )
    SYSADMIN,
    @DatabaseRequirement(
            name="processadmin",
            description="Missing optional role 'processadmin'. Required to kill sessions.",
            type= MonitorRequirementType.ROLE,
            constraints = {
                    @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.ON_PREMISE, DeploymentLocationType.AMAZON, DeploymentLocationType.GOOGLE})
            }
    )
    PROCESS_ADMIN,
    /**
     * Has two constraints: ON_PREMISE bounded by maximumVersion "12", the only maximum among these
     * enums, and GOOGLE with no version bound. AMAZON is not listed.
     */
    @DatabaseRequirement(
            name="db_datareader",
            description="Missing optional role 'db_datareader'. Required for reading data in any table per database.",
            type= MonitorRequirementType.DATABASE_ROLE,
            constraints = {
                    @DatabaseRequirementConstraint(deployment = DeploymentLocationType.ON_PREMISE, maximumVersion = "12"),
                    @DatabaseRequirementConstraint(deployment = DeploymentLocationType.GOOGLE)
            }
    )
    DB_DATAREADER;

    /**
     * Returns, for example, "PROCESS_ADMIN", which differs from the annotation's "processadmin"
     * both in case and by its underscore.
     */
    public String enumName() {
        return this.name();
    }
}
