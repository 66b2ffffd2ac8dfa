/*
 * Turns a PostgreSQL connection's SSL mode into driver property values keyed by "sslmode" and
 * "sslfactory". getSslConnectionProperties returns an empty map when the inherited
 * isSslModeOverride check is true. Otherwise it asks the inherited getSslProviderService for the
 * provider matching the SSL mode and returns that provider's map. DISABLE and REQUIRE yield only
 * "sslmode", while VERIFY_CA and VERIFY_FULL also name a socket factory class.
 */
package com.telletix.dpa.database.postgres.validation.connection.sslprovider;

import com.telletix.dpa.connection.ssl.ThreadLocalDelegatedSslSocketFactory;
import com.telletix.dpa.database.postgres.validation.connection.domain.PostgreSqlDatabaseConnectionProperties;
import com.telletix.dpa.database.properties.domain.enums.SslMode;
import com.telletix.dpa.database.validation.connection.sslprovider.AbstractSslConnectionPropertiesProvider;
import com.telletix.dpa.database.validation.connection.sslprovider.SslConnectionPropertiesProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLSocketFactory;

/**
 * Provides URL placeholder's values for SSL based on provided parameters {@code PostgreSqlDatabaseConnectionProperties}
 */
public class PostgreSqlSslConnectionPropertiesProvider
        extends AbstractSslConnectionPropertiesProvider<PostgreSqlDatabaseConnectionProperties> {

    private static final String SSL_MODE = "sslmode";
    private static final String SSL_FACTORY = "sslfactory";

    /**
     * The two driver property keys this provider can set, handed out unchanged by
     * getDatabaseDriverSslProperties.
     */
    private static final Set<String> SSL_PROPERTIES_FOR_OVERRIDE = Set.of(
            SSL_MODE,
            SSL_FACTORY
    );

    /**
     * One provider per SslMode. Each lambda calls an instance method, so the map is built per
     * instance rather than as a static constant.
     */
    private final Map<SslMode, SslConnectionPropertiesProvider<PostgreSqlDatabaseConnectionProperties>> sslProvidersMap =
            Map.of(
                    SslMode.DISABLE, properties -> buildSslPropertiesNoCustomFactory(properties),
                    SslMode.REQUIRE, properties -> buildSslPropertiesNoCustomFactory(properties),
                    SslMode.VERIFY_CA, properties -> buildSslPropertiesCustomFactory(properties),
                    SslMode.VERIFY_FULL, properties -> buildSslPropertiesCustomFactory(properties)
            );

    @Override
    public Map<String, String> getSslConnectionProperties(
            final PostgreSqlDatabaseConnectionProperties databaseConnectionProperties) {

        Map<String, String> sslConnectionProperties;

        // With an override, no sslmode or sslfactory values are produced and a new, modifiable
        // empty map is returned.
        if (!isSslModeOverride(databaseConnectionProperties)) {
            sslConnectionProperties = getSslProviderService(databaseConnectionProperties.getSslMode())
                    .getSslConnectionProperties(databaseConnectionProperties);
        } else {
            sslConnectionProperties = new HashMap<>();
        }

        return sslConnectionProperties;
    }

    protected Set<String> getDatabaseDriverSslProperties() {
        return SSL_PROPERTIES_FOR_OVERRIDE;
    }

    protected Map<SslMode, SslConnectionPropertiesProvider<PostgreSqlDatabaseConnectionProperties>> getDatabaseSslProvidersMap() {
        return sslProvidersMap;
    }

    private Map<String, String> buildSslPropertiesNoCustomFactory(
            final PostgreSqlDatabaseConnectionProperties databaseConnectionProperties) {
        // The mode's toString result becomes the "sslmode" value, and no factory entry is added.
        return Map.of(SSL_MODE, databaseConnectionProperties.getSslMode().toString());
    }

    private Map<String, String> buildSslPropertiesCustomFactory(
            final PostgreSqlDatabaseConnectionProperties databaseConnectionProperties) {
        // For example, VERIFY_FULL with no factory set on the builder yields two entries: the mode
        // string, and the fully qualified name of ThreadLocalDelegatedSslSocketFactory.
        return Map.of(SSL_MODE, databaseConnectionProperties.getSslMode().toString(),
                SSL_FACTORY, getSslFactory(databaseConnectionProperties).getName()
        );
    }

    private Class<? extends SSLSocketFactory> getSslFactory(
            final PostgreSqlDatabaseConnectionProperties databaseConnectionProperties) {
        Class<? extends SSLSocketFactory> sslSocketFactory = databaseConnectionProperties.getSslFactory();
        // The builder leaves the factory null unless withSslFactory was called, so the
        // thread-local delegating factory serves as the default.
        if (sslSocketFactory == null) {
            sslSocketFactory = ThreadLocalDelegatedSslSocketFactory.class;
        }

        return sslSocketFactory;
    }
}
