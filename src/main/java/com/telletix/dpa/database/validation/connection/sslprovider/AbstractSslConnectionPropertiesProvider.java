package com.telletix.dpa.database.validation.connection.sslprovider;

import com.telletix.dpa.database.properties.domain.enums.SslMode;
import com.telletix.dpa.database.validation.connection.domain.DatabaseConnectionProperties;

import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

public abstract class AbstractSslConnectionPropertiesProvider<T extends DatabaseConnectionProperties>
        implements SslConnectionPropertiesProvider<T> {

    /**
     * Returns true if at least one of the database driver ssl properties is contained
     * in the jdbcDriverProperties or additionalProperties sub-objects. False otherwise.
     *
     * @param databaseConnectionProperties subtype of DatabaseConnectionProperties
     * @return true for ssl mode override, false otherwise
     */
    protected boolean isSslModeOverride(T databaseConnectionProperties) {

        // Both maps must be non-null; an empty map just contributes no match.
        final Map<String, String> jdbcDriverPropertiesMap = databaseConnectionProperties.getJdbcDriverProperties();
        final Map<String, String> driverConnPropertiesMap = databaseConnectionProperties.getAdditionalProperties();

        // Only keys are compared, so a driver SSL property given with any value, even empty,
        // counts as an override. Either map matching is enough.
        return CollectionUtils.containsAny(jdbcDriverPropertiesMap.keySet(), getDatabaseDriverSslProperties()) ||
                CollectionUtils.containsAny(driverConnPropertiesMap.keySet(), getDatabaseDriverSslProperties());
    }

    /**
     * Returns appropriate service for given SslMode.
     *
     * @param sslMode ssl mode from the connection properties
     * @return appropriate ssl connection properties provider service
     */
    protected SslConnectionPropertiesProvider<T> getSslProviderService(SslMode sslMode) {

        final Map<SslMode, SslConnectionPropertiesProvider<T>> propertiesProviderMap = getDatabaseSslProvidersMap();

        // Checked before get so that an unregistered mode fails with a message naming the mode,
        // instead of returning null to the caller.
        if (!propertiesProviderMap.containsKey(sslMode)) {
            throw new IllegalArgumentException("Ssl Connection Properties Provider not defined for ssl mode ["
                    + sslMode + "]"
            );
        }

        return propertiesProviderMap.get(sslMode);
    }

    /**
     * Returns set of ssl properties of the database driver.
     *
     * @return set of ssl properties
     */
    protected abstract Set<String> getDatabaseDriverSslProperties();

    /**
     * Returns map containing ssl mode provider mapping for the subclass specific database.
     *
     * @return map containing ssl mode provider mapping
     */
    protected abstract Map<SslMode, SslConnectionPropertiesProvider<T>> getDatabaseSslProvidersMap();
}
