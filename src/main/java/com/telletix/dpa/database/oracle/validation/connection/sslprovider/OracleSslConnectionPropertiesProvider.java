/*
 * Maps the chosen SSL mode of an Oracle connection to Oracle driver properties through a fixed
 * table of per-mode lambdas. getSslConnectionProperties first asks the inherited
 * isSslModeOverride; when it is false, the inherited getSslProviderService picks the lambda for
 * the connection's mode from getDatabaseSslProvidersMap. getDatabaseDriverSslProperties returns
 * the four driver property keys to the base class.
 */
package com.telletix.dpa.database.oracle.validation.connection.sslprovider;

import com.telletix.dpa.database.oracle.validation.connection.domain.OracleDatabaseConnectionProperties;
import com.telletix.dpa.database.properties.domain.enums.SslMode;
import com.telletix.dpa.database.validation.connection.sslprovider.AbstractSslConnectionPropertiesProvider;
import com.telletix.dpa.database.validation.connection.sslprovider.SslConnectionPropertiesProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * <pre>
 * Oracle JDBC thin driver and SSL modes (TCPS itself is chosen by the connection URL):
 * | DPA SSL mode | "oracle.net.ssl_server_dn_match" |
 * | ------------ | -------------------------------- |
 * | disable      | N/A                              |
 * | require      | false                            |
 * | verify-ca    | false                            |
 * | verify-full  | true                             |
 * </pre>
 * The server certificate is checked against the trust store given by the {@code javax.net.ssl.trustStore*}
 * properties, or the driver's default when none is given.
 */
public class OracleSslConnectionPropertiesProvider
        extends AbstractSslConnectionPropertiesProvider<OracleDatabaseConnectionProperties> {

    private static final String SSL_SERVER_DN_MATCH = "oracle.net.ssl_server_dn_match";
    private static final String TRUST_STORE = "javax.net.ssl.trustStore";
    private static final String TRUST_STORE_TYPE = "javax.net.ssl.trustStoreType";
    private static final String TRUST_STORE_PASSWORD = "javax.net.ssl.trustStorePassword";

    /**
     * Immutable set of the DN-match key and the three trust store keys, passed to the base class
     * through getDatabaseDriverSslProperties.
     */
    private static final Set<String> SSL_PROPERTIES_FOR_OVERRIDE = Set.of(
            SSL_SERVER_DN_MATCH,
            TRUST_STORE,
            TRUST_STORE_TYPE,
            TRUST_STORE_PASSWORD
    );

    /**
     * Each lambda ignores its argument and returns an immutable Map.of result. DISABLE gives an
     * empty map. REQUIRE and VERIFY_CA both turn DN matching off and differ only in their enum
     * key. VERIFY_FULL, for example, yields {oracle.net.ssl_server_dn_match=true}.
     */
    private final Map<SslMode, SslConnectionPropertiesProvider<OracleDatabaseConnectionProperties>> sslProvidersMap =
            Map.of(
                    SslMode.DISABLE, properties -> Map.of(),
                    SslMode.REQUIRE, properties -> Map.of(SSL_SERVER_DN_MATCH, "false"),
                    SslMode.VERIFY_CA, properties -> Map.of(SSL_SERVER_DN_MATCH, "false"),
                    SslMode.VERIFY_FULL, properties -> Map.of(SSL_SERVER_DN_MATCH, "true")
            );

    @Override
    public Map<String, String> getSslConnectionProperties(
            final OracleDatabaseConnectionProperties databaseConnectionProperties) {
        // When the override check is false, the per-mode map is returned as is, so callers that
        // add entries must copy it first, as the MariaDB URL builder does with its own provider.
        if (!isSslModeOverride(databaseConnectionProperties)) {
            return getSslProviderService(databaseConnectionProperties.getSslMode())
                    .getSslConnectionProperties(databaseConnectionProperties);
        }
        // When the override check is true, the result is an empty mutable HashMap, so no
        // mode-derived entries are set.
        return new HashMap<>();
    }

    protected Set<String> getDatabaseDriverSslProperties() {
        return SSL_PROPERTIES_FOR_OVERRIDE;
    }

    protected Map<SslMode, SslConnectionPropertiesProvider<OracleDatabaseConnectionProperties>> getDatabaseSslProvidersMap() {
        return sslProvidersMap;
    }
}
