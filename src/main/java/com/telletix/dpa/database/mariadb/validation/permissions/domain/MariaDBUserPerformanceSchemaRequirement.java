/*
 * Declares the performance_schema privileges the monitoring user needs, one enum constant per
 * privilege, with each requirement's details kept in its DatabaseRequirement annotation. Both
 * entries are mandatory PRIVILEGE requirements on performance_schema.*. The SELECT entry's
 * constraint lists two deployment location types and the UPDATE entry's lists one. enumName
 * exposes the constant name to MonitorRequirement callers.
 */
package com.telletix.dpa.database.mariadb.validation.permissions.domain;

import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.validation.domain.DatabaseRequirement;
import com.telletix.dpa.database.validation.domain.DatabaseRequirementConstraint;
import com.telletix.dpa.database.validation.domain.MonitorRequirement;
import com.telletix.dpa.database.validation.domain.enums.MonitorPermission;
import com.telletix.dpa.database.validation.domain.enums.MonitorRequirementType;

/**
 * This enum contains the needed permissions that we use for mariadb database user for performance schema table.
 */
public enum MariaDBUserPerformanceSchemaRequirement implements MonitorRequirement {

    /**
     * Its description is the message text used when the SELECT grant is missing.
     */
    @DatabaseRequirement(
            name = "performance_schema.*", description = "Missing mandatory privilege SELECT on performance_schema.*. Performance Schema collection will not work.",
            mandatory = true, type = MonitorRequirementType.PRIVILEGE, permission = MonitorPermission.SELECT, constraints = @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.GOOGLE, DeploymentLocationType.AZURE}))
    GRANT_SELECT_ON_PERFORMANCE_SCHEMA,

    /**
     * Only this entry asks for UPDATE, with a narrower deployment constraint than SELECT.
     */
    @DatabaseRequirement(name = "performance_schema.*", description = "Missing mandatory privilege UPDATE on performance_schema.*. Performance Schema collection will not work.",
            mandatory = true, type = MonitorRequirementType.PRIVILEGE, permission = MonitorPermission.UPDATE, constraints = @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.GOOGLE}))
    GRANT_UPDATE_ON_PERFORMANCE_SCHEMA;

    @Override
    public String enumName() {
        return name();
    }
}
