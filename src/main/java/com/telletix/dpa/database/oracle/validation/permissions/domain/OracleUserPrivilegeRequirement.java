/*
 * Lists the system privileges the monitoring user is checked for, with one constant per privilege.
 * Each annotation gives the privilege name, its MonitorPermission, whether it is mandatory and the
 * deployments it applies to. The annotation names use the same spaced form as the PRIVILEGE
 * strings queried in the DAO, such as 'SELECT ANY DICTIONARY'. fromName looks up a constant by
 * that name.
 */
package com.telletix.dpa.database.oracle.validation.permissions.domain;

import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.validation.domain.DatabaseRequirement;
import com.telletix.dpa.database.validation.domain.DatabaseRequirementConstraint;
import com.telletix.dpa.database.validation.domain.MonitorRequirement;
import com.telletix.dpa.database.validation.domain.enums.MonitorPermission;
import com.telletix.dpa.database.validation.domain.enums.MonitorRequirementType;

import java.util.Arrays;

public enum OracleUserPrivilegeRequirement implements MonitorRequirement {

    /**
     * CREATE_SESSION and SELECT_ANY_DICTIONARY are the two mandatory entries, and the other two
     * are optional.
     */
    @DatabaseRequirement(
            name = "CREATE SESSION",
            description = "Missing mandatory privilege 'CREATE SESSION'. Required to create a connection to the "
                    + "database.",
            mandatory = true,
            type = MonitorRequirementType.PRIVILEGE,
            permission = MonitorPermission.CREATE_SESSION,
            constraints = @DatabaseRequirementConstraint(
                    deployment = {DeploymentLocationType.ON_PREMISE, DeploymentLocationType.AMAZON}
            )
    )
    CREATE_SESSION,

    @DatabaseRequirement(
            name = "SELECT ANY DICTIONARY",
            description = "Missing mandatory privilege 'SELECT ANY DICTIONARY'. Required to access views in sys schema "
                    + "for polling.",
            mandatory = true,
            type = MonitorRequirementType.PRIVILEGE,
            permission = MonitorPermission.SELECT_ANY_DICTIONARY,
            constraints = @DatabaseRequirementConstraint(
                    deployment = {DeploymentLocationType.ON_PREMISE, DeploymentLocationType.AMAZON}
            )
    )
    SELECT_ANY_DICTIONARY,

    /**
     * CREATE TABLE and UNLIMITED TABLESPACE name the same dependent features in their
     * descriptions: the Oracle Stale Statistics alert and live plans.
     */
    @DatabaseRequirement(
            name = "CREATE TABLE",
            description = "Missing optional privilege 'CREATE TABLE'. Required for the Oracle Stale Statistics alert and getting live plans.",
            type = MonitorRequirementType.PRIVILEGE,
            permission = MonitorPermission.CREATE_TABLE,
            constraints = @DatabaseRequirementConstraint(
                    deployment = {DeploymentLocationType.ON_PREMISE, DeploymentLocationType.AMAZON}
            )
    )
    CREATE_TABLE,

    @DatabaseRequirement(
            name = "UNLIMITED TABLESPACE",
            description = "Missing optional privilege 'UNLIMITED TABLESPACE'. Required for the Oracle Stale "
                    + "Statistics alert and getting live plans.",
            type = MonitorRequirementType.PRIVILEGE,
            permission = MonitorPermission.UNLIMITED_TABLESPACE,
            constraints = @DatabaseRequirementConstraint(
                    deployment = {DeploymentLocationType.ON_PREMISE, DeploymentLocationType.AMAZON}
            )
    )
    UNLIMITED_TABLESPACE;

    /**
     * Returns the underscored constant name, such as "CREATE_SESSION", and not the spaced
     * annotation name.
     */
    public String enumName() {
        return name();
    }

    /**
     * Scans the constants in declaration order and compares getName() with the argument. It
     * returns null for any privilege not listed here, so a privilege string from
     * getUserPermissions with no matching constant yields null.
     */
    public static OracleUserPrivilegeRequirement fromName(String name) {
        return Arrays.stream(OracleUserPrivilegeRequirement.values())
                .filter(dbObject -> dbObject.getName().equals(name))
                .findFirst()
                .orElse(null);
    }
}
