/*
 * Lists the X$ tables and V_$ views on which the monitoring user needs SELECT, with one enum
 * constant per object. Each constant carries a @DatabaseRequirement annotation holding the object
 * name, the message shown when it is missing, whether it is mandatory, the deployments it applies
 * to and, for one entry, a minimum version. Each constant also stores the schema that owns the
 * object: the literal token "[MON_USER]" for the X$ entries and "SYS" for the two V_$ entries.
 * fromName resolves a constant through its getName value rather than its Java constant name.
 */
package com.telletix.dpa.database.oracle.validation.permissions.domain;

import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.validation.domain.DatabaseRequirement;
import com.telletix.dpa.database.validation.domain.DatabaseRequirementConstraint;
import com.telletix.dpa.database.validation.domain.MonitorRequirement;
import com.telletix.dpa.database.validation.domain.enums.MonitorPermission;
import com.telletix.dpa.database.validation.domain.enums.MonitorRequirementType;

import java.util.Arrays;

/**
 * The repeated description fragments and deployment lists would otherwise trip PMD's
 * duplicate-literal rule.
 */
@SuppressWarnings("PMD.AvoidDuplicateLiterals")
public enum OracleObjectPrivilegeRequirement implements MonitorRequirement {

    /**
     * v$ views and x$ tables
     **/
    @DatabaseRequirement(
            name = "X$KSUSE",
            description = "Missing mandatory privilege on '[MON_USER].X$KSUSE' table. Required for wait time polling.",
            mandatory = true,
            type = MonitorRequirementType.TABLE,
            permission = MonitorPermission.SELECT,
            constraints = @DatabaseRequirementConstraint(
                    deployment = {DeploymentLocationType.ON_PREMISE, DeploymentLocationType.AMAZON}
            )
    )
    KSUSE("[MON_USER]"),


    /**
     * Optional entries leave out the mandatory attribute, and of the constants here only KSUSE
     * sets it to true.
     */
    @DatabaseRequirement(
            name = "X$KGLNA1",
            description = "Missing optional privilege on '[MON_USER].X$KGLNA1' table. Required for SQL text polling.",
            type = MonitorRequirementType.TABLE,
            permission = MonitorPermission.SELECT,
            constraints = @DatabaseRequirementConstraint(
                    deployment = {DeploymentLocationType.ON_PREMISE, DeploymentLocationType.AMAZON}
            )
    )
    KGLNA1("[MON_USER]"),

    /**
     * Here KCCCF covers both on-premise and AMAZON deployments, whereas the matching existence
     * check in OracleObjectRequirement is limited to on-premise deployments.
     */
    @DatabaseRequirement(
            name = "X$KCCCF",
            description = "Missing optional privilege on '[MON_USER].X$KCCCF' table. Required to poll database files.",
            type = MonitorRequirementType.TABLE,
            permission = MonitorPermission.SELECT,
            constraints = @DatabaseRequirementConstraint(
                    deployment = {DeploymentLocationType.ON_PREMISE, DeploymentLocationType.AMAZON}
            )



    )
    KCCCF("[MON_USER]"),


    @DatabaseRequirement(
            name = "X$KGLCURSOR",
            description = "Missing optional privilege on '[MON_USER].X$KGLCURSOR' table. Required for query statistics polling.",
            type = MonitorRequirementType.TABLE,
            permission = MonitorPermission.SELECT,
            constraints = @DatabaseRequirementConstraint(
                    deployment = {DeploymentLocationType.ON_PREMISE, DeploymentLocationType.AMAZON}
            )
    )
    KGLCURSOR("[MON_USER]"),


    /**
     * KCFIO and KCFTIO give the same purpose, I/O data polling, but each is still listed as its
     * own object.
     */
    @DatabaseRequirement(
            name = "X$KCFIO",
            description = "Missing optional privilege on '[MON_USER].X$KCFIO' table. Required for I/O data polling.",
            type = MonitorRequirementType.TABLE,
            permission = MonitorPermission.SELECT,
            constraints = @DatabaseRequirementConstraint(
                    deployment = {DeploymentLocationType.ON_PREMISE, DeploymentLocationType.AMAZON}
            )
    )
    KCFIO("[MON_USER]"),

    @DatabaseRequirement(
            name = "X$KCFTIO",
            description = "Missing optional privilege on '[MON_USER].X$KCFTIO' table. Required for I/O data polling.",
            type = MonitorRequirementType.TABLE,
            permission = MonitorPermission.SELECT,
            constraints = @DatabaseRequirementConstraint(
                    deployment = {DeploymentLocationType.ON_PREMISE, DeploymentLocationType.AMAZON}
            )
    )
    KCFTIO("[MON_USER]"),

    /**
     * This is the only entry here with minimumVersion, which is set to "11", and the other entries
     * set none of their own.
     */
    @DatabaseRequirement(
            name = "X$DBGALERTEXT",
            description = "Missing optional privilege on '[MON_USER].X$DBGALERTEXT' table. Required for the Oracle Alert Log Entries alert.",
            type = MonitorRequirementType.TABLE,
            permission = MonitorPermission.SELECT,
            constraints = @DatabaseRequirementConstraint(
                    deployment = {DeploymentLocationType.ON_PREMISE, DeploymentLocationType.AMAZON},
                    minimumVersion = "11"
            )
    )
    DBGALERTEXT("[MON_USER]"),

    /**
     * The V_$ entries use the schema "SYS", a concrete owner, unlike the "[MON_USER]" token used
     * by the X$ entries above.
     */
    @DatabaseRequirement(
            name = "V_$PARAMETER",
            description = "Missing optional privilege on 'SYS.V_$PARAMETER' table. Required for CPU Count metric.",
            type = MonitorRequirementType.TABLE,
            permission = MonitorPermission.SELECT,
            constraints = @DatabaseRequirementConstraint(
                    deployment = {DeploymentLocationType.ON_PREMISE, DeploymentLocationType.AMAZON}
            )
    )
    PARAMETER("SYS"),


    @DatabaseRequirement(
            name = "V_$INSTANCE",
            description = "Missing optional privilege on 'SYS.V_$INSTANCE' table. Required for reading Oracle "
                    + "metadata (hostname, instance name, edition).",
            type = MonitorRequirementType.TABLE,
            permission = MonitorPermission.SELECT,
            constraints = @DatabaseRequirementConstraint(
                    deployment = {DeploymentLocationType.ON_PREMISE, DeploymentLocationType.AMAZON}
            )
    )
    INSTANCE("SYS");

    /**
     * Owner of the object, fixed per constant; the "[MON_USER]" token is stored exactly as
     * written, and nothing in this enum replaces it.
     */
    private final String schema;

    OracleObjectPrivilegeRequirement(String schema) {
        this.schema = schema;
    }

    /**
     * Returns the Java constant name, such as "KSUSE", which differs from the annotation name
     * "X$KSUSE".
     */
    public String enumName() {
        return name();
    }

    public String getSchema() {
        return schema;
    }

    /**
     * Compares the argument with each constant's getName() in declaration order and returns the
     * first equal one. It returns null when nothing matches, so callers must check the result.
     */
    public static OracleObjectPrivilegeRequirement fromName(String name) {
        return Arrays.stream(OracleObjectPrivilegeRequirement.values())
                .filter(dbObject -> dbObject.getName().equals(name))
                .findFirst()
                .orElse(null);
    }
}
