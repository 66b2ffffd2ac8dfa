/*
 * Holds the single rule on which user may be entered for monitoring: the user must not be SYS. The
 * rule exists only as a mandatory CONSTRAINT-type annotation on one constant, and nothing in this
 * enum checks a user name.
 */
package com.telletix.dpa.database.oracle.validation.permissions.domain;

import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.validation.domain.DatabaseRequirement;
import com.telletix.dpa.database.validation.domain.DatabaseRequirementConstraint;
import com.telletix.dpa.database.validation.domain.MonitorRequirement;
import com.telletix.dpa.database.validation.domain.enums.MonitorRequirementType;

public enum OracleUserConstraintsRequirement implements MonitorRequirement {

    @DatabaseRequirement(
            name = "SHOULD NOT BE SYS",
            description = "The SYS user cannot be entered. Select a different user.",
            mandatory = true,
            type = MonitorRequirementType.CONSTRAINT,
            constraints = @DatabaseRequirementConstraint(
                    deployment = {DeploymentLocationType.ON_PREMISE, DeploymentLocationType.AMAZON}
            )
    )
    SHOULD_NOT_BE_SYS;

    /**
     * Returns "SHOULD_NOT_BE_SYS", the underscored constant name, and not the spaced annotation
     * name.
     */
    public String enumName() {
        return name();
    }
}
