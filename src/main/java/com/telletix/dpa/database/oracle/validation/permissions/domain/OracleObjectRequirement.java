/*
 * Lists the X$ objects that must exist as a view, synonym or table in the monitoring user's
 * schema, which is separate from the SELECT checks in OracleObjectPrivilegeRequirement. Each
 * constant is described only by a @DatabaseRequirement annotation of type VIEW with no permission
 * attribute. Unlike the privilege enum, it holds no schema field and has no entries for the V_$
 * views. fromName resolves a constant from its getName value.
 */
package com.telletix.dpa.database.oracle.validation.permissions.domain;

import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.validation.domain.DatabaseRequirement;
import com.telletix.dpa.database.validation.domain.DatabaseRequirementConstraint;
import com.telletix.dpa.database.validation.domain.MonitorRequirement;
import com.telletix.dpa.database.validation.domain.enums.MonitorRequirementType;

import java.util.Arrays;

public enum OracleObjectRequirement implements MonitorRequirement {

    /* x$ tables/views */
    @DatabaseRequirement(
            name = "X$KSUSE",
            description = "Missing mandatory 'X$KSUSE' view/synonym/table in monitoring user schema. "
                    + "Required for wait time polling.",
            mandatory = true,
            type = MonitorRequirementType.VIEW,
            constraints = @DatabaseRequirementConstraint(
                    deployment = {DeploymentLocationType.ON_PREMISE, DeploymentLocationType.AMAZON}
            )
    )
    KSUSE,


    /**
     * This entry is optional, like every entry except KSUSE, which is the only one with mandatory
     * = true.
     */
    @DatabaseRequirement(
            name = "X$KGLNA1",
            description = "Missing optional 'X$KGLNA1' view/synonym/table in monitoring user schema. Required for SQL "
                    + "text polling.",
            type = MonitorRequirementType.VIEW,
            constraints = @DatabaseRequirementConstraint(
                    deployment = {DeploymentLocationType.ON_PREMISE, DeploymentLocationType.AMAZON}
            )
    )
    KGLNA1,

    /**
     * This entry is limited to on-premise deployments, whereas the matching privilege entry also
     * covers AMAZON.
     */
    @DatabaseRequirement(
            name = "X$KCCCF",
            description = "Missing optional 'X$KCCCF' view/synonym/table in monitoring user schema. Required to poll "
                    + "database files.",
            type = MonitorRequirementType.VIEW,
            constraints = @DatabaseRequirementConstraint(
                    deployment = {DeploymentLocationType.ON_PREMISE}
            )



    )
    KCCCF,


    @DatabaseRequirement(
            name = "X$KGLCURSOR",
            description = "Missing optional 'X$KGLCURSOR' view/synonym/table in monitoring user schema. Required for "
                    + "query statistics polling.",
            type = MonitorRequirementType.VIEW,
            constraints = @DatabaseRequirementConstraint(
                    deployment = {DeploymentLocationType.ON_PREMISE, DeploymentLocationType.AMAZON}
            )
    )
    KGLCURSOR,


    @DatabaseRequirement(
            name = "X$KCFIO",
            description = "Missing optional 'X$KCFIO' view/synonym/table in monitoring user schema. Required for I/O "
                    + "data polling.",
            type = MonitorRequirementType.VIEW,
            constraints = @DatabaseRequirementConstraint(
                    deployment = {DeploymentLocationType.ON_PREMISE, DeploymentLocationType.AMAZON}
            )
    )
    KCFIO,

    @DatabaseRequirement(
            name = "X$KCFTIO",
            description = "Missing optional 'X$KCFTIO' view/synonym/table in monitoring user schema. Required for I/O "
                    + "data polling.",
            type = MonitorRequirementType.VIEW,
            constraints = @DatabaseRequirementConstraint(
                    deployment = {DeploymentLocationType.ON_PREMISE, DeploymentLocationType.AMAZON}
            )
    )
    KCFTIO,

    /**
     * This entry is also limited to on-premise deployments, and it shares minimumVersion "11" with
     * its privilege counterpart.
     */
    @DatabaseRequirement(
            name = "X$DBGALERTEXT",
            description = "Missing optional 'X$DBGALERTEXT' view/synonym/table in monitoring user schema. Required for "
                    + "the Oracle Alert Log Entries alert.",
            type = MonitorRequirementType.VIEW,
            constraints = @DatabaseRequirementConstraint(
                    deployment = {DeploymentLocationType.ON_PREMISE},
                    minimumVersion = "11"
            )
    )
    DBGALERTEXT;

    /**
     * Returns the Java constant name, such as "KCFIO", and not the "X$"-prefixed annotation name.
     */
    public String enumName() {
        return name();
    }

    /**
     * Searches the constants in declaration order by comparing getName() with the argument. It
     * returns null when no constant matches, so a caller must handle null.
     */
    public static OracleObjectRequirement fromName(String name) {
        return Arrays.stream(OracleObjectRequirement.values())
                .filter(dbObject -> dbObject.getName().equals(name))
                .findFirst()
                .orElse(null);
    }
}
