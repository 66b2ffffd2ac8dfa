/*
 * Lists Sybase SQL states that map to specific monitor exceptions. Each constant's HandlingRule
 * annotation gives the exception code, severity, HTTP status and message key, and ruleName returns
 * the constant name.
 */
package com.telletix.dpa.database.sybase.validation.handlers.exceptions.rules.sqlexception;

import com.zaltadex.ignite.common.exceptions.ExceptionCode;
import com.zaltadex.ignite.common.exceptions.MessageSeverity;
import com.telletix.dpa.database.validation.exceptions.DatabaseSqlException;
import com.telletix.dpa.database.validation.handlers.DatabaseMonitorExceptionFromException;
import com.telletix.dpa.database.validation.handlers.common.HandlingRule;
import com.telletix.dpa.database.validation.handlers.common.RuleDefaultMessage;
import com.telletix.dpa.rest.HttpStatus;

public enum SybaseExceptionCodeRule implements DatabaseMonitorExceptionFromException<DatabaseSqlException> {
    /**
     * The leading underscore is part of the match: the handling service compares constant names
     * with an underscore plus the SQL state, ignoring case.
     */
    @HandlingRule(
            exceptionCode = ExceptionCode.DATABASE_USER_VALIDATION_ERROR,
            messageSeverity = MessageSeverity.ERROR,
            httpStatus = HttpStatus.BAD_REQUEST,
            defaultMessage = @RuleDefaultMessage("error.invalid.user")
    )
    _S1000, // generic error
    @HandlingRule(
            exceptionCode = ExceptionCode.SYBASE_LOGIN_FAILED,
            messageSeverity = MessageSeverity.ERROR,
            httpStatus = HttpStatus.BAD_REQUEST,
            defaultMessage = @RuleDefaultMessage("sybase.login.failed")
    )
    _JZ00L;

    /**
     * Returns the constant name with its underscore, e.g. _JZ00L.
     */
    public String ruleName() {
        return name();
    }
}
