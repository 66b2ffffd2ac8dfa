/*
 * Lists the roles a monitored PostgreSQL user must hold. Each constant is annotated with its name,
 * the missing-role message, whether it is mandatory, the type ROLE and its deployment and version
 * constraints. The constraints split the constants into two groups. The first is three
 * per-platform superuser roles bounded by maximumVersion "10". The second is three predefined
 * roles bounded by minimumVersion "10" on premise, Amazon and Azure, with no version bound on
 * Google. The permissions DAO offers getUserRoles, which collects role names through
 * pg_auth_members, and isSuperUser, which reads pg_user.usesuper.
 */
package com.telletix.dpa.database.postgres.validation.permissions.domain;

import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.validation.domain.DatabaseRequirement;
import com.telletix.dpa.database.validation.domain.DatabaseRequirementConstraint;
import com.telletix.dpa.database.validation.domain.MonitorRequirement;
import com.telletix.dpa.database.validation.domain.enums.MonitorRequirementType;

/**
 * An enumeration of PostgreSql roles required to be granted to a monitored user.
 */
public enum PostgreSqlRoleRequirement implements MonitorRequirement {
    /**
     * Each of the three superuser-style entries is mandatory and is bound to exactly one
     * deployment location with maximumVersion "10"; this one covers ON_PREMISE.
     */
    @DatabaseRequirement(name = "superuser",
            description = "Missing mandatory role 'superuser'. Required for querying wait time data, query execution statistics and SQL texts.",
            mandatory = true,
            type = MonitorRequirementType.ROLE,
            constraints = @DatabaseRequirementConstraint(deployment = DeploymentLocationType.ON_PREMISE, maximumVersion = "10")
    )
    SUPERUSER,

    /**
     * This is the Azure counterpart of SUPERUSER, with the same version bound.
     */
    @DatabaseRequirement(name = "azure_pg_admin",
            description = "Missing mandatory role 'azure_pg_admin'.",
            mandatory = true,
            type = MonitorRequirementType.ROLE,
            constraints = @DatabaseRequirementConstraint(deployment = DeploymentLocationType.AZURE, maximumVersion = "10")
    )
    AZURE_PG_ADMIN,

    /**
     * This is the Amazon counterpart, also bounded by maximumVersion "10".
     */
    @DatabaseRequirement(name = "rds_superuser",
            description = "Missing mandatory role 'rds_superuser'.",
            mandatory = true,
            type = MonitorRequirementType.ROLE,
            constraints = @DatabaseRequirementConstraint(deployment = DeploymentLocationType.AMAZON, maximumVersion = "10")
    )
    RDS_SUPERUSER,

    /**
     * This entry has two constraints: the first names three locations with minimumVersion "10",
     * and the second names GOOGLE alone with no version, so Google deployments get no version
     * bound. It is the only mandatory entry in this group.
     */
    @DatabaseRequirement(name = "pg_read_all_stats",
            description = "Missing mandatory role 'pg_read_all_stats'. Required for querying wait time data.",
            mandatory = true,
            type = MonitorRequirementType.ROLE,
            constraints = {
                    @DatabaseRequirementConstraint(deployment = {
                            DeploymentLocationType.ON_PREMISE,
                            DeploymentLocationType.AMAZON,
                            DeploymentLocationType.AZURE
                    }, minimumVersion = "10"),
                    @DatabaseRequirementConstraint(deployment = DeploymentLocationType.GOOGLE)
            }
    )
    PG_READ_ALL_STATS,

    /**
     * This entry is optional and has the same two constraints as PG_READ_ALL_STATS.
     */
    @DatabaseRequirement(name = "pg_signal_backend",
            description = "Missing optional role 'pg_signal_backend'. Required to signal another backend to cancel a query or terminate its session.",
            type = MonitorRequirementType.ROLE,
            constraints = {
                    @DatabaseRequirementConstraint(deployment = {
                            DeploymentLocationType.ON_PREMISE,
                            DeploymentLocationType.AMAZON,
                            DeploymentLocationType.AZURE
                    }, minimumVersion = "10"),
                    @DatabaseRequirementConstraint(deployment = DeploymentLocationType.GOOGLE)
            }
    )
    PG_SIGNAL_BACKEND,

    /**
     * This entry is optional and has the same constraint pair. It is the last constant, so any new
     * role must go before the closing semicolon.
     */
    @DatabaseRequirement(name = "pg_read_all_settings",
            description = "Missing optional role 'pg_read_all_settings'. Required for querying complete SQL texts and execution statistics data.",
            type = MonitorRequirementType.ROLE,
            constraints = {
                    @DatabaseRequirementConstraint(deployment = {
                            DeploymentLocationType.ON_PREMISE,
                            DeploymentLocationType.AMAZON,
                            DeploymentLocationType.AZURE
                    }, minimumVersion = "10"),
                    @DatabaseRequirementConstraint(deployment = DeploymentLocationType.GOOGLE)
            }
    )
    PG_READ_ALL_SETTINGS;

    /**
     * Returns the Java constant name, such as PG_READ_ALL_STATS, not the annotation's lowercase
     * role name that getUserRoles reports.
     */
    public String enumName() {
        return name();
    }
}
