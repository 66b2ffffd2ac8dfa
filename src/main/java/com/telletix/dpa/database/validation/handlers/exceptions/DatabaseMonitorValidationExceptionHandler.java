package com.telletix.dpa.database.validation.handlers.exceptions;

/**
 * The interface for a handler for {@link Exception} for validation of database connection and monitoring user.
 *
 * @param <T> The type of {@link Exception} this handler can manage.
 */
@FunctionalInterface
public interface DatabaseMonitorValidationExceptionHandler<T extends java.lang.Exception> {

    /**
     * Handles the {@link Exception} based on business rules.
     *
     * @param exception An {@link Exception} to manage.
     */
    void handle(T exception);
}
