/*
 * Declares the check of a database's properties for monitoring, which returns the validation
 * result paired with those properties.
 */
package com.telletix.dpa.database.validation;

import com.telletix.dpa.database.properties.domain.DatabaseProperties;
import com.telletix.dpa.database.validation.domain.DatabaseValidationResult;

import org.apache.commons.lang3.tuple.Pair;

public interface DatabaseMonitorValidationService {
    Pair<DatabaseValidationResult, DatabaseProperties> validateDatabaseForMonitoring(DatabaseProperties databaseProperties);
}
