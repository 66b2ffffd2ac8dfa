/*
 * Routes each monitoring validation to the service registered for the database's type, adding no
 * behaviour of its own. Registrations arrive keyed by string and are stored under
 * DatabaseType.fromKey of that key. A type with no registration fails with
 * IllegalArgumentException.
 */
package com.telletix.dpa.database.validation;

import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.properties.domain.DatabaseProperties;
import com.telletix.dpa.database.validation.domain.DatabaseValidationResult;

import java.util.EnumMap;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

public class DatabaseMonitorValidationDelegatingService implements DatabaseMonitorValidationService {

    /**
     * An EnumMap, so each type holds at most one service.
     */
    private final Map<DatabaseType, DatabaseMonitorValidationService> databaseMonitorValidationServiceTargetMap =
            new EnumMap<>(DatabaseType.class);

    public void setDatabaseMonitorValidationServiceTargetMap(
            Map<String, DatabaseMonitorValidationService> databaseMonitorValidationServiceTargetMap) {

        // Entries are added without clearing the map; two string keys that resolve to the same
        // type leave only the later service.
        databaseMonitorValidationServiceTargetMap.forEach((key, value) -> this
                .databaseMonitorValidationServiceTargetMap.put
                        (DatabaseType.fromKey(key), value));

    }

    private DatabaseMonitorValidationService getDatabaseMonitorValidationServiceFromTargetMap(DatabaseType dbType) {
        DatabaseMonitorValidationService databaseMonitorValidationService =
                databaseMonitorValidationServiceTargetMap.get(dbType);

        // A missing registration fails with IllegalArgumentException instead of returning null.
        if (databaseMonitorValidationService != null) {
            return databaseMonitorValidationService;
        } else {
            throw new IllegalArgumentException("No Database Monitor Validation Service implementation "
                    + "provided for Database Type [" + dbType + "]");
        }
    }

    @Override
    public Pair<DatabaseValidationResult, DatabaseProperties> validateDatabaseForMonitoring(DatabaseProperties
            databaseProperties) {
        // The call is forwarded unchanged, and the chosen service's pair is returned as is.
        return getDatabaseMonitorValidationServiceFromTargetMap(databaseProperties.getType())
                .validateDatabaseForMonitoring(databaseProperties);
    }
}
