/*
 * Turns a connection's SSL mode into MariaDB driver property strings. Each SslMode maps to a
 * provider lambda in sslProvidersMap that returns fixed values for useSsl, trustServerCertificate
 * and disableSslHostnameVerification. getSslConnectionProperties first calls the inherited
 * isSslModeOverride. If that is true, it returns an empty map; otherwise it picks the provider for
 * the connection's mode through the inherited getSslProviderService. The two protected getters
 * hand the property names and the mode map to that base class.
 */
package com.telletix.dpa.database.mariadb.validation.connection.sslprovider;

import com.telletix.dpa.database.mariadb.validation.connection.domain.MariaDBDatabaseConnectionProperties;
import com.telletix.dpa.database.properties.domain.enums.SslMode;
import com.telletix.dpa.database.validation.connection.sslprovider.AbstractSslConnectionPropertiesProvider;
import com.telletix.dpa.database.validation.connection.sslprovider.SslConnectionPropertiesProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * <pre>
 * MariaDB and SSL modes:
 * | DPA SSL mode | MariaDB "useSsl" | MariaDB "trustServerCertificate" | MariaDB "disableSslHostnameVerification" |
 * | ------------ | ---------------- | -------------------------------- | ----------------------------------------- |
 * | disable      | false            | N/A                              | N/A                                       |
 * | require      | true             | true                             | true                                      |
 * | verify-ca    | true             | false                            | true                                      |
 * | verify-full  | true             | false                            | false                                     |
 * </pre>
 */
public class MariaDBSslConnectionPropertiesProvider extends AbstractSslConnectionPropertiesProvider<MariaDBDatabaseConnectionProperties> {

    private static final String USE_SSL = "useSsl";
    private static final String TRUST_SERVER_CERTIFICATE = "trustServerCertificate";
    private static final String DISABLE_SSL_HOSTNAME_VERIFICATION = "disableSslHostnameVerification";

    /**
     * Returned by getDatabaseDriverSslProperties for the base class; Set.of makes it immutable and
     * fails at class initialisation if a name were repeated.
     */
    private static final Set<String> SSL_PROPERTIES_FOR_OVERRIDE =
            Set.of(
                    USE_SSL,
                    TRUST_SERVER_CERTIFICATE,
                    DISABLE_SSL_HOSTNAME_VERIFICATION
            );

    /**
     * Covers all four modes in the table; each lambda ignores its argument, and Map.of makes the
     * map itself immutable.
     */
    private final Map<SslMode, SslConnectionPropertiesProvider<MariaDBDatabaseConnectionProperties>> sslProvidersMap = Map.of(
            SslMode.DISABLE, properties -> buildSslPropertiesNoSsl(properties),
            SslMode.REQUIRE, properties -> buildSslPropertiesNoVerification(properties),
            SslMode.VERIFY_CA, properties -> buildSslPropertiesTrustHostname(properties),
            SslMode.VERIFY_FULL, properties -> buildSslPropertiesVerifyHostname(properties)
    );

    @Override
    public Map<String, String> getSslConnectionProperties(MariaDBDatabaseConnectionProperties databaseConnectionProperties) {
        // Only a connection without an SSL override gets mode-derived properties.
        if (!isSslModeOverride(databaseConnectionProperties)) {
            SslConnectionPropertiesProvider<MariaDBDatabaseConnectionProperties> sslProviderService =
                    getSslProviderService(databaseConnectionProperties.getSslMode());
            return sslProviderService.getSslConnectionProperties(databaseConnectionProperties);
        }
        // A new mutable map with no entries, so no SSL property is contributed when the override
        // check is true.
        return new HashMap<>();
    }

    protected Set<String> getDatabaseDriverSslProperties() {
        return SSL_PROPERTIES_FOR_OVERRIDE;
    }

    protected Map<SslMode, SslConnectionPropertiesProvider<MariaDBDatabaseConnectionProperties>> getDatabaseSslProvidersMap() {
        return sslProvidersMap;
    }

    /**
     * DISABLE sets only useSsl; the two verification flags are left out because they have no
     * effect without SSL.
     */
    private Map<String, String> buildSslPropertiesNoSsl(MariaDBDatabaseConnectionProperties databaseConnectionProperties) {
        return Map.of(
                USE_SSL, "false"
        );
    }

    /**
     * REQUIRE encrypts the connection but accepts any server certificate and skips the hostname
     * check.
     */
    private Map<String, String> buildSslPropertiesNoVerification(MariaDBDatabaseConnectionProperties databaseConnectionProperties) {
        return  Map.of(
                USE_SSL, "true",
                TRUST_SERVER_CERTIFICATE, "true",
                DISABLE_SSL_HOSTNAME_VERIFICATION, "true"
        );
    }

    /**
     * VERIFY_CA validates the certificate chain but still skips the hostname check.
     */
    private Map<String, String> buildSslPropertiesTrustHostname(MariaDBDatabaseConnectionProperties databaseConnectionProperties) {
        return Map.of(
                USE_SSL, "true",
                TRUST_SERVER_CERTIFICATE, "false",
                DISABLE_SSL_HOSTNAME_VERIFICATION, "true"
        );
    }

    /**
     * VERIFY_FULL turns on both certificate and hostname verification.
     */
    private Map<String, String> buildSslPropertiesVerifyHostname(MariaDBDatabaseConnectionProperties databaseConnectionProperties) {
        return  Map.of(
                USE_SSL, "true",
                TRUST_SERVER_CERTIFICATE, "false",
                DISABLE_SSL_HOSTNAME_VERIFICATION, "false"
        );
    }
}
