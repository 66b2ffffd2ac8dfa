/*
 * Forwards server-info and version requests to the service registered for each DatabaseType, so
 * callers can query any supported database through one object. Targets are registered through the
 * string-keyed setter and looked up on each call; a type with no target raises
 * IllegalArgumentException.
 */
package com.telletix.dpa.database.serverinfo;

import com.telletix.dpa.core.domain.VersionImpl;
import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.properties.domain.DatabaseProperties;
import com.telletix.dpa.database.serverinfo.domain.DatabaseServerInfo;

import java.util.EnumMap;
import java.util.Map;

/**
 * Delegate class that invokes the correct databaseServerInfoService when class methods are called.
 */
public class DatabaseServerInfoDelegatingService implements DatabaseServerInfoService {

    private final Map<DatabaseType, DatabaseServerInfoService> databaseServerInfoServiceTargetMap =
            new EnumMap<>(DatabaseType.class);

    /**
     * Entries accumulate across calls; a later key that resolves to a type already present
     * replaces that type's service.
     */
    public void setDatabaseServerInfoServiceTargetMap(final Map<String, DatabaseServerInfoService> services) {
        services.forEach((key, value) -> databaseServerInfoServiceTargetMap.put(DatabaseType.fromKey(key), value));
    }

    private DatabaseServerInfoService getDatabaseServerInfoServiceTargetMap(final DatabaseType dbType) {
        final DatabaseServerInfoService databaseServerInfoService = databaseServerInfoServiceTargetMap.get(dbType);
        if (databaseServerInfoService != null) {
            return databaseServerInfoService;
        }
        throw new IllegalArgumentException("No Database Server Info Service implementation provided for Database Type ["
                + dbType + "]");
    }

    @Override
    public DatabaseServerInfo getDatabaseServerInfo(final DatabaseProperties databaseProperties) {

        return getDatabaseServerInfoServiceTargetMap(databaseProperties.getType())
                .getDatabaseServerInfo(databaseProperties);
    }

    /**
     * Routes on the type argument itself, since no properties object is given, and passes the same
     * type on to the chosen service.
     */
    @Override
    public VersionImpl getDatabaseVersion(final DatabaseType dbType) {

        return getDatabaseServerInfoServiceTargetMap(dbType)
                .getDatabaseVersion(dbType);
    }
}
