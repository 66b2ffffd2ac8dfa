/*
 * Enumerates seven OLE Automation stored procedures on which an optional EXECUTE grant is checked
 * for WMI metrics. Every constant's annotation uses type STORED_PROCEDURE, permission EXECUTE and
 * a single ON_PREMISE constraint, so the constants differ only in name and description. Unlike
 * SqlServerObjectRequirement, this enum stores no database per constant: getDatabase returns
 * "master" for all of them. A procedure added here is therefore reported as living in master.
 */
package com.telletix.dpa.database.sqlserver.validation.permissions.domain;

import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.validation.domain.DatabaseRequirement;
import com.telletix.dpa.database.validation.domain.DatabaseRequirementConstraint;
import com.telletix.dpa.database.validation.domain.enums.MonitorPermission;
import com.telletix.dpa.database.validation.domain.enums.MonitorRequirementType;

/**
 * This class contains sqlServer constraints regarding OLE Automation
 */

public enum SqlServerOleAutomationRequirement implements SqlServerMonitorObjectRequirement {
    /**
     * Names carry the sys schema but no database, which getDatabase supplies instead.
     */
    @DatabaseRequirement(
            name="sys.sp_OACreate",
            description="Missing optional privilege 'EXECUTE' on 'sys.sp_OACreate' stored procedure. Required for SQL Server WMI metrics.",
            type=MonitorRequirementType.STORED_PROCEDURE,
            permission=MonitorPermission.EXECUTE,
            constraints = {
                    @DatabaseRequirementConstraint(deployment = DeploymentLocationType.ON_PREMISE)
            }
    )
    SYS_SP_OACREATE,
    @DatabaseRequirement(
            name="sys.sp_OADestroy",
            description="Missing optional privilege 'EXECUTE' on 'sys.sp_OADestroy' stored procedure. Required for SQL Server WMI metrics.",
            type=MonitorRequirementType.STORED_PROCEDURE,
            permission=MonitorPermission.EXECUTE,
            constraints = {
                    @DatabaseRequirementConstraint(deployment = DeploymentLocationType.ON_PREMISE)
            }
    )
    SYS_SP_OADESTROY,
    @DatabaseRequirement(
            name="sys.sp_OAMethod",
            description="Missing optional privilege 'EXECUTE' on 'sys.sp_OAMethod' stored procedure. Required for SQL Server WMI metrics.",
            type=MonitorRequirementType.STORED_PROCEDURE,
            permission=MonitorPermission.EXECUTE,
            constraints = {
                    @DatabaseRequirementConstraint(deployment = DeploymentLocationType.ON_PREMISE)
            }
    )
    SYS_SP_OAMETHOD,
    /**
     * None of these annotations sets mandatory, which matches the "optional" wording in each
     * description.
     */
    @DatabaseRequirement(
            name="sys.sp_OAStop",
            description="Missing optional privilege 'EXECUTE' on 'sys.sp_OAStop' stored procedure. Required for SQL Server WMI metrics.",
            type=MonitorRequirementType.STORED_PROCEDURE,
            permission=MonitorPermission.EXECUTE,
            constraints = {
                    @DatabaseRequirementConstraint(deployment = DeploymentLocationType.ON_PREMISE)
            }
    )
    SYS_SP_OASTOP,
    @DatabaseRequirement(
            name="sys.sp_OAGetErrorInfo",
            description="Missing optional privilege 'EXECUTE' on 'sys.sp_OAGetErrorInfo' stored procedure. Required for SQL Server WMI metrics.",
            type=MonitorRequirementType.STORED_PROCEDURE,
            permission=MonitorPermission.EXECUTE,
            constraints = {
                    @DatabaseRequirementConstraint(deployment = DeploymentLocationType.ON_PREMISE)
            }
    )
    SYS_SP_OAGETERRORINFO,
    @DatabaseRequirement(
            name="sys.sp_OAGetProperty",
            description="Missing optional privilege 'EXECUTE' on 'sys.sp_OAGetProperty' stored procedure. Required for SQL Server WMI metrics.",
            type=MonitorRequirementType.STORED_PROCEDURE,
            permission=MonitorPermission.EXECUTE,
            constraints = {
                    @DatabaseRequirementConstraint(deployment = DeploymentLocationType.ON_PREMISE)
            }
    )
    SYS_SP_OAGETPROPERTY,
    @DatabaseRequirement(
            name="sys.sp_OASetProperty",
            description="Missing optional privilege 'EXECUTE' on 'sys.sp_OASetProperty' stored procedure. Required for SQL Server WMI metrics.",
            type=MonitorRequirementType.STORED_PROCEDURE,
            permission=MonitorPermission.EXECUTE,
            constraints = {
                    @DatabaseRequirementConstraint(deployment = DeploymentLocationType.ON_PREMISE)
            }
    )
    SYS_SP_OASETPROPERTY;

    /**
     * Returns the constant name, for example "SYS_SP_OACREATE", which is uppercase with
     * underscores and so differs from the annotation's "sys.sp_OACreate".
     */
    public String enumName() {
        return this.name();
    }

    /**
     * The value is hard-coded rather than stored per constant, so every constant, including any
     * added later, answers "master".
     */
    @Override
    public String getDatabase() {
        return "master";
    }
}
