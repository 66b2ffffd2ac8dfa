/*
 * Lists the MySQL SQL states that validation maps to application errors, each constant carrying a
 * HandlingRule annotation with its exception code, severity, HTTP status and default message key.
 * The constant name is the state with a leading underscore, and ruleName returns that name for
 * matching against the state of a caught exception.
 */
package com.telletix.dpa.database.mysql.validation.handlers.exceptions.rules.sqlexception;

import com.zaltadex.ignite.common.exceptions.ExceptionCode;
import com.zaltadex.ignite.common.exceptions.MessageSeverity;
import com.telletix.dpa.database.validation.exceptions.DatabaseSqlException;
import com.telletix.dpa.database.validation.handlers.DatabaseMonitorExceptionFromException;
import com.telletix.dpa.database.validation.handlers.common.HandlingRule;
import com.telletix.dpa.database.validation.handlers.common.RuleDefaultMessage;
import com.telletix.dpa.rest.HttpStatus;

/**
 * Exception filters for MySQL errors.
 * Constant names are the SQL state prefixed with an underscore.
 */
public enum MySqlExceptionCodeRule implements DatabaseMonitorExceptionFromException<DatabaseSqlException> {

    /**
     * _08 is a two-character state class, tried by the handling service only when no full state
     * matches.
     */
    @HandlingRule(exceptionCode = ExceptionCode.CONN_FAILURE_INVALID_HOST_OR_PORT,
            messageSeverity = MessageSeverity.ERROR,
            httpStatus = HttpStatus.BAD_REQUEST,
            defaultMessage = @RuleDefaultMessage("error.invalid.host.or.port"))
    _08,

    @HandlingRule(exceptionCode = ExceptionCode.DATABASE_USER_VALIDATION_ERROR,
            messageSeverity = MessageSeverity.ERROR,
            httpStatus = HttpStatus.BAD_REQUEST,
            defaultMessage = @RuleDefaultMessage("mysql.error.connection.rejected"))
    _08004,

    @HandlingRule(exceptionCode = ExceptionCode.DATABASE_USER_VALIDATION_ERROR,
            messageSeverity = MessageSeverity.ERROR,
            httpStatus = HttpStatus.BAD_REQUEST,
            defaultMessage = @RuleDefaultMessage("error.invalid.user"))
    _28000;

    /**
     * Returns the raw constant name including the underscore, so callers must prefix a state with
     * "_" before comparing.
     */
    public String ruleName() {
        return this.name();
    }
}
