/*
 * Gives SQL exception handlers a shared fallback for an unrecognized SQLException. It builds an
 * INVALID_ARGUMENT validation exception with ERROR severity and HTTP 400, keeps the SQLException
 * as root cause and passes its message as the parameter of the "error.unknown.sql.error" message.
 */
package com.telletix.dpa.database.validation.handlers.exceptions.sqlexception;

import com.zaltadex.ignite.common.exceptions.ExceptionCode;
import com.zaltadex.ignite.common.exceptions.MessageSeverity;
import com.telletix.dpa.database.validation.exceptions.DatabaseMonitorValidationExceptionBuilder;
import com.telletix.dpa.rest.HttpStatus;

import java.sql.SQLException;

public abstract class AbstractSqlExceptionHandlingService {

    protected void handleUnknownSqlException(final SQLException exception) {
        new DatabaseMonitorValidationExceptionBuilder()
                .setReason(ExceptionCode.INVALID_ARGUMENT)
                .setRootCause(exception)
                .setMessageSeverity(MessageSeverity.ERROR)
                .setHttpStatus(HttpStatus.BAD_REQUEST)
                .setParameterizedMessage("error.unknown.sql.error", exception.getMessage())
                .build()
                .ifPresent(ex -> {
                    throw ex;
                });
    }
}
