/*
 * Holds a single rule that forbids monitoring with the sa login, described entirely by its
 * DatabaseRequirement annotation; enumName returns the constant name.
 */
package com.telletix.dpa.database.sybase.validation.permissions.domain;

import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.validation.domain.DatabaseRequirement;
import com.telletix.dpa.database.validation.domain.DatabaseRequirementConstraint;
import com.telletix.dpa.database.validation.domain.MonitorRequirement;
import com.telletix.dpa.database.validation.domain.enums.MonitorRequirementType;

public enum SybaseUserConstraintsRequirement implements MonitorRequirement {

    /**
     * A mandatory CONSTRAINT-type requirement limited to on-premise deployments, with no version
     * bound.
     */
    @DatabaseRequirement(name = "NON_SA_USER", description = "The 'sa' user cannot be used for monitoring.", mandatory = true,
            type = MonitorRequirementType.CONSTRAINT, constraints = @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.ON_PREMISE}))
    NON_SA_USER();

    public String enumName() {
        return name();
    }
}
