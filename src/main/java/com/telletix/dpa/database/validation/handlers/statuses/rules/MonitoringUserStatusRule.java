/*
 * Lists how each failing monitoring user status is reported, in the same annotation form as
 * DatabaseStatusRule. MonitoringUserStatusHandlingService picks a constant by comparing its name
 * with the UserStatus name, ignoring case.
 */
package com.telletix.dpa.database.validation.handlers.statuses.rules;

import com.zaltadex.ignite.common.exceptions.ExceptionCode;
import com.zaltadex.ignite.common.exceptions.MessageSeverity;
import com.telletix.dpa.database.validation.domain.enums.ValidationContextCategory;
import com.telletix.dpa.database.validation.handlers.DatabaseMonitorExceptionFromValidationContext;
import com.telletix.dpa.database.validation.handlers.common.HandlingRule;
import com.telletix.dpa.database.validation.handlers.common.RuleDefaultMessage;
import com.telletix.dpa.rest.HttpStatus;

public enum MonitoringUserStatusRule implements DatabaseMonitorExceptionFromValidationContext {

    /**
     * Shares exception code and message key with the optional variant below; here a missing
     * requirement is an ERROR with BAD_REQUEST.
     */
    @HandlingRule(exceptionCode = ExceptionCode.DATABASE_USER_MISSING_MONITOR_REQUIREMENTS,
        messageSeverity = MessageSeverity.ERROR,
        httpStatus = HttpStatus.BAD_REQUEST,
        defaultMessage = @RuleDefaultMessage(value = "user.insufficient.privileges"))
    MISSING_MANDATORY_MONITOR_REQUIREMENTS,

    /**
     * Same code and message as the mandatory case, but reported as a WARNING with HTTP OK.
     */
    @HandlingRule(exceptionCode = ExceptionCode.DATABASE_USER_MISSING_MONITOR_REQUIREMENTS,
        messageSeverity = MessageSeverity.WARNING,
        httpStatus = HttpStatus.OK,
        defaultMessage = @RuleDefaultMessage(value = "user.insufficient.privileges"))
    MISSING_OPTIONAL_MONITOR_REQUIREMENTS,

    /**
     * This rule and the next one name the MONITORING_USER category through parameterName, not the
     * parameterizedBy attribute used in DatabaseStatusRule.
     */
    @HandlingRule(exceptionCode = ExceptionCode.DATABASE_USER_VALIDATION_ERROR,
        messageSeverity = MessageSeverity.ERROR,
        httpStatus = HttpStatus.BAD_REQUEST,
        defaultMessage = @RuleDefaultMessage(value = "user.sa",
            parameterName = ValidationContextCategory.MONITORING_USER))
    INVALID_SA_USER,

    @HandlingRule(exceptionCode = ExceptionCode.DATABASE_USER_VALIDATION_ERROR,
        messageSeverity = MessageSeverity.ERROR,
        httpStatus = HttpStatus.BAD_REQUEST,
        defaultMessage = @RuleDefaultMessage(value = "user.repo.user.match",
            parameterName = ValidationContextCategory.MONITORING_USER))
    INVALID_REPO_MON_USER_MATCH;

    /**
     * Returns the constant name, the same string the handler compares against the user status
     * name.
     */
    public String ruleName() {
        return this.name();
    }
}
