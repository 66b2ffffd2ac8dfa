/*
 * Routes each properties-service call to the implementation registered for the database type of
 * the given properties. Implementations are supplied through the string-keyed setter and stored
 * under DatabaseType keys. Looking up a type with no implementation throws
 * IllegalArgumentException instead of returning null.
 */
package com.telletix.dpa.database.properties;

import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.properties.domain.DatabaseProperties;

import java.util.EnumMap;
import java.util.Map;

/**
 * Delegate class that invokes the correct databasePropertiesService when class methods are called.
 */
public class DatabasePropertiesServiceDelegate<T extends DatabaseProperties> implements DatabasePropertiesService<T> {

    private final Map<DatabaseType, DatabasePropertiesService<T>> databasePropertiesServiceTargetMap =
            new EnumMap<>(DatabaseType.class);

    /**
     * Adds to the existing map without clearing it, so entries accumulate across calls; two string
     * keys that resolve to the same DatabaseType leave whichever one the input map iterates last.
     */
    public void setDatabasePropertiesServiceTargetMap(final Map<String, DatabasePropertiesService<T>> services) {
        services.forEach((key, value) -> databasePropertiesServiceTargetMap.put(DatabaseType.fromKey(key), value));
    }

    private DatabasePropertiesService<T> getDatabasePropertiesServiceTargetMap(final DatabaseType dbType) {
        final DatabasePropertiesService<T> databasePropertiesService = databasePropertiesServiceTargetMap.get(dbType);
        if (databasePropertiesService != null) {
            return databasePropertiesService;
        }
        throw new IllegalArgumentException("No Database Properties Service implementation provided for Database Type ["
                + dbType + "]");
    }

    @Override
    public String getDefaultDisplayName(final T dbProperties) {
        return getDatabasePropertiesServiceTargetMap(dbProperties.getType())
                .getDefaultDisplayName(dbProperties);
    }
}
