package com.telletix.dpa.database.validation.permissions;

import com.telletix.dpa.database.properties.domain.DatabaseProperties;
import com.telletix.dpa.database.validation.domain.DatabaseValidationResult;

/**
 * Interface for a service validating the monitoring user of the corresponding database system.
 */
public interface DatabaseMonitoringUserValidationService<T extends DatabaseProperties> {

    /**
     * Validates the monitoring user of the corresponding database system.
     *
     * @param databaseProperties Specific implementation of the {@link DatabaseProperties} object. Holder of properties
     *                           of a connection to database system.
     * @return A holder of a status for a monitoring user validation.
     */
    DatabaseValidationResult validateMonitoringUser(final T databaseProperties);
}
