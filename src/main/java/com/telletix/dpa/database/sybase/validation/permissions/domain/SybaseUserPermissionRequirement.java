/*
 * Lists the object and server permissions the monitoring login is checked for. Each constant
 * carries its rule in the DatabaseRequirement annotation (table or permission name, message,
 * mandatory flag, permission kind, deployment and version limits). It also carries an action
 * string, held in a field and returned by getAction. Table entries use the action Select, and
 * server-wide entries use the permission's own title.
 */
package com.telletix.dpa.database.sybase.validation.permissions.domain;

import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.validation.domain.DatabaseRequirement;
import com.telletix.dpa.database.validation.domain.DatabaseRequirementConstraint;
import com.telletix.dpa.database.validation.domain.MonitorRequirement;
import com.telletix.dpa.database.validation.domain.enums.MonitorPermission;
import com.telletix.dpa.database.validation.domain.enums.MonitorRequirementType;

public enum SybaseUserPermissionRequirement implements MonitorRequirement {

    /**
     * Mandatory table grant: TABLE type with SELECT permission, on-premise only, with no version
     * bound. The annotation name holds the table name in mixed case, unlike the constant name.
     */
    @DatabaseRequirement(name = "monProcess", description = "Missing mandatory permission 'select' on 'monProcess' table. Required for DPA monitoring.", mandatory = true,
            type = MonitorRequirementType.TABLE, permission = MonitorPermission.SELECT, constraints = @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.ON_PREMISE}))
    MON_PROCESS("Select"),
    /**
     * Also mandatory, with the same shape as MON_PROCESS.
     */
    @DatabaseRequirement(name = "monProcessSQLText", description = "Missing mandatory permission 'select' on 'monProcessSQLText' table. Required for DPA monitoring.", mandatory = true,
            type = MonitorRequirementType.TABLE, permission = MonitorPermission.SELECT, constraints = @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.ON_PREMISE}))
    MON_PROCESS_SQL_TEXT("Select"),
    /**
     * The last mandatory table; the constants after it omit mandatory and take the annotation
     * default.
     */
    @DatabaseRequirement(name = "monProcessLookup", description = "Missing mandatory permission 'select' on 'monProcessLookup' table. Required for DPA monitoring.", mandatory = true,
            type = MonitorRequirementType.TABLE, permission = MonitorPermission.SELECT, constraints = @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.ON_PREMISE}))
    MON_PROCESS_LOOKUP("Select"),
    /**
     * First optional table grant; like all table entries, its action is Select with a capital S
     * and the rest lowercase.
     */
    @DatabaseRequirement(name = "monProcessProcedures", description = "Missing optional permission 'select' on 'monProcessProcedures' table. Required for quick poll and real time sessions.",
            type = MonitorRequirementType.TABLE, permission = MonitorPermission.SELECT, constraints = @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.ON_PREMISE}))
    MON_PROCESS_PROCEDURES("Select"),
    /**
     * Optional, with the same TABLE and SELECT shape; the annotation name identifies the table,
     * while the constant name is only its upper-case form.
     */
    @DatabaseRequirement(name = "monWaitEventInfo", description = "Missing optional permission 'select' on 'monWaitEventInfo' table. Required for real time sessions and 'Active sessions' metric.",
            type = MonitorRequirementType.TABLE, permission = MonitorPermission.SELECT, constraints = @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.ON_PREMISE}))
    MON_WAIT_EVENT_INFO("Select"),
    /**
     * Like every table entry, limited to on-premise deployments with no minimum or maximum
     * version.
     */
    @DatabaseRequirement(name = "monEngine", description = "Missing optional permission 'select' on 'monEngine' table. Required for 'CPU utilization by database' metric.",
            type = MonitorRequirementType.TABLE, permission = MonitorPermission.SELECT, constraints = @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.ON_PREMISE}))
    MON_ENGINE("Select"),
    @DatabaseRequirement(name = "monDataCache", description = "Missing optional permission 'select' on 'monDataCache' table. Required for 'Buffer cache hit ratio' metric.",
            type = MonitorRequirementType.TABLE, permission = MonitorPermission.SELECT, constraints = @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.ON_PREMISE}))
    MON_DATA_CACHE("Select"),
    @DatabaseRequirement(name = "monProcedureCache", description = "Missing optional permission 'select' on 'monProcedureCache' table. Required for 'Procedure cache hit ratio' metric.",
            type = MonitorRequirementType.TABLE, permission = MonitorPermission.SELECT, constraints = @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.ON_PREMISE}))
    MON_PROCEDURE_CACHE("Select"),
    @DatabaseRequirement(name = "monDeviceIO", description = "Missing optional permission 'select' on 'monDeviceIO' table. Required for physical and disk metrics.",
            type = MonitorRequirementType.TABLE, permission = MonitorPermission.SELECT, constraints = @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.ON_PREMISE}))
    MON_DEVICE_IO("Select"),
    @DatabaseRequirement(name = "monNetworkIO", description = "Missing optional permission 'select' on 'monNetworkIO' table." +
            " Required for 'Network bytes sent' and 'Network bytes received' metrics.", type = MonitorRequirementType.TABLE,
            permission = MonitorPermission.SELECT, constraints = @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.ON_PREMISE}))
    MON_NETWORK_IO("Select"),
    @DatabaseRequirement(name = "monSysStatement", description = "Missing optional permission 'select' on 'monSysStatement' table. Required for Stats poll.",
            type = MonitorRequirementType.TABLE, permission = MonitorPermission.SELECT, constraints = @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.ON_PREMISE}))
    MON_SYS_STATEMENT("Select"),
    /**
     * The last two table entries name system tables in lowercase, still with SELECT permission and
     * the Select action.
     */
    @DatabaseRequirement(name = "sysprocesses", description = "Missing optional permission 'select' on 'sysprocesses' table. " +
            "Required for real time sessions and 'Distinct machines total' metric.",
            type = MonitorRequirementType.TABLE, permission = MonitorPermission.SELECT, constraints = @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.ON_PREMISE}))
    SYS_PROCESSES("Select"),
    @DatabaseRequirement(name = "sysconfigures", description = "Missing optional permission 'select' on 'sysconfigures' table. Required for 'CPU count' metric.",
            type = MonitorRequirementType.TABLE, permission = MonitorPermission.SELECT, constraints = @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.ON_PREMISE}))
    SYS_CONFIGURES("Select"),

    /**
     * A server-wide grant rather than a table: type PERMISSION, with an empty annotation name
     * because no object is involved. Its minimumVersion of 15.7 makes it apply only from that
     * version, the same version where the sa_role check in SybaseRoleRequirement reaches its
     * maximumVersion.
     */
    @DatabaseRequirement(name = "", description = "Missing optional permission 'kill any process'. Required to kill sessions.",
            type = MonitorRequirementType.PERMISSION, permission = MonitorPermission.KILL_ANY_PROCESS,
            constraints = @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.ON_PREMISE}, minimumVersion = "15.7"))
    KILL_ANY_PROCESS("Kill Any Process"),
    /**
     * Same shape as KILL_ANY_PROCESS: no object name, version 15.7 or later, and the action is the
     * permission title with each word capitalised.
     */
    @DatabaseRequirement(name = "", description = "Missing optional permission 'use any database'." +
            " Required for long procedure name polling and 'Database Freespace' and 'Transaction Log Freespace' alerts to access any database.",
            type = MonitorRequirementType.PERMISSION, permission = MonitorPermission.USE_ANY_DATABASE,
            constraints = @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.ON_PREMISE}, minimumVersion = "15.7"))
    USE_ANY_DATABASE("Use Any Database");

    /**
     * Set once per constant; each value is a literal, either Select or a permission title, and
     * getAction returns it unchanged.
     */
    private final String action;

    SybaseUserPermissionRequirement(String action) {
        this.action = action;
    }

    /**
     * Returns the constant name, e.g. MON_PROCESS_SQL_TEXT, which differs from the table name
     * monProcessSQLText in the annotation.
     */
    public String enumName() {
        return name();
    }

    /**
     * No case folding happens here, so any comparison with stored action text sees Select exactly
     * as written.
     */
    public String getAction() {
        return action;
    }
}
