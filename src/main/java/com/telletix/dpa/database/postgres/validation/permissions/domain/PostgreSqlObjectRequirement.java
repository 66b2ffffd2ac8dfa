/*
 * Lists the PostgreSQL views and catalogs a monitored user must be able to read. Each constant
 * carries its rules in a @DatabaseRequirement annotation: the object name, the message shown when
 * access is missing, whether the requirement is mandatory, the type VIEW and the SELECT
 * permission. Every constant's constraint names all four deployment locations and sets no version
 * bound. The permissions DAO takes a set of these constants in getInaccessibleMonitoringViews and
 * runs SELECT EXISTS(SELECT 1 FROM <getName()>) for each one, adding the constant to its result
 * when that query throws.
 */
package com.telletix.dpa.database.postgres.validation.permissions.domain;

import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.validation.domain.DatabaseRequirement;
import com.telletix.dpa.database.validation.domain.DatabaseRequirementConstraint;
import com.telletix.dpa.database.validation.domain.MonitorRequirement;
import com.telletix.dpa.database.validation.domain.enums.MonitorPermission;
import com.telletix.dpa.database.validation.domain.enums.MonitorRequirementType;

/**
 * An enumeration of PostgreSql objects required to be accessible by a monitored user.
 */
public enum PostgreSqlObjectRequirement implements MonitorRequirement {
    /**
     * This is the only mandatory object; the other constants leave mandatory unset. The
     * schema-qualified name makes the probe read the catalog view even if the search path holds
     * another relation called pg_stat_activity.
     */
    @DatabaseRequirement(name = "pg_catalog.pg_stat_activity",
            description = "Missing mandatory privilege 'SELECT' on 'pg_stat_activity' view. The view is essential for querying wait time data.",
            mandatory = true,
            type = MonitorRequirementType.VIEW,
            permission = MonitorPermission.SELECT,
            constraints = @DatabaseRequirementConstraint(deployment = {
                    DeploymentLocationType.ON_PREMISE,
                    DeploymentLocationType.AMAZON,
                    DeploymentLocationType.AZURE,
                    DeploymentLocationType.GOOGLE
            })
    )
    PG_STAT_ACTIVITY,

    /**
     * This is the only name without a pg_catalog prefix, because pg_stat_statements is provided by
     * an extension and resolves through the search path. The DAO's privilege checks on this view
     * also query it unqualified.
     */
    @DatabaseRequirement(name = "pg_stat_statements",
            description = "Missing optional privilege 'SELECT' on 'pg_stat_statements' view. The view is essential for querying execution statistics data.",
            type = MonitorRequirementType.VIEW,
            permission = MonitorPermission.SELECT,
            constraints = @DatabaseRequirementConstraint(deployment = {
                    DeploymentLocationType.ON_PREMISE,
                    DeploymentLocationType.AMAZON,
                    DeploymentLocationType.AZURE,
                    DeploymentLocationType.GOOGLE
            })
    )
    PG_STAT_STATEMENTS,

    /**
     * This is an optional SELECT requirement on the lock view. Its description names only the
     * missing privilege, with no reason text like the first two constants have.
     */
    @DatabaseRequirement(name = "pg_catalog.pg_locks",
            description = "Missing optional privilege 'SELECT' on 'pg_locks' view.",
            type = MonitorRequirementType.VIEW,
            permission = MonitorPermission.SELECT,
            constraints = @DatabaseRequirementConstraint(deployment = {
                    DeploymentLocationType.ON_PREMISE,
                    DeploymentLocationType.AMAZON,
                    DeploymentLocationType.AZURE,
                    DeploymentLocationType.GOOGLE
            })
    )
    PG_LOCKS,

    /**
     * Reading this catalog shows which extensions are installed, for example whether
     * pg_stat_statements exists.
     */
    @DatabaseRequirement(name = "pg_catalog.pg_extension",
            description = "Missing optional privilege 'SELECT' on 'pg_extension' view.",
            type = MonitorRequirementType.VIEW,
            permission = MonitorPermission.SELECT,
            constraints = @DatabaseRequirementConstraint(deployment = {
                    DeploymentLocationType.ON_PREMISE,
                    DeploymentLocationType.AMAZON,
                    DeploymentLocationType.AZURE,
                    DeploymentLocationType.GOOGLE
            })
    )
    PG_EXTENSION,

    /**
     * This view exposes server configuration parameters; like the other optional entries, it
     * applies in all four deployment locations.
     */
    @DatabaseRequirement(name = "pg_catalog.pg_settings",
            description = "Missing optional privilege 'SELECT' on 'pg_settings' view.",
            type = MonitorRequirementType.VIEW,
            permission = MonitorPermission.SELECT,
            constraints = @DatabaseRequirementConstraint(deployment = {
                    DeploymentLocationType.ON_PREMISE,
                    DeploymentLocationType.AMAZON,
                    DeploymentLocationType.AZURE,
                    DeploymentLocationType.GOOGLE
            })
    )
    PG_SETTINGS,

    /**
     * An empty view makes SELECT EXISTS(...) return false without throwing, so only a query error
     * marks this entry inaccessible.
     */
    @DatabaseRequirement(name = "pg_catalog.pg_stat_database",
            description = "Missing optional privilege 'SELECT' on 'pg_stat_database' view.",
            type = MonitorRequirementType.VIEW,
            permission = MonitorPermission.SELECT,
            constraints = @DatabaseRequirementConstraint(deployment = {
                    DeploymentLocationType.ON_PREMISE,
                    DeploymentLocationType.AMAZON,
                    DeploymentLocationType.AZURE,
                    DeploymentLocationType.GOOGLE
            })
    )
    PG_STAT_DATABASE,

    /**
     * getUserRoles reads this view both to find the starting role's oid and to turn member oids
     * back into role names.
     */
    @DatabaseRequirement(name = "pg_catalog.pg_roles",
            description = "Missing optional privilege 'SELECT' on 'pg_roles' view.",
            type = MonitorRequirementType.VIEW,
            permission = MonitorPermission.SELECT,
            constraints = @DatabaseRequirementConstraint(deployment = {
                    DeploymentLocationType.ON_PREMISE,
                    DeploymentLocationType.AMAZON,
                    DeploymentLocationType.AZURE,
                    DeploymentLocationType.GOOGLE
            })
    )
    PG_ROLES,

    /**
     * isSuperUser reads usesuper from this view, and the cloud pg_stat_statements check looks up
     * the cloud superuser's usesysid here.
     */
    @DatabaseRequirement(name = "pg_catalog.pg_user",
            description = "Missing optional privilege 'SELECT' on 'pg_user' view.",
            type = MonitorRequirementType.VIEW,
            permission = MonitorPermission.SELECT,
            constraints = @DatabaseRequirementConstraint(deployment = {
                    DeploymentLocationType.ON_PREMISE,
                    DeploymentLocationType.AMAZON,
                    DeploymentLocationType.AZURE,
                    DeploymentLocationType.GOOGLE
            })
    )
    PG_USER,

    /**
     * getUserRoles walks this catalog recursively from the user's oid to collect inherited roles.
     */
    @DatabaseRequirement(name = "pg_catalog.pg_auth_members",
            description = "Missing optional privilege 'SELECT' on 'pg_auth_members' view.",
            type = MonitorRequirementType.VIEW,
            permission = MonitorPermission.SELECT,
            constraints = @DatabaseRequirementConstraint(deployment = {
                    DeploymentLocationType.ON_PREMISE,
                    DeploymentLocationType.AMAZON,
                    DeploymentLocationType.AZURE,
                    DeploymentLocationType.GOOGLE
            })
    )
    PG_AUTH_MEMBERS;

    /**
     * Returns the Java constant name, such as PG_LOCKS, not the annotation's name attribute, such
     * as pg_catalog.pg_locks.
     */
    public String enumName() {
        return name();
    }
}
