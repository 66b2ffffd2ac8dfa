/*
 * Lists how each failing database status is reported. Each constant carries a HandlingRule
 * annotation giving an exception code, message severity, HTTP status and default message key, and
 * some also name a ValidationContextCategory in parameterizedBy. DatabaseStatusHandlingService
 * picks a constant by comparing its name with the DatabaseStatus name, ignoring case, and then
 * calls getException, which no constant overrides. A DatabaseStatus with no same-named constant
 * therefore produces no exception.
 */
package com.telletix.dpa.database.validation.handlers.statuses.rules;

import com.zaltadex.ignite.common.exceptions.ExceptionCode;
import com.zaltadex.ignite.common.exceptions.MessageSeverity;
import com.telletix.dpa.database.validation.domain.enums.ValidationContextCategory;
import com.telletix.dpa.database.validation.handlers.DatabaseMonitorExceptionFromValidationContext;
import com.telletix.dpa.database.validation.handlers.common.HandlingRule;
import com.telletix.dpa.database.validation.handlers.common.RuleDefaultMessage;
import com.telletix.dpa.rest.HttpStatus;

/**
 * Renaming a constant breaks its link to the status of the same name, because matching is by name,
 * not by a stored mapping.
 */
public enum DatabaseStatusRule implements DatabaseMonitorExceptionFromValidationContext {

    @HandlingRule(exceptionCode = ExceptionCode.INVALID_ARGUMENT,
        messageSeverity = MessageSeverity.ERROR,
        httpStatus = HttpStatus.BAD_REQUEST,
        defaultMessage = @RuleDefaultMessage(value = "db.invalid.connection.property"))
    INVALID_CONNECTION_PROPERTY,

    /**
     * The version message is paired with the DB_VERSION context category.
     * UNSUPPORTED_AMAZON_RDS_VERSION below uses the same category with its own message key.
     */
    @HandlingRule(exceptionCode = ExceptionCode.INVALID_ARGUMENT,
        messageSeverity = MessageSeverity.ERROR,
        httpStatus = HttpStatus.BAD_REQUEST,
        defaultMessage = @RuleDefaultMessage(value = "db.unsupported.version",
            parameterizedBy = ValidationContextCategory.DB_VERSION))
    UNSUPPORTED_VERSION,

    @HandlingRule(exceptionCode = ExceptionCode.INVALID_ARGUMENT,
        messageSeverity = MessageSeverity.ERROR,
        httpStatus = HttpStatus.BAD_REQUEST,
        defaultMessage = @RuleDefaultMessage(value = "db.unsupported.version.amazon",
            parameterizedBy = ValidationContextCategory.DB_VERSION))
    UNSUPPORTED_AMAZON_RDS_VERSION,

    /**
     * Reported as CONFLICT, as is DUPLICATE_DISPLAY_NAME, though the two carry different exception
     * codes.
     */
    @HandlingRule(exceptionCode = ExceptionCode.DATABASE_ALREADY_REGISTERED,
        messageSeverity = MessageSeverity.ERROR,
        httpStatus = HttpStatus.CONFLICT,
        defaultMessage = @RuleDefaultMessage(value = "db.instance.already.registered"))
    DATABASE_ALREADY_REGISTERED,

    /**
     * Shares GENERAL_EXCEPTION and INTERNAL_SERVER_ERROR with the license, certificate parsing and
     * SQL Server library rules, so only the message key tells them apart.
     */
    @HandlingRule(exceptionCode = ExceptionCode.GENERAL_EXCEPTION,
        messageSeverity = MessageSeverity.ERROR,
        httpStatus = HttpStatus.INTERNAL_SERVER_ERROR,
        defaultMessage = @RuleDefaultMessage(value = "db.instance.partially.unregistered"))
    DATABASE_PARTIALLY_UNREGISTERED,

    /**
     * The only rule here with WARNING severity and HTTP OK; every other constant in this enum is
     * an ERROR.
     */
    @HandlingRule(exceptionCode = ExceptionCode.DATABASE_IS_REPOSITORY,
        messageSeverity = MessageSeverity.WARNING,
        httpStatus = HttpStatus.OK,
        defaultMessage = @RuleDefaultMessage(value = "db.instance.is.repo"))
    DATABASE_IS_REPOSITORY,

    @HandlingRule(exceptionCode = ExceptionCode.GENERAL_EXCEPTION,
        messageSeverity = MessageSeverity.ERROR,
        httpStatus = HttpStatus.INTERNAL_SERVER_ERROR,
        defaultMessage = @RuleDefaultMessage(value = "db.license.information"))
    COULD_NOT_RETRIEVE_INSTANCE_LICENSE_INFORMATION,

    /**
     * Unlike the license rule above, this one is reported as BAD_REQUEST with its own exception
     * code.
     */
    @HandlingRule(exceptionCode = ExceptionCode.ORA_COULD_NOT_RETRIEVE_INSTANCE_INFORMATION,
        messageSeverity = MessageSeverity.ERROR,
        httpStatus = HttpStatus.BAD_REQUEST,
        defaultMessage = @RuleDefaultMessage(value = "db.instance.information"))
    COULD_NOT_RETRIEVE_INSTANCE_INFORMATION,

    /**
     * Uses the INVALID_ARGUMENT code but CONFLICT, whereas every other INVALID_ARGUMENT rule here
     * is BAD_REQUEST.
     */
    @HandlingRule(exceptionCode = ExceptionCode.INVALID_ARGUMENT,
        messageSeverity = MessageSeverity.ERROR,
        httpStatus = HttpStatus.CONFLICT,
        defaultMessage = @RuleDefaultMessage(value = "db.duplicate.display.name"))
    DUPLICATE_DISPLAY_NAME,

    @HandlingRule(exceptionCode = ExceptionCode.GENERAL_EXCEPTION,
        messageSeverity = MessageSeverity.ERROR,
        httpStatus = HttpStatus.INTERNAL_SERVER_ERROR,
        defaultMessage = @RuleDefaultMessage(value = "error.database.ssl.cert.unable.to.parse.cert"))
    UNABLE_TO_PARSE_CERTIFICATE,

    /**
     * The only rule reported as SERVICE_UNAVAILABLE.
     */
    @HandlingRule(exceptionCode = ExceptionCode.SSL_CERTIFICATE_NOT_TRUSTED,
        messageSeverity = MessageSeverity.ERROR,
        httpStatus = HttpStatus.SERVICE_UNAVAILABLE,
        defaultMessage = @RuleDefaultMessage(value = "error.database.ssl.cert.not.trusted"))
    SSL_CERTIFICATE_NOT_TRUSTED,

    /**
     * The message is paired with the CREDENTIALS context category.
     */
    @HandlingRule(exceptionCode = ExceptionCode.CREDENTIALS_RETRIEVAL_ERROR,
        messageSeverity = MessageSeverity.ERROR,
        httpStatus = HttpStatus.INTERNAL_SERVER_ERROR,
        defaultMessage = @RuleDefaultMessage(value = "error.credentials.not.retrieved",
            parameterizedBy = ValidationContextCategory.CREDENTIALS))
    FAILED_TO_RETRIEVE_CREDENTIALS,

    @HandlingRule(exceptionCode = ExceptionCode.INVALID_ARGUMENT,
        messageSeverity = MessageSeverity.ERROR,
        httpStatus = HttpStatus.BAD_REQUEST,
        defaultMessage = @RuleDefaultMessage(value = "db.constraint.violation"))
    CONSTRAINT_VIOLATION,

    /**
     * The message is paired with the ORACLE_NAME_RESOLUTION context category.
     */
    @HandlingRule(exceptionCode = ExceptionCode.CONFIGURATION_FOR_ORACLE_NAME_RESOLUTION,
        messageSeverity = MessageSeverity.ERROR,
        httpStatus = HttpStatus.BAD_REQUEST,
        defaultMessage = @RuleDefaultMessage(value = "db.oracle.name.resolution",
            parameterizedBy = ValidationContextCategory.ORACLE_NAME_RESOLUTION))
    MISSING_CONFIGURATION_FOR_ORACLE_NAME_RESOLUTION,

    /**
     * First of three multi-tenant rules that share code, severity and status and differ only in
     * message key.
     */
    @HandlingRule(exceptionCode = ExceptionCode.INVALID_ARGUMENT,
        messageSeverity = MessageSeverity.ERROR,
        httpStatus = HttpStatus.BAD_REQUEST,
        defaultMessage = @RuleDefaultMessage(value = "oracle.is.multi.tenant"))
    ORACLE_DATABASE_IS_MULTI_TENANT,

    @HandlingRule(exceptionCode = ExceptionCode.INVALID_ARGUMENT,
        messageSeverity = MessageSeverity.ERROR,
        httpStatus = HttpStatus.BAD_REQUEST,
        defaultMessage = @RuleDefaultMessage(value = "oracle.is.multi.tenant.and.not.pdb.but.cdb"))
    ORACLE_DATABASE_IS_MULTI_TENANT_AND_CDBROOT,

    /**
     * The blank line before the constant does not detach the annotation, which still applies to
     * ORACLE_DATABASE_IS_MULTI_TENANT_AND_CDBSEED.
     */
    @HandlingRule(exceptionCode = ExceptionCode.INVALID_ARGUMENT,
        messageSeverity = MessageSeverity.ERROR,
        httpStatus = HttpStatus.BAD_REQUEST,
        defaultMessage = @RuleDefaultMessage(value = "oracle.is.multi.tenant.and.not.pdb.but.seed"))

    ORACLE_DATABASE_IS_MULTI_TENANT_AND_CDBSEED,

    @HandlingRule(exceptionCode = ExceptionCode.GENERAL_EXCEPTION,
        messageSeverity = MessageSeverity.ERROR,
        httpStatus = HttpStatus.INTERNAL_SERVER_ERROR,
        defaultMessage = @RuleDefaultMessage(value = "db.sqlserver.sso.missing.library"))
    SQLSERVER_SSO_MISSING_AUTHENTICATION_LIBRARY;

    /**
     * Returns the constant name, the same string the handler compares against the status name.
     */
    public String ruleName() {
        return this.name();
    }
}
