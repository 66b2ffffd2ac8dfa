/*
 * Holds user-level rules rather than grants. Its one constant, of type CONSTRAINT, flags the SA
 * login as one not to monitor with, and lists only ON_PREMISE deployments.
 */
package com.telletix.dpa.database.sqlserver.validation.permissions.domain;

import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.validation.domain.DatabaseRequirement;
import com.telletix.dpa.database.validation.domain.DatabaseRequirementConstraint;
import com.telletix.dpa.database.validation.domain.MonitorRequirement;
import com.telletix.dpa.database.validation.domain.enums.MonitorRequirementType;

/**
 * This class contains sqlserver properties validation-relevant constraints for the user
 */

public enum SqlServerUserConstraintsRequirement implements MonitorRequirement {
    /**
     * No permission is set here, unlike the PERMISSION and object requirements.
     */
    @DatabaseRequirement(
            name = "SHOULD NOT BE SA",
            description = "The SA user should not be used. Select a different user.",
            type = MonitorRequirementType.CONSTRAINT,
            constraints = {
                    @DatabaseRequirementConstraint(deployment = DeploymentLocationType.ON_PREMISE)
            }
    )
    SHOULD_NOT_BE_SA;

    /**
     * Returns "SHOULD_NOT_BE_SA", which differs from the annotation's spaced name.
     */
    public String enumName() {
        return this.name();
    }
}
