/*
 * Lists the networking failure kinds that NetworkingExceptionHandlingService matches by name
 * against a NetworkingException reason. Each constant is annotated with the exception code,
 * severity, HTTP status and default message key for its case. The getException method that the
 * handling service calls comes through the DatabaseMonitorExceptionFromException interface. A
 * reason whose name matches no constant here gets the handler's generic invalid host or port error
 * instead.
 */
package com.telletix.dpa.database.validation.handlers.exceptions.rules;

import com.zaltadex.ignite.common.exceptions.ExceptionCode;
import com.zaltadex.ignite.common.exceptions.MessageSeverity;
import com.telletix.common.network.error.NetworkingException;
import com.telletix.dpa.database.validation.handlers.DatabaseMonitorExceptionFromException;
import com.telletix.dpa.database.validation.handlers.common.HandlingRule;
import com.telletix.dpa.database.validation.handlers.common.RuleDefaultMessage;
import com.telletix.dpa.rest.HttpStatus;

public enum NetworkingExceptionRule implements DatabaseMonitorExceptionFromException<NetworkingException> {

    /**
     * UNKNOWN_HOST and CONNECTION_REJECTED share code CONN_FAILURE_INVALID_HOST_OR_PORT and HTTP
     * 400, the same code and status as the handler's fallback. Only their message keys tell them
     * apart.
     */
    @HandlingRule(
            exceptionCode = ExceptionCode.CONN_FAILURE_INVALID_HOST_OR_PORT,
            messageSeverity = MessageSeverity.ERROR,
            httpStatus = HttpStatus.BAD_REQUEST,
            defaultMessage = @RuleDefaultMessage("connection.invalid.host.or.port")
    )
    UNKNOWN_HOST,

    @HandlingRule(
            exceptionCode = ExceptionCode.CONN_FAILURE_INVALID_HOST_OR_PORT,
            messageSeverity = MessageSeverity.ERROR,
            httpStatus = HttpStatus.BAD_REQUEST,
            defaultMessage = @RuleDefaultMessage("connection.rejected")
    )
    CONNECTION_REJECTED,

    /**
     * From here to the end of the enum every constant uses HTTP 503 rather than 400. This
     * separates timeouts, lost connections and TLS or certificate failures from the host or port
     * cases above.
     */
    @HandlingRule(
            exceptionCode = ExceptionCode.CONNECTION_TIMEOUT,
            messageSeverity = MessageSeverity.ERROR,
            httpStatus = HttpStatus.SERVICE_UNAVAILABLE,
            defaultMessage = @RuleDefaultMessage("connection.timeout")
    )
    CONNECTION_TIMEOUT,

    @HandlingRule(
            exceptionCode = ExceptionCode.CONNECTION_READ_TIMEOUT,
            messageSeverity = MessageSeverity.ERROR,
            httpStatus = HttpStatus.SERVICE_UNAVAILABLE,
            defaultMessage = @RuleDefaultMessage("connection.read.timeout")
    )
    READ_TIMEOUT,

    @HandlingRule(
            exceptionCode = ExceptionCode.CONNECTION_LOST,
            messageSeverity = MessageSeverity.ERROR,
            httpStatus = HttpStatus.SERVICE_UNAVAILABLE,
            defaultMessage = @RuleDefaultMessage("connection.lost")
    )
    CONNECTION_LOST,

    /**
     * TLS_HANDSHAKE_FAILED and each certificate constant below carry their own exception code and
     * message key. A caller can therefore tell a handshake failure from an untrusted, expired,
     * misnamed, invalid or revoked certificate.
     */
    @HandlingRule(
            exceptionCode = ExceptionCode.TLS_HANDSHAKE_FAILED,
            messageSeverity = MessageSeverity.ERROR,
            httpStatus = HttpStatus.SERVICE_UNAVAILABLE,
            defaultMessage = @RuleDefaultMessage("connection.ssl.tls.handshake.failed")
    )
    TLS_HANDSHAKE_FAILED,

    @HandlingRule(
            exceptionCode = ExceptionCode.SSL_CERTIFICATE_NOT_TRUSTED,
            messageSeverity = MessageSeverity.ERROR,
            httpStatus = HttpStatus.SERVICE_UNAVAILABLE,
            defaultMessage = @RuleDefaultMessage("connection.ssl.cert.not.trusted")
    )
    CERTIFICATE_NOT_TRUSTED,

    @HandlingRule(
            exceptionCode = ExceptionCode.SSL_CERTIFICATE_EXPIRED,
            messageSeverity = MessageSeverity.ERROR,
            httpStatus = HttpStatus.SERVICE_UNAVAILABLE,
            defaultMessage = @RuleDefaultMessage("connection.ssl.cert.expired")
    )
    CERTIFICATE_EXPIRED,

    /**
     * The code and message key here speak of an invalid hostname, but matching uses only the
     * constant name CERTIFICATE_NAME_VALIDATION_FAILED.
     */
    @HandlingRule(
            exceptionCode = ExceptionCode.SSL_CERTIFICATE_INVALID_HOSTNAME,
            messageSeverity = MessageSeverity.ERROR,
            httpStatus = HttpStatus.SERVICE_UNAVAILABLE,
            defaultMessage = @RuleDefaultMessage("connection.ssl.certificate.invalid.hostname")
    )
    CERTIFICATE_NAME_VALIDATION_FAILED,

    @HandlingRule(
            exceptionCode = ExceptionCode.SSL_CERTIFICATE_VALIDATION_FAILED,
            messageSeverity = MessageSeverity.ERROR,
            httpStatus = HttpStatus.SERVICE_UNAVAILABLE,
            defaultMessage = @RuleDefaultMessage("connection.ssl.cert.not.valid")
    )
    CERTIFICATE_VALIDATION_FAILED,

    @HandlingRule(
            exceptionCode = ExceptionCode.SSL_CERTIFICATE_REVOKED,
            messageSeverity = MessageSeverity.ERROR,
            httpStatus = HttpStatus.SERVICE_UNAVAILABLE,
            defaultMessage = @RuleDefaultMessage("connection.ssl.cert.revoked")
    )
    CERTIFICATE_REVOKED;

    /**
     * Returns the constant name, the same text the handling service compares, ignoring case, with
     * the reason's name. Renaming a constant stops that reason from matching it.
     */
    public String ruleName() {
        return name();
    }
}
