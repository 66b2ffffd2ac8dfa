/*
 * Routes each connection or validation request to the service registered for its database type. A
 * map keyed by DatabaseType is filled from string keys, and each call looks up its target by the
 * type carried on its argument, then forwards the call unchanged. The map must be populated before
 * connect or validateDatabasePropertiesForConnection is called, or every lookup fails.
 */
package com.telletix.dpa.database.validation.connection;

import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.properties.domain.DatabaseProperties;
import com.telletix.dpa.database.validation.connection.domain.DatabaseConnectionProperties;
import com.telletix.dpa.database.validation.domain.DatabaseValidationResult;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.sql.SQLException;
import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.lang3.tuple.Pair;

/**
 * This class provides database connection delegation service for all types of Database Properties and Database Connection Properties
 */
public class DatabaseConnectionDelegatingService<T extends DatabaseProperties, P extends DatabaseConnectionProperties> implements DatabaseConnectionService<T, P> {

    private final Map<DatabaseType, DatabaseConnectionService<T, P>> databaseConnServiceTargetMap = new EnumMap<>(DatabaseType.class);

    public void setDatabaseConnServiceTargetMap(Map<String, DatabaseConnectionService<T, P>> services) {
        // Each string key is converted with DatabaseType.fromKey. If two keys resolve to the same
        // type, the one seen later in the given map's iteration replaces the earlier. Entries
        // already present are kept, not cleared.
        services.forEach((key, value) -> databaseConnServiceTargetMap.put(DatabaseType.fromKey(key), value));
    }

    private DatabaseConnectionService<T, P> getDatabaseConnServiceTargetMap(DatabaseType dbType) {
        DatabaseConnectionService<T, P> databaseConnService = databaseConnServiceTargetMap.get(dbType);
        if (databaseConnService != null) {
            return databaseConnService;
        } else {
            // An unregistered type fails here with a message naming it, so the forwarded call is
            // never made on a null service.
            throw new IllegalArgumentException("No Database Connection Service implementation provided for Database Type [" + dbType + "]");
        }
    }

    @Override
    public Pair<DatabaseValidationResult, T> connect(T databaseProperties, Function<T, Pair<DatabaseValidationResult, T>> execute) throws SQLException, CertificateException, IOException {
        return getDatabaseConnServiceTargetMap(databaseProperties.getType()).connect(databaseProperties, execute);
    }

    @Override
    public void validateDatabasePropertiesForConnection(P connectionProperties) {
        getDatabaseConnServiceTargetMap(connectionProperties.getType()).validateDatabasePropertiesForConnection(connectionProperties);
    }

}
