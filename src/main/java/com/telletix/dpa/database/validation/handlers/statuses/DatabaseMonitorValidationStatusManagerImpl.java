/*
 * Picks which status handler should report a validation result and returns the exception that
 * handler builds, if any. The database status takes priority: its handler is used whenever that
 * status is not VALID. The monitoring user handler is used only when the database is VALID but the
 * user status is not. When both are VALID no handler runs and the result is an empty Optional.
 */
package com.telletix.dpa.database.validation.handlers.statuses;

import com.telletix.dpa.database.validation.domain.DatabaseValidationResult;
import com.telletix.dpa.database.validation.domain.enums.DatabaseStatus;
import com.telletix.dpa.database.validation.domain.enums.UserStatus;
import com.telletix.dpa.database.validation.exceptions.DatabaseMonitorValidationException;

import java.util.Map;
import java.util.Optional;

public class DatabaseMonitorValidationStatusManagerImpl implements DatabaseMonitorValidationStatusManager {

    /**
     * Keyed by the status enum class, so a lookup uses the status value's getClass(). Map.of makes
     * the map immutable.
     */
    private final Map<Class<? extends Enum<? extends Enum<?>>>, DatabaseMonitorValidationStatusHandler> validationStatusHandlingServiceMap =
        Map.of(DatabaseStatus.class, new DatabaseStatusHandlingService(), UserStatus.class, new MonitoringUserStatusHandlingService());

    public Optional<DatabaseMonitorValidationException> handleValidationResult(final DatabaseValidationResult validationResult) {
        // flatMap passes on an empty result from the handler itself, which happens when no rule
        // matches the status.
        return getValidationResultHandlingService(validationResult).flatMap(handlingService -> handlingService.handle(validationResult));
    }

    // The database status is checked first; the monitoring user status only when the database is valid.
    private Optional<DatabaseMonitorValidationStatusHandler> getValidationResultHandlingService(final DatabaseValidationResult validationResult) {
        if (validationResult.getDatabaseValidationStatus() != DatabaseStatus.VALID) {
            return Optional.of(validationStatusHandlingServiceMap.get(validationResult.getDatabaseValidationStatus().getClass()));
        } else if (validationResult.getMonitoringUserValidationStatus() != UserStatus.VALID) {
            return Optional.of(validationStatusHandlingServiceMap.get(validationResult.getMonitoringUserValidationStatus().getClass()));
        } else {
            return Optional.empty();
        }
    }
}
