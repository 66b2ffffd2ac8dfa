package com.telletix.dpa.database.oracle.validation.handlers.exceptions.rules.sqlexception;

import com.zaltadex.ignite.common.exceptions.ExceptionCode;
import com.zaltadex.ignite.common.exceptions.MessageSeverity;
import com.telletix.dpa.database.validation.domain.enums.ValidationContextCategory;
import com.telletix.dpa.database.validation.exceptions.DatabaseSqlException;
import com.telletix.dpa.database.validation.handlers.DatabaseMonitorExceptionFromException;
import com.telletix.dpa.database.validation.handlers.common.HandlingRule;
import com.telletix.dpa.database.validation.handlers.common.RuleConditionalMessage;
import com.telletix.dpa.database.validation.handlers.common.RuleDefaultMessage;
import com.telletix.dpa.rest.HttpStatus;

import java.security.InvalidAlgorithmParameterException;

/**
 * Carries rules for Oracle connection errors.
 * Constant names are the Oracle error code ({@code SQLException.getErrorCode()}, no leading zeros)
 * prefixed with an underscore.
 */
public enum OracleSqlExceptionCodeRule implements DatabaseMonitorExceptionFromException<DatabaseSqlException> {

    /**
     * ORA-01005: null password given; logon denied.
     */
    @HandlingRule(exceptionCode = ExceptionCode.DATABASE_USER_VALIDATION_ERROR,
            messageSeverity = MessageSeverity.ERROR,
            httpStatus = HttpStatus.BAD_REQUEST,
            defaultMessage = @RuleDefaultMessage("error.invalid.user"))
    _1005,

    /**
     * ORA-01017: invalid username/password; logon denied.
     */
    @HandlingRule(exceptionCode = ExceptionCode.DATABASE_USER_VALIDATION_ERROR,
            messageSeverity = MessageSeverity.ERROR,
            httpStatus = HttpStatus.BAD_REQUEST,
            defaultMessage = @RuleDefaultMessage("error.invalid.user"))
    _1017,

    /**
     * ORA-01045: the user lacks the CREATE SESSION privilege; logon denied.
     */
    @HandlingRule(exceptionCode = ExceptionCode.DATABASE_USER_VALIDATION_ERROR,
            messageSeverity = MessageSeverity.ERROR,
            httpStatus = HttpStatus.BAD_REQUEST,
            defaultMessage = @RuleDefaultMessage("oracle.error.login.not.permitted"))
    _1045,

    /**
     * ORA-28000: the account is locked.
     */
    @HandlingRule(exceptionCode = ExceptionCode.DATABASE_USER_VALIDATION_ERROR,
            messageSeverity = MessageSeverity.ERROR,
            httpStatus = HttpStatus.BAD_REQUEST,
            defaultMessage = @RuleDefaultMessage("oracle.error.account.locked"))
    _28000,

    /**
     * ORA-28001: the password has expired.
     */
    @HandlingRule(exceptionCode = ExceptionCode.DATABASE_USER_VALIDATION_ERROR,
            messageSeverity = MessageSeverity.ERROR,
            httpStatus = HttpStatus.BAD_REQUEST,
            defaultMessage = @RuleDefaultMessage("oracle.error.password.expired"))
    _28001,

    /**
     * ORA-12505: the listener does not currently know of the SID given in the connect descriptor.
     */
    @HandlingRule(exceptionCode = ExceptionCode.INVALID_ARGUMENT,
            messageSeverity = MessageSeverity.ERROR,
            httpStatus = HttpStatus.BAD_REQUEST,
            defaultMessage = @RuleDefaultMessage(value = "oracle.error.invalid.sid",
                    parameterName = ValidationContextCategory.SID))
    _12505,

    /**
     * ORA-12514: the listener does not currently know of the service requested in the connect descriptor.
     */
    @HandlingRule(exceptionCode = ExceptionCode.INVALID_ARGUMENT,
            messageSeverity = MessageSeverity.ERROR,
            httpStatus = HttpStatus.BAD_REQUEST,
            defaultMessage = @RuleDefaultMessage(value = "oracle.error.invalid.service.name",
                    parameterName = ValidationContextCategory.SERVICE_NAME))
    _12514,

    /**
     * ORA-12154: could not resolve the connect identifier (TNS alias or LDAP name).
     */
    @HandlingRule(exceptionCode = ExceptionCode.INVALID_ARGUMENT,
            messageSeverity = MessageSeverity.ERROR,
            httpStatus = HttpStatus.BAD_REQUEST,
            defaultMessage = @RuleDefaultMessage("oracle.error.unresolved.connect.identifier"))
    _12154,

    /**
     * ORA-12541: no listener at the given host and port.
     */
    @HandlingRule(exceptionCode = ExceptionCode.CONN_FAILURE_INVALID_HOST_OR_PORT,
            messageSeverity = MessageSeverity.ERROR,
            httpStatus = HttpStatus.BAD_REQUEST,
            defaultMessage = @RuleDefaultMessage("error.invalid.host.or.port"))
    _12541,

    /**
     * ORA-17002: IO error, the network adapter could not establish the connection.
     */
    @HandlingRule(exceptionCode = ExceptionCode.CONN_FAILURE_INVALID_HOST_OR_PORT,
            messageSeverity = MessageSeverity.ERROR,
            httpStatus = HttpStatus.BAD_REQUEST,
            defaultMessage = @RuleDefaultMessage("error.invalid.host.or.port"),
            conditionalMessages = @RuleConditionalMessage(value = "error.java.cacerts.corrupted",
                    rootCauseExceptions = InvalidAlgorithmParameterException.class))
    _17002;

    /**
     * This returns the constant name, which by the naming rule encodes the error code. For
     * example, ORA-01017 gives getErrorCode() 1017 and so "_1017"; a constant spelled "_01017"
     * would never match. Renaming a constant changes the code its rule is tied to.
     */
    @Override
    public String ruleName() {
        return name();
    }
}
