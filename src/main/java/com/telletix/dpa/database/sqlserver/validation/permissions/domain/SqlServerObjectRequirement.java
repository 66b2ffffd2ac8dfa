/*
 * Enumerates optional SELECT and EXECUTE grants that monitoring alerts rely on: grants on msdb
 * tables, on an msdb function and on extended stored procedures in master. Each constant pairs a
 * @DatabaseRequirement annotation, giving the object's name, type, permission and deployment
 * constraints, with the database the object lives in. That database is passed to the constructor
 * and exposed through getDatabase. None of the annotations sets mandatory. The constraints differ
 * per object in which deployments are listed and in whether a minimumVersion of "12" is given.
 */
package com.telletix.dpa.database.sqlserver.validation.permissions.domain;

import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.validation.domain.DatabaseRequirement;
import com.telletix.dpa.database.validation.domain.DatabaseRequirementConstraint;
import com.telletix.dpa.database.validation.domain.enums.MonitorPermission;
import com.telletix.dpa.database.validation.domain.enums.MonitorRequirementType;

public enum SqlServerObjectRequirement implements SqlServerMonitorObjectRequirement {

    /**
     * The name uses the two-dot form msdb..sysjobs, database then default schema, while the
     * constructor argument repeats the database on its own.
     */
    @DatabaseRequirement(
            name="msdb..sysjobs",
            description="Missing optional privilege 'SELECT' on 'msdb..sysjobs' table. Required for 'SQL Server Long Running Jobs' and 'SQL Server Job Failure' alerts.",
            type= MonitorRequirementType.TABLE,
            permission=MonitorPermission.SELECT,
            constraints = {
                    @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.ON_PREMISE, DeploymentLocationType.GOOGLE}, minimumVersion = "12")
            }
    )
    MSDB_SYSJOBS("msdb"),
    @DatabaseRequirement(
            name="msdb..sysjobhistory",
            description="Missing optional privilege 'SELECT' on 'msdb..sysjobhistory' table. Required for 'SQL Server Long Running Jobs' and 'SQL Server Job Failure' alerts.",
            type= MonitorRequirementType.TABLE,
            permission=MonitorPermission.SELECT,
            constraints = {
                    @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.ON_PREMISE, DeploymentLocationType.GOOGLE}, minimumVersion = "12")
            }
    )
    MSDB_SYSJOBS_HISTORY("msdb"),
    /**
     * Unlike the two job tables above, this constraint lists only ON_PREMISE and drops GOOGLE. The
     * sysjobactivity entry below has the same constraint.
     */
    @DatabaseRequirement(
            name="msdb..syssessions",
            description="Missing optional privilege 'SELECT' on 'msdb..syssessions' table. Required for the 'SQL Server Long Running Jobs' alert.",
            type= MonitorRequirementType.TABLE,
            permission=MonitorPermission.SELECT,
            constraints = {
                    @DatabaseRequirementConstraint(deployment = DeploymentLocationType.ON_PREMISE, minimumVersion = "12")
            }
    )
    MSDB_SYSSESSIONS("msdb"),
    @DatabaseRequirement(
            name="msdb..sysjobactivity",
            description="Missing optional privilege 'SELECT' on 'msdb..sysjobactivity' table. Required for the 'SQL Server Long Running Jobs' alert.",
            type= MonitorRequirementType.TABLE,
            permission=MonitorPermission.SELECT,
            constraints = {
                    @DatabaseRequirementConstraint(deployment = DeploymentLocationType.ON_PREMISE, minimumVersion = "12")
            }
    )
    MSDB_SYSJOBACTIVITY("msdb"),
    /**
     * This is a FUNCTION with EXECUTE permission, and its constraint has no minimumVersion, unlike
     * the msdb tables above it.
     */
    @DatabaseRequirement(
            name="msdb..agent_datetime",
            description="Missing optional privilege 'EXECUTE' on 'msdb..agent_datetime' function. Required for the 'SQL Server Long Running Jobs' alert.",
            type= MonitorRequirementType.FUNCTION,
            permission=MonitorPermission.EXECUTE,
            constraints = {
                    @DatabaseRequirementConstraint(deployment = DeploymentLocationType.ON_PREMISE)
            }
    )
    MSDB_AGENT_DATETIME("msdb"),
    /**
     * The extended procedures carry bare names with no database prefix, so the constructor
     * argument "master" is the only place their database appears.
     */
    @DatabaseRequirement(
            name="xp_enumerrorlogs",
            description="Missing optional privilege 'EXECUTE' on 'xp_enumerrorlogs' stored procedure. Required for the 'SQL Server Error Log Alert'.",
            type= MonitorRequirementType.STORED_PROCEDURE,
            permission=MonitorPermission.EXECUTE,
            constraints = {
                    @DatabaseRequirementConstraint(deployment = DeploymentLocationType.ON_PREMISE)
            }
    )
    XP_ENUMERRORLOGS("master"),
    /**
     * This is the only master procedure whose constraint also lists GOOGLE.
     */
    @DatabaseRequirement(
            name="xp_readerrorlog",
            description="Missing optional privilege 'EXECUTE' on 'xp_readerrorlog' stored procedure. Required for the 'SQL Server Error Log Alert'.",
            type= MonitorRequirementType.STORED_PROCEDURE,
            permission=MonitorPermission.EXECUTE,
            constraints = {
                    @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.ON_PREMISE, DeploymentLocationType.GOOGLE})
            }
    )
    XP_READERRORLOG("master"),
    /**
     * Its description ties it to checking sysadmin role membership rather than to an alert.
     */
    @DatabaseRequirement(
            name="xp_logininfo",
            description="Missing optional privilege 'EXECUTE' on 'xp_logininfo' stored procedure. Required to check sysadmin role membership.",
            type= MonitorRequirementType.STORED_PROCEDURE,
            permission=MonitorPermission.EXECUTE,
            constraints = {
                    @DatabaseRequirementConstraint(deployment = DeploymentLocationType.ON_PREMISE)
            }
    )
    XP_LOGININFO("master");

    /**
     * Holds the database each object lives in, fixed per constant: "msdb" for the job tables and
     * the function, and "master" for the extended procedures.
     */
    private final String database;

    SqlServerObjectRequirement(String database) {
        this.database = database;
    }

    /**
     * Returns the constant name, for example "MSDB_SYSJOBS", not the annotation's "msdb..sysjobs".
     */
    public String enumName() {
        return this.name();
    }

    /**
     * Satisfies SqlServerMonitorObjectRequirement with the value that was passed to the
     * constructor.
     */
    @Override
    public String getDatabase() {
        return database;
    }
}
