package com.telletix.dpa.database.postgres.validation.handlers.exceptions.rules.sqlexception;

import com.zaltadex.ignite.common.exceptions.ExceptionCode;
import com.zaltadex.ignite.common.exceptions.MessageSeverity;
import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.validation.domain.enums.ValidationContextCategory;
import com.telletix.dpa.database.validation.exceptions.DatabaseSqlException;
import com.telletix.dpa.database.validation.handlers.DatabaseMonitorExceptionFromException;
import com.telletix.dpa.database.validation.handlers.common.HandlingRule;
import com.telletix.dpa.database.validation.handlers.common.RuleConditionalMessage;
import com.telletix.dpa.database.validation.handlers.common.RuleDefaultMessage;
import com.telletix.dpa.rest.HttpStatus;

import java.security.InvalidAlgorithmParameterException;

/**
 * Carries rules for database connection errors which are encountered as sql exceptions with sql error codes.
 */
public enum PostgresSqlExceptionCodeRule
        implements DatabaseMonitorExceptionFromException<DatabaseSqlException> {

    /**
     * Issued when the connection to the target database is rejected.
     */
    @HandlingRule(exceptionCode = ExceptionCode.CONN_FAILURE_INVALID_HOST_OR_PORT,
            messageSeverity = MessageSeverity.ERROR,
            httpStatus = HttpStatus.BAD_REQUEST,
            defaultMessage = @RuleDefaultMessage(value = "postgres.error.connection.rejected"))
    _08004,

    /**
     * Issued when connection is not possible between Ignite and target database.
     * Examples of such problems are incorrect database host or port.
     */
    @HandlingRule(exceptionCode = ExceptionCode.CONN_FAILURE_INVALID_HOST_OR_PORT,
            messageSeverity = MessageSeverity.ERROR,
            httpStatus = HttpStatus.BAD_REQUEST,
            defaultMessage = @RuleDefaultMessage(value = "error.invalid.host.or.port"))
    _08001,

    /**
     * Issued when the connection to the target database fails.
     */
    @HandlingRule(exceptionCode = ExceptionCode.INVALID_ARGUMENT,
            messageSeverity = MessageSeverity.ERROR,
            httpStatus = HttpStatus.BAD_REQUEST,
            defaultMessage = @RuleDefaultMessage(value = "postgres.error.connection.failure"),
            conditionalMessages = {
                    @RuleConditionalMessage(value = "error.java.cacerts.corrupted",
                            rootCauseExceptions = InvalidAlgorithmParameterException.class),
            })
    _08006,

    /**
     * Raised when the target database name is invalid.
     */
    @HandlingRule(exceptionCode = ExceptionCode.INVALID_ARGUMENT,
            messageSeverity = MessageSeverity.ERROR,
            httpStatus = HttpStatus.BAD_REQUEST,
            defaultMessage = @RuleDefaultMessage(value = "error.invalid.database",
                    parameterName = ValidationContextCategory.DATABASE))
    _3D000,

    /**
     * Raised when DB user name or password is not correct.
     */
    @HandlingRule(exceptionCode = ExceptionCode.DATABASE_USER_VALIDATION_ERROR,
            messageSeverity = MessageSeverity.ERROR,
            httpStatus = HttpStatus.BAD_REQUEST,
            defaultMessage = @RuleDefaultMessage(value = "error.invalid.user"))
    _28P01,

    /**
     * Issued when monitoring user is not allowed to connect to database.
     */
    @HandlingRule(exceptionCode = ExceptionCode.DATABASE_USER_VALIDATION_ERROR,
            messageSeverity = MessageSeverity.ERROR,
            httpStatus = HttpStatus.BAD_REQUEST,
            defaultMessage = @RuleDefaultMessage(value = "postgres.error.login.not.permitted"),
            conditionalMessages = @RuleConditionalMessage(value = "postgres.error.azure.login.not.permitted",
                    deploymentLocationType = DeploymentLocationType.AZURE))
    _28000,

    /**
     * Issued when the monitoring user is invalid; on Azure this points to an incorrect server name suffix.
     */
    @HandlingRule(exceptionCode = ExceptionCode.DATABASE_USER_VALIDATION_ERROR,
            messageSeverity = MessageSeverity.ERROR,
            httpStatus = HttpStatus.BAD_REQUEST,
            defaultMessage = @RuleDefaultMessage(value = "error.invalid.user"),
            conditionalMessages = @RuleConditionalMessage(value = "postgres.error.azure.incorrect.servername.suffix",
                    deploymentLocationType = DeploymentLocationType.AZURE,
                    parameterName = ValidationContextCategory.MONITORING_USER))
    _28001,
    /**
     * Each constant is a five-character PostgreSQL SQLSTATE with a leading underscore, since a
     * Java identifier cannot start with a digit; 3D000 becomes _3D000. New codes must follow this
     * form. _08004 and _08001 share an exception code but carry different default messages. The
     * conditional messages are tied either to an Azure deployment location or to an
     * InvalidAlgorithmParameterException root cause.
     */
    ;

    /**
     * Returns the constant name with its underscore, e.g. "_28P01" rather than "28P01", so
     * renaming a constant changes the rule name.
     */
    public String ruleName() {
        return this.name();
    }
}
