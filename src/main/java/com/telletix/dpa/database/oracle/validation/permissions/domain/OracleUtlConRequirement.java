/*
 * Describes the UTL_CON package requirement as three optional, on-premise-only outcomes of one
 * check: the package is missing, the EXECUTE grant on it is missing, or the check itself could not
 * be carried out. The first two correspond to validateUTLCONPackage and
 * validateUTLCONExecutePermission in the DAO.
 */
package com.telletix.dpa.database.oracle.validation.permissions.domain;

import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.validation.domain.DatabaseRequirement;
import com.telletix.dpa.database.validation.domain.DatabaseRequirementConstraint;
import com.telletix.dpa.database.validation.domain.MonitorRequirement;
import com.telletix.dpa.database.validation.domain.enums.MonitorPermission;
import com.telletix.dpa.database.validation.domain.enums.MonitorRequirementType;

public enum OracleUtlConRequirement implements MonitorRequirement {

    /**
     * All three constants share the annotation name "UTL_CON", so a lookup by that name could not
     * tell them apart, and callers must refer to the constants themselves.
     */
    @DatabaseRequirement(
            name = "UTL_CON",
            description = "Missing optional 'UTL_CON' package in 'SYS' schema. Required to kill sessions and execute"
                    + " dbms_monitor.session_trace_enable/disable to get query plans with zero or near-zero cost.",
            type = MonitorRequirementType.PACKAGE,
            constraints = @DatabaseRequirementConstraint(
                    deployment = DeploymentLocationType.ON_PREMISE
            )
    )
    UTL_CON,

    @DatabaseRequirement(
            name = "UTL_CON",
            description = "Missing optional privilege 'EXECUTE' on 'UTL_CON' package. Required to kill sessions and "
                    + "execute dbms_monitor.session_trace_enable/disable to get query plans with zero or near-zero cost.",
            type = MonitorRequirementType.PACKAGE,
            permission = MonitorPermission.EXECUTE,
            constraints = @DatabaseRequirementConstraint(
                    deployment = DeploymentLocationType.ON_PREMISE
            )
    )
    UTL_CON_EXECUTE,

    /**
     * Like UTL_CON, this entry has no permission attribute, and only its description says the
     * state could not be determined.
     */
    @DatabaseRequirement(
            name = "UTL_CON",
            description = "Can't validate the 'UTL_CON' package. 'UTL_CON' package is required to kill sessions and "
                    + "execute dbms_monitor.session_trace_enable/disable to get query plans with zero or near-zero cost.",
            type = MonitorRequirementType.PACKAGE,
            constraints = @DatabaseRequirementConstraint(
                    deployment = DeploymentLocationType.ON_PREMISE
            )
    )
    UTL_CON_UNKNOWN;

    /**
     * Unlike the shared annotation name, the constant name is unique per entry, such as
     * "UTL_CON_EXECUTE".
     */
    public String enumName() {
        return name();
    }

}
