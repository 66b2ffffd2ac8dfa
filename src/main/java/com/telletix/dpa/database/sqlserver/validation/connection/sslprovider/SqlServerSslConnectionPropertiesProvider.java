/*
 * Turns the SSL mode chosen for a SQL Server connection into the driver properties encrypt,
 * trustServerCertificate, trustManagerClass and trustManagerConstructorArg.
 * getSslConnectionProperties asks the inherited getSslProviderService for the provider that
 * matches the mode. This class supplies the per-mode functions through getDatabaseSslProvidersMap,
 * and each function returns a new immutable map. When the base class reports that the SSL mode is
 * overridden, the method returns no properties at all.
 */
package com.telletix.dpa.database.sqlserver.validation.connection.sslprovider;

import com.telletix.dpa.connection.ssl.ThreadLocalCertificateCapturingTrustManager;
import com.telletix.dpa.connection.ssl.sqlserver.SqlServerHostnameVerifierTrustManager;
import com.telletix.dpa.database.properties.domain.enums.SslMode;
import com.telletix.dpa.database.sqlserver.validation.connection.domain.SqlServerDatabaseConnectionProperties;
import com.telletix.dpa.database.validation.connection.sslprovider.AbstractSslConnectionPropertiesProvider;
import com.telletix.dpa.database.validation.connection.sslprovider.SslConnectionPropertiesProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SqlServerSslConnectionPropertiesProvider extends AbstractSslConnectionPropertiesProvider<SqlServerDatabaseConnectionProperties> {
    // SSL parameters
    private static final String ENCRYPTION_PROPERTY = "encrypt";
    private static final String TRUST_CERTIFICATE_PROPERTY = "trustServerCertificate";
    private static final String TRUST_MANAGER_CLASS_PROPERTY = "trustManagerClass";

    private static final String TRUST_MANAGER_CLASS_ARG_PROPERTY = "trustManagerConstructorArg";

    /**
     * These are the keys handed to the base class through getDatabaseDriverSslProperties. The
     * constructor-argument key is not among them.
     */
    private static final Set<String> SSL_PROPERTIES_FOR_OVERRIDE = Set.of(ENCRYPTION_PROPERTY, TRUST_CERTIFICATE_PROPERTY, TRUST_MANAGER_CLASS_PROPERTY);

    /**
     * Four modes are mapped. DISABLE turns encryption off and REQUIRE encrypts. VERIFY_CA and
     * VERIFY_FULL also set trustServerCertificate to false and name a trust manager class for the
     * driver to load.
     */
    private final java.util.Map<SslMode, SslConnectionPropertiesProvider<SqlServerDatabaseConnectionProperties>> sslProvidersMap = Map.of(
            SslMode.DISABLE, connectionProperties -> buildSslEncryptionDisabledProperties(connectionProperties),
            SslMode.REQUIRE, connectionProperties -> buildSslEncryptionPreferredProperties(connectionProperties),
            SslMode.VERIFY_CA, connectionProperties -> buildSslEncryptionCertValidationProperties(connectionProperties),
            SslMode.VERIFY_FULL, connectionProperties -> buildSslEncryptionHostnameValidationProperties(connectionProperties));


    @Override
    public java.util.Map<String, String> getSslConnectionProperties(final SqlServerDatabaseConnectionProperties databaseConnectionProperties) {
        // When the mode is overridden, this returns an empty mutable map, so the caller gets no
        // driver SSL keys from this provider.
        if (!isSslModeOverride(databaseConnectionProperties)) {
            return getSslProviderService(databaseConnectionProperties.getSslMode()).getSslConnectionProperties(databaseConnectionProperties);
        }
        return new HashMap<>();
    }

    protected Set<String> getDatabaseDriverSslProperties() {
        return SSL_PROPERTIES_FOR_OVERRIDE;
    }

    @Override
    protected Map<SslMode, SslConnectionPropertiesProvider<SqlServerDatabaseConnectionProperties>> getDatabaseSslProvidersMap() {
        return sslProvidersMap;
    }

    private Map<String, String> buildSslEncryptionDisabledProperties(final SqlServerDatabaseConnectionProperties databaseConnectionProperties) {
        return Map.of(ENCRYPTION_PROPERTY, "false");
    }

    private Map<String, String> buildSslEncryptionPreferredProperties(final SqlServerDatabaseConnectionProperties databaseConnectionProperties) {
        // With trustServerCertificate set to true, the driver encrypts the connection without
        // validating the server certificate.
        return Map.of(ENCRYPTION_PROPERTY, "true", TRUST_CERTIFICATE_PROPERTY, "true");
    }

    private Map<String, String> buildSslEncryptionCertValidationProperties(
            final SqlServerDatabaseConnectionProperties databaseConnectionProperties) {
        // Only the class name is passed, not an instance, because the driver builds the named
        // trust manager itself.
        return Map.of(
                ENCRYPTION_PROPERTY, "true",
                TRUST_CERTIFICATE_PROPERTY, "false",
                TRUST_MANAGER_CLASS_PROPERTY, ThreadLocalCertificateCapturingTrustManager.class.getName()
        );
    }

    private Map<String, String> buildSslEncryptionHostnameValidationProperties(final SqlServerDatabaseConnectionProperties databaseConnectionProperties) {
        // The host becomes the trust manager's constructor argument, so host db01 yields
        // trustManagerConstructorArg=db01. Map.of throws NullPointerException if getHost() returns
        // null.
        return  Map.of(
                ENCRYPTION_PROPERTY, "true",
                TRUST_CERTIFICATE_PROPERTY, "false",
                TRUST_MANAGER_CLASS_PROPERTY, SqlServerHostnameVerifierTrustManager.class.getName(),
                TRUST_MANAGER_CLASS_ARG_PROPERTY, databaseConnectionProperties.getHost()
        );
    }

}
