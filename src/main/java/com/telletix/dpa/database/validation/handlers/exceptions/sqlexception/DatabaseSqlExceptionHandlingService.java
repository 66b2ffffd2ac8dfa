/*
 * Dispatches a DatabaseSqlException to the handler registered for its database type. The
 * constructor receives handlers keyed by string and converts each key with DatabaseType.fromKey.
 * handle then looks up exception.getDatabaseType() and delegates to the handler found.
 */
package com.telletix.dpa.database.validation.handlers.exceptions.sqlexception;

import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.validation.exceptions.DatabaseSqlException;
import com.telletix.dpa.database.validation.handlers.exceptions.DatabaseMonitorValidationExceptionHandler;

import java.util.Map;
import java.util.stream.Collectors;

public class DatabaseSqlExceptionHandlingService implements DatabaseMonitorValidationExceptionHandler<DatabaseSqlException> {

    private final Map<DatabaseType, DatabaseMonitorValidationExceptionHandler<DatabaseSqlException>> sqlExceptionHandlingServiceMap;

    public DatabaseSqlExceptionHandlingService(final Map<String, DatabaseMonitorValidationExceptionHandler<DatabaseSqlException>> services) {
        // If two string keys convert to the same DatabaseType, Collectors.toMap throws
        // IllegalStateException here, so construction fails.
        this.sqlExceptionHandlingServiceMap = services.entrySet().stream()
                .collect(Collectors.toMap(service -> DatabaseType.fromKey(service.getKey()), Map.Entry::getValue));
    }

    @Override
    public void handle(final DatabaseSqlException exception) {
        final DatabaseMonitorValidationExceptionHandler<DatabaseSqlException> sqlExceptionHandler = sqlExceptionHandlingServiceMap.get(exception.getDatabaseType());
        if (sqlExceptionHandler != null) {
            // The delegate is expected to throw. If it returns normally, control falls through to
            // the IllegalArgumentException below, even though a handler was registered.
            sqlExceptionHandlingServiceMap.get(exception.getDatabaseType())
                    .handle(exception);
        }
        // This is reached when no handler is registered for the exception's database type, or when
        // the delegate returned without throwing.
        throw new IllegalArgumentException("Error handling service for SQLException for Database Type [" + exception.getDatabaseType() + "] not registered.");
    }
}
