package com.telletix.dpa.database.validation.handlers.statuses;

import com.telletix.dpa.database.validation.domain.DatabaseValidationResult;
import com.telletix.dpa.database.validation.exceptions.DatabaseMonitorValidationException;

import java.util.Optional;

/**
 * The interface for a manager which has to be implemented to provide a method which will handle the
 * {@link DatabaseValidationResult} according to a status.
 */
@FunctionalInterface
public interface DatabaseMonitorValidationStatusManager {

    /**
     * Takes the {@link DatabaseValidationResult} and transforms it into success or exception, with a corresponding
     * action.
     *
     * @param validationResult The {@link DatabaseValidationResult} object.
     * @return A corresponding {@link DatabaseMonitorValidationException} if the given validationResult is not
     * validated.
     */
    Optional<DatabaseMonitorValidationException> handleValidationResult(final DatabaseValidationResult validationResult);
}
