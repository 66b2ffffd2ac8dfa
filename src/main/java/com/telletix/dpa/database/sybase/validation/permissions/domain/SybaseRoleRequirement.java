/*
 * Lists the server roles the monitoring login is checked for, with all rule details held in each
 * constant's DatabaseRequirement annotation and enumName returning the constant name.
 */
package com.telletix.dpa.database.sybase.validation.permissions.domain;

import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.validation.domain.DatabaseRequirement;
import com.telletix.dpa.database.validation.domain.DatabaseRequirementConstraint;
import com.telletix.dpa.database.validation.domain.MonitorRequirement;
import com.telletix.dpa.database.validation.domain.enums.MonitorRequirementType;

public enum SybaseRoleRequirement implements MonitorRequirement {

    /**
     * The only mandatory role; it has no version bound.
     */
    @DatabaseRequirement(name = "mon_role", description = "Missing mandatory role 'mon_role'. This prevents DPA from monitoring.", mandatory = true,
            type = MonitorRequirementType.ROLE, constraints = @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.ON_PREMISE}))
    MON_ROLE(),
    /**
     * Applies only up to version 15.7 by its constraint; the kill-session and any-database needs
     * are also carried by separate permissions with minimumVersion 15.7 in
     * SybaseUserPermissionRequirement.
     */
    @DatabaseRequirement(name = "sa_role", description = "Missing optional role 'sa_role'. Required to kill sessions, long procedure name polling" +
            " and for 'Database Freespace' and 'Transaction Log Freespace' alerts to access any database.", type = MonitorRequirementType.ROLE,
            constraints = @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.ON_PREMISE}, maximumVersion = "15.7"))
    SA_ROLE();

    public String enumName() {
        return name();
    }
}
