/*
 * Routes an exception raised during database monitor validation to the handler registered for its
 * exact runtime class. The constructor builds a fixed map of three handlers: the networking and
 * driver handlers are created here, and the SQL handler is injected. handleException looks up the
 * handler by exception.getClass() and calls it. The handlers in this document all throw a
 * validation exception. A class with no entry is logged and replaced by a general
 * internal-server-error validation exception.
 */
package com.telletix.dpa.database.validation.handlers.exceptions;

import com.zaltadex.ignite.common.exceptions.ExceptionCode;
import com.zaltadex.ignite.common.exceptions.MessageSeverity;
import com.telletix.common.network.error.NetworkingException;
import com.telletix.dpa.connection.jdbc.exceptions.JdbcDriverException;
import com.telletix.dpa.database.validation.exceptions.DatabaseMonitorValidationException;
import com.telletix.dpa.database.validation.exceptions.DatabaseSqlException;
import com.telletix.dpa.database.validation.handlers.exceptions.sqlexception.DatabaseSqlExceptionHandlingService;
import com.telletix.dpa.rest.HttpStatus;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class DatabaseMonitorValidationExceptionManagerImpl implements DatabaseMonitorValidationExceptionManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseMonitorValidationExceptionManagerImpl.class);
    /**
     * Keys are exact classes, not hierarchies. Map.of makes the map immutable and would throw at
     * construction on a duplicate key.
     */
    private final Map<Class<? extends Exception>, DatabaseMonitorValidationExceptionHandler<? extends Exception>> exceptionHandlingServiceMap;

    @Autowired
    public DatabaseMonitorValidationExceptionManagerImpl(final DatabaseSqlExceptionHandlingService databaseSqlExceptionHandlingService) {
        this.exceptionHandlingServiceMap = Map.of(
                NetworkingException.class, new NetworkingExceptionHandlingService(),
                DatabaseSqlException.class, databaseSqlExceptionHandlingService,
                JdbcDriverException.class, new DriverExceptionHandlingService()
        );
    }

    @Override
    public void handleException(final Exception exception) {
        getExceptionHandlingService(exception).handle(exception);
    }

    /**
     * The lookup uses the exact class, so a subclass of NetworkingException, DatabaseSqlException
     * or JdbcDriverException finds no entry and ends in the general error below.
     */
    private DatabaseMonitorValidationExceptionHandler getExceptionHandlingService(final Exception exception) {
        final DatabaseMonitorValidationExceptionHandler exceptionHandlingService = exceptionHandlingServiceMap.get(exception.getClass());
        if (exceptionHandlingService != null) {
            return exceptionHandlingService;
        }

        // The stack trace is logged here because the exception thrown next is built without the
        // original as its cause.
        LOGGER.error("Unknown exception occurred", exception);
        throw new DatabaseMonitorValidationException(ExceptionCode.GENERAL_EXCEPTION, MessageSeverity.ERROR, HttpStatus.INTERNAL_SERVER_ERROR);
    }
}
