/*
 * Turns any JdbcDriverException into a DatabaseMonitorValidationException with code
 * DRIVER_NOT_LOADED, ERROR severity and HTTP 500, keeping the driver exception as the cause;
 * handle never returns normally.
 */
package com.telletix.dpa.database.validation.handlers.exceptions;

import com.zaltadex.ignite.common.exceptions.ExceptionCode;
import com.zaltadex.ignite.common.exceptions.MessageSeverity;
import com.telletix.dpa.connection.jdbc.exceptions.JdbcDriverException;
import com.telletix.dpa.database.validation.exceptions.DatabaseMonitorValidationException;
import com.telletix.dpa.rest.HttpStatus;

public class DriverExceptionHandlingService implements DatabaseMonitorValidationExceptionHandler<JdbcDriverException> {

    @Override
    public void handle(final JdbcDriverException exception) {
        throw new DatabaseMonitorValidationException(
                ExceptionCode.DRIVER_NOT_LOADED,
                MessageSeverity.ERROR,
                HttpStatus.INTERNAL_SERVER_ERROR,
                exception
        );
    }
}
