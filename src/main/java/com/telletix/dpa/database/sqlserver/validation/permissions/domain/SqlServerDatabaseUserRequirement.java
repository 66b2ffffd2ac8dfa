/*
 * Lists the databases in which the monitoring login is required to exist as a user. Each constant
 * is annotated with type USER and a constraint that lists ON_PREMISE and GOOGLE deployments.
 */
package com.telletix.dpa.database.sqlserver.validation.permissions.domain;

import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.validation.domain.DatabaseRequirement;
import com.telletix.dpa.database.validation.domain.DatabaseRequirementConstraint;
import com.telletix.dpa.database.validation.domain.MonitorRequirement;
import com.telletix.dpa.database.validation.domain.enums.MonitorRequirementType;

public enum SqlServerDatabaseUserRequirement implements MonitorRequirement {
    /**
     * Both constants carry identical constraints and differ only in name and description.
     */
    @DatabaseRequirement(
            name="master",
            description="Missing user in 'master' database. Required for the 'SQL Server Error Log Alert' and WMI metrics.",
            type=MonitorRequirementType.USER,
            constraints = @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.ON_PREMISE, DeploymentLocationType.GOOGLE})
    )
    MASTER,
    @DatabaseRequirement(
            name="msdb",
            description="Missing user in 'msdb' database. Required for 'SQL Server Long Running Jobs' and 'SQL Server Job Failure' alerts.",
            type=MonitorRequirementType.USER,
            constraints = @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.ON_PREMISE, DeploymentLocationType.GOOGLE})
    )
    MSDB;

    /**
     * Returns the constant name, for example "MSDB", which differs from the lowercase "msdb" given
     * as the annotation's name.
     */
    public String enumName() {
        return this.name();
    }
}
