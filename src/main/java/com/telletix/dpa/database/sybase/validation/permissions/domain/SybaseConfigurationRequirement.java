/*
 * Lists the Sybase server configuration parameters that monitoring depends on. Each constant pairs
 * its DatabaseRequirement metadata (parameter name, message, mandatory flag, on-premise
 * constraint) with a test on the parameter's integer value. Callers pass the value they read to
 * isFulfilled, which guards against null before running the constant's predicate.
 */
package com.telletix.dpa.database.sybase.validation.permissions.domain;

import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.validation.domain.DatabaseRequirement;
import com.telletix.dpa.database.validation.domain.DatabaseRequirementConstraint;
import com.telletix.dpa.database.validation.domain.MonitorRequirement;
import com.telletix.dpa.database.validation.domain.enums.MonitorRequirementType;

import java.util.function.Predicate;

public enum SybaseConfigurationRequirement implements MonitorRequirement {

    /**
     * The first three constants are the only ones marked mandatory; each passes only when the
     * value is exactly 1, so 0 and 2 both fail.
     */
    @DatabaseRequirement(name = "enable monitoring", description = "Mandatory parameter 'enable monitoring' is not enabled. This prevents DPA from monitoring.", mandatory = true,
            type = MonitorRequirementType.PARAMETER, constraints = @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.ON_PREMISE}))
    ENABLE_MONITORING((value) -> value == 1),
    @DatabaseRequirement(name = "enable cis", description = "Mandatory parameter 'enable cis' is not enabled. This prevents DPA from monitoring.", mandatory = true, type = MonitorRequirementType.PARAMETER,
            constraints = @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.ON_PREMISE}))
    ENABLE_CIS(value -> value == 1),
    @DatabaseRequirement(name = "statement statistics active", description = "Mandatory parameter 'statement statistics active' is not enabled. This prevents DPA from monitoring.", mandatory = true,
            type = MonitorRequirementType.PARAMETER, constraints = @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.ON_PREMISE}))
    STATEMENT_STATISTICS_ACTIVE(value -> value == 1),

    /**
     * From here on no constant sets mandatory, so the annotation's default applies; switches again
     * pass only at exactly 1.
     */
    @DatabaseRequirement(name = "wait event timing", description = "Optional parameter 'wait event timing' is not enabled. Required to collect wait event statistics.",
            type = MonitorRequirementType.PARAMETER, constraints = @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.ON_PREMISE}))
    WAIT_EVENT_TIMING(value -> value == 1),
    @DatabaseRequirement(name = "SQL batch capture", description = "Optional parameter 'SQL batch capture' is not enabled. Required to collect SQL texts.",
            type = MonitorRequirementType.PARAMETER, constraints = @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.ON_PREMISE}))
    SQL_BATCH_CAPTURE(value -> value == 1),
    /**
     * A threshold instead of a switch: 4000 or more passes, so 4000 passes and 3999 fails.
     */
    @DatabaseRequirement(name = "max SQL text monitored", description = "Optional parameter 'max SQL text monitored' is too low. This affects the SQL text length available in DPA.",
            type = MonitorRequirementType.PARAMETER, constraints = @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.ON_PREMISE}))
    MAX_SQL_TEXT_MONITORED((value) -> value >= 4000),
    @DatabaseRequirement(name = "per object statistics active", description = "Optional parameter 'per object statistics active' is not enabled."
            + " This affects the SQL statistics available in DPA.", type = MonitorRequirementType.PARAMETER,
            constraints = @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.ON_PREMISE}))
    PER_OBJECT_STATISTICS_ACTIVE(value -> value == 1),
    @DatabaseRequirement(name = "statement pipe active", description = "Optional parameter 'statement pipe active' is not enabled."
            + " This affects the SQL statistics available in DPA.", type = MonitorRequirementType.PARAMETER,
            constraints = @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.ON_PREMISE}))
    STATEMENT_PIPE_ACTIVE(value -> value == 1),
    /**
     * Also a threshold: 10000 passes and 9999 fails. Every constant is limited to on-premise
     * deployments.
     */
    @DatabaseRequirement(name = "statement pipe max messages", description = "Optional parameter 'statement pipe max messages' is too low."
            + " This affects the SQL statistics available in DPA.", type = MonitorRequirementType.PARAMETER, constraints = @DatabaseRequirementConstraint(deployment = {DeploymentLocationType.ON_PREMISE}))
    STATEMENT_PIPE_MAX_MESSAGES((value) -> value >= 10000);

    /**
     * Receives the unboxed value; it is never called with null because isFulfilled checks first.
     */
    private final Predicate<Integer> fulfilled;

    SybaseConfigurationRequirement(Predicate<Integer> fulfilled) {
        this.fulfilled = fulfilled;
    }

    /**
     * Returns the constant name, e.g. ENABLE_CIS, not the parameter name in the annotation.
     */
    public String enumName() {
        return name();
    }

    /**
     * Null counts as unfulfilled. The check must come first because the predicates compare with ==
     * 1 or >= n, which unboxes the Integer and would throw NullPointerException on null.
     */
    public boolean isFulfilled(Integer value) {
        return value != null && fulfilled.test(value);
    }
}
