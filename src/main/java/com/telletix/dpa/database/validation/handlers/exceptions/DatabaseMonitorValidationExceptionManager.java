package com.telletix.dpa.database.validation.handlers.exceptions;

/**
 * Interface representing a handler for a specific type of {@link Exception} handling. The intended behaviour is to
 * transform the input {@link Exception} to either custom {@link Exception} or log it.
 */
@FunctionalInterface
public interface DatabaseMonitorValidationExceptionManager {

    /**
     * Handles the {@link Exception} as designed by the given implementation.
     *
     * @param exception An {@link Exception} to transform.
     */
    void handleException(final Exception exception);
}
