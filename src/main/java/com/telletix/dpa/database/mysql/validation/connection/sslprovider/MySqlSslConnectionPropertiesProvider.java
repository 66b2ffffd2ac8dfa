/*
 * Turns a connection's SslMode into values for the MySQL driver properties useSSL,
 * trustServerCertificate and disableSslHostnameVerification. Each mode maps to a method that
 * returns a fixed map of these keys, and the lookup by mode goes through getSslProviderService
 * from the base class. When the base class reports that the SSL mode is overridden, this provider
 * returns an empty map instead.
 */
package com.telletix.dpa.database.mysql.validation.connection.sslprovider;

import com.telletix.dpa.database.mysql.validation.connection.domain.MySqlDatabaseConnectionProperties;
import com.telletix.dpa.database.properties.domain.enums.SslMode;
import com.telletix.dpa.database.validation.connection.sslprovider.AbstractSslConnectionPropertiesProvider;
import com.telletix.dpa.database.validation.connection.sslprovider.SslConnectionPropertiesProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * SSL Connection properties provider for MySQL.
 *
 */
public class MySqlSslConnectionPropertiesProvider
        extends AbstractSslConnectionPropertiesProvider<MySqlDatabaseConnectionProperties> {
    private static final String USE_SSL = "useSSL";
    private static final String TRUST_SERVER_CERTIFICATE = "trustServerCertificate";
    private static final String DISABLE_SSL_HOSTNAME_VERIFICATION = "disableSslHostnameVerification";

    /**
     * Names of every driver property this provider can set, exposed through
     * getDatabaseDriverSslProperties.
     */
    private static final Set<String> SSL_PROPERTIES_FOR_OVERRIDE = Set.of(
            USE_SSL,
            TRUST_SERVER_CERTIFICATE,
            DISABLE_SSL_HOSTNAME_VERIFICATION
    );

    /**
     * Instance field because the entries are method references bound to this object; it holds four
     * modes and getDatabaseSslProvidersMap exposes it.
     */
    private final Map<SslMode, SslConnectionPropertiesProvider<MySqlDatabaseConnectionProperties>> sslProvidersMap =
            Map.of(
                    SslMode.DISABLE, this::buildSslPropertiesNoSsl,
                    SslMode.REQUIRE, this::buildSslPropertiesNoVerification,
                    SslMode.VERIFY_CA, this::buildSslPropertiesTrustHostname,
                    SslMode.VERIFY_FULL, this::buildSslPropertiesVerifyHostname
            );

    @Override
    public Map<String, String> getSslConnectionProperties(MySqlDatabaseConnectionProperties databaseConnectionProperties) {
        if (!isSslModeOverride(databaseConnectionProperties)) {
            return getSslProviderService(databaseConnectionProperties.getSslMode()).getSslConnectionProperties(databaseConnectionProperties);
        }

        // Returns a new mutable map, while the maps from the other branch are immutable Map.of
        // instances that reject put calls.
        return new HashMap<>();
    }

    protected Set<String> getDatabaseDriverSslProperties() {
        return SSL_PROPERTIES_FOR_OVERRIDE;
    }

    protected Map<SslMode, SslConnectionPropertiesProvider<MySqlDatabaseConnectionProperties>> getDatabaseSslProvidersMap() {
        return sslProvidersMap;
    }

    private Map<String, String> buildSslPropertiesNoSsl(MySqlDatabaseConnectionProperties databaseConnectionProperties) {
        // DISABLE: a single entry turning SSL off; the certificate and hostname keys are omitted.
        return Map.of(USE_SSL, "false");
    }

    private Map<String, String> buildSslPropertiesNoVerification(MySqlDatabaseConnectionProperties databaseConnectionProperties) {
        // REQUIRE: encrypts but trusts any server certificate and skips the hostname check.
        return Map.of(
                USE_SSL, "true",
                TRUST_SERVER_CERTIFICATE, "true",
                DISABLE_SSL_HOSTNAME_VERIFICATION, "true"
        );
    }

    private Map<String, String> buildSslPropertiesTrustHostname(MySqlDatabaseConnectionProperties databaseConnectionProperties) {
        // VERIFY_CA: the certificate is checked, since the trust flag is false, but hostname
        // verification stays disabled.
        return Map.of(
                USE_SSL, "true",
                TRUST_SERVER_CERTIFICATE, "false",
                DISABLE_SSL_HOSTNAME_VERIFICATION, "true"
        );
    }

    private Map<String, String> buildSslPropertiesVerifyHostname(MySqlDatabaseConnectionProperties databaseConnectionProperties) {
        // VERIFY_FULL: both the certificate and the hostname are checked.
        return Map.of(
                USE_SSL, "true",
                TRUST_SERVER_CERTIFICATE, "false",
                DISABLE_SSL_HOSTNAME_VERIFICATION, "false"
        );
    }
}
