/*
 * Lists the SQL Server error codes that exception handling maps to client-facing failures. Each
 * constant carries a HandlingRule annotation giving the exception code, severity, HTTP status and
 * default message key. All eight rules report ERROR severity and BAD_REQUEST and differ only in
 * exception code and message key.
 */
package com.telletix.dpa.database.sqlserver.validation.handlers.exceptions.rules.sqlexception;

import com.zaltadex.ignite.common.exceptions.ExceptionCode;
import com.zaltadex.ignite.common.exceptions.MessageSeverity;
import com.telletix.dpa.database.validation.exceptions.DatabaseSqlException;
import com.telletix.dpa.database.validation.handlers.DatabaseMonitorExceptionFromException;
import com.telletix.dpa.database.validation.handlers.common.HandlingRule;
import com.telletix.dpa.database.validation.handlers.common.RuleDefaultMessage;
import com.telletix.dpa.rest.HttpStatus;

/**
 * Provides handling rule for SQLServer-specific exception codes
 */
public enum SqlServerExceptionCodeRule implements DatabaseMonitorExceptionFromException<DatabaseSqlException> {
    /**
     * Java identifiers cannot begin with a digit, so each code is prefixed with an underscore.
     * _18456 and _18452 share the user-validation rule and the error.invalid.user message.
     */
    @HandlingRule(exceptionCode = ExceptionCode.DATABASE_USER_VALIDATION_ERROR, messageSeverity = MessageSeverity.ERROR, httpStatus = HttpStatus.BAD_REQUEST,
            defaultMessage = @RuleDefaultMessage("error.invalid.user"))
    _18456,
    @HandlingRule(exceptionCode = ExceptionCode.DATABASE_USER_VALIDATION_ERROR, messageSeverity = MessageSeverity.ERROR, httpStatus = HttpStatus.BAD_REQUEST,
            defaultMessage = @RuleDefaultMessage("error.invalid.user"))
    _18452,
    /**
     * _4060 and _4064 share INVALID_ARGUMENT with the error.invalid.database message.
     */
    @HandlingRule(exceptionCode = ExceptionCode.INVALID_ARGUMENT, messageSeverity = MessageSeverity.ERROR, httpStatus = HttpStatus.BAD_REQUEST,
            defaultMessage = @RuleDefaultMessage("error.invalid.database"))
    _4060,
    @HandlingRule(exceptionCode = ExceptionCode.INVALID_ARGUMENT, messageSeverity = MessageSeverity.ERROR, httpStatus = HttpStatus.BAD_REQUEST,
            defaultMessage = @RuleDefaultMessage("error.invalid.database"))
    _4064,
    /**
     * _08S03 and _HY000 use the error.invalid.host message, while _08S01 has the same exception
     * code but uses error.invalid.host.or.port.
     */
    @HandlingRule(exceptionCode = ExceptionCode.CONN_FAILURE_INVALID_HOST_OR_PORT, messageSeverity = MessageSeverity.ERROR, httpStatus = HttpStatus.BAD_REQUEST,
            defaultMessage = @RuleDefaultMessage("error.invalid.host"))
    _08S03,
    @HandlingRule(exceptionCode = ExceptionCode.CONN_FAILURE_INVALID_HOST_OR_PORT, messageSeverity = MessageSeverity.ERROR, httpStatus = HttpStatus.BAD_REQUEST,
            defaultMessage = @RuleDefaultMessage("error.invalid.host.or.port"))
    _08S01,
    @HandlingRule(exceptionCode = ExceptionCode.CONN_FAILURE_INVALID_HOST_OR_PORT, messageSeverity = MessageSeverity.ERROR, httpStatus = HttpStatus.BAD_REQUEST,
            defaultMessage = @RuleDefaultMessage("error.invalid.host"))
    _HY000,
    /**
     * Unlike the other INVALID_ARGUMENT rules, this one uses a SQL Server specific message key.
     */
    @HandlingRule(exceptionCode = ExceptionCode.INVALID_ARGUMENT, messageSeverity = MessageSeverity.ERROR, httpStatus = HttpStatus.BAD_REQUEST,
            defaultMessage = @RuleDefaultMessage("sqlserver.error.invalid.instance"))
    _08003;

    @Override
    public String ruleName() {
        return name();
    }
}
