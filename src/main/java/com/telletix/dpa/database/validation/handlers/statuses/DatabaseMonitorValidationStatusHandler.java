package com.telletix.dpa.database.validation.handlers.statuses;

import com.telletix.dpa.database.validation.domain.DatabaseValidationResult;
import com.telletix.dpa.database.validation.exceptions.DatabaseMonitorValidationException;

import java.util.Optional;

/**
 * The interface for a handler for statuses of database connection validation.
 */
@FunctionalInterface
interface DatabaseMonitorValidationStatusHandler {

    /**
     * Handles the given {@link DatabaseValidationResult}.
     *
     * @param validationResult The holder of database connection validation status.
     * @return An optional {@link DatabaseMonitorValidationException} for the given {@link DatabaseValidationResult}.
     */
    Optional<DatabaseMonitorValidationException> handle(final DatabaseValidationResult validationResult);
}
