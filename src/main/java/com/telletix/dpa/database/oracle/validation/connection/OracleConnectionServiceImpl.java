/*
 * Opens a JDBC connection to an Oracle database from stored database settings, runs a
 * caller-supplied callback while that connection is live, and returns the callback's result.
 * connect maps the database properties to connection properties, validates them, loads the driver,
 * and then connects with the URL from getJdbcConnectionUrl and the property map from
 * getConnectionProperties. While the callback runs, the connection is registered with the
 * inherited data source service as a single-connection data source, and it is closed afterwards.
 * If the first attempt fails with one specific recoverable error and no truststore was supplied,
 * one retry is made with truststore settings taken from JVM system properties or the JVM's cacerts
 * file. The URL form depends on the authentication schema: a host/port address, a raw descriptor,
 * a tnsnames alias, or LDAP directory URLs.
 */
package com.telletix.dpa.database.oracle.validation.connection;

import com.telletix.dpa.connection.ConnectionWrapper;
import com.telletix.dpa.connection.jdbc.domain.JdbcDriver;
import com.telletix.dpa.database.oracle.config.OracleNameResolutionService;
import com.telletix.dpa.database.oracle.properties.OracleLdapProperties;
import com.telletix.dpa.database.oracle.properties.OracleSqlNetProperties;
import com.telletix.dpa.database.oracle.properties.domain.OracleDatabaseProperties;
import com.telletix.dpa.database.oracle.properties.domain.builders.OracleDatabasePropertiesBuilder;
import com.telletix.dpa.database.oracle.validation.connection.domain.OracleDatabaseConnectionProperties;
import com.telletix.dpa.database.oracle.validation.connection.domain.builders.OracleDatabaseConnectionPropertiesBuilder;
import com.telletix.dpa.database.properties.domain.enums.AuthenticationSchema;
import com.telletix.dpa.database.properties.domain.enums.SslMode;
import com.telletix.dpa.database.validation.connection.AbstractDatabaseConnectionService;
import com.telletix.dpa.database.validation.connection.DatabaseConnectionService;
import com.telletix.dpa.database.validation.connection.authscheme.AuthenticationSchemePropertiesProvider;
import com.telletix.dpa.database.validation.connection.sslprovider.SslConnectionPropertiesProvider;
import com.telletix.dpa.database.validation.domain.DatabaseValidationResult;
import com.telletix.dpa.database.validation.domain.ValidationContext;
import com.telletix.dpa.database.validation.exceptions.ConfigurationNotFoundException;
import com.telletix.dpa.database.validation.exceptions.InvalidConnectionPropertyException;

import java.io.IOException;
import java.nio.file.Path;
import java.security.cert.CertificateException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.StrSubstitutor;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.VisibleForTesting;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

/**
 * Oracle database connection service implementation.
 */
public class OracleConnectionServiceImpl extends AbstractDatabaseConnectionService<OracleDatabaseConnectionProperties>
        implements DatabaseConnectionService<OracleDatabaseProperties, OracleDatabaseConnectionProperties> {

    private static final Logger LOGGER = LoggerFactory.getLogger(OracleConnectionServiceImpl.class);
    /**
     * Driver property that sets the program name recorded for the database session;
     * getConnectionProperties always overwrites it with the fixed name below.
     */
    private static final String PROPERTY_NAME_FOR_APPLICATION = "v$session.program";
    private static final String APPLICATION_NAME_FOR_CONNECTION = "IgniteMonitor";
    /**
     * Driver read timeout in milliseconds, derived from the socket timeout, which is given in
     * seconds.
     */
    private static final String PROPERTY_FOR_TIMEOUT = "oracle.jdbc.ReadTimeout";
    /**
     * Directory the driver searches for tnsnames.ora; it is set only when the JVM system property
     * of the same name is absent.
     */
    private static final String PROPERTY_FOR_TNS_ADMIN = "oracle.net.tns_admin";
    /**
     * TCPS address template filled by StrSubstitutor; connectDataKey becomes SERVICE_NAME or SID,
     * and security is either empty or the DN-matching block below.
     */
    private static final String SSL_ENABLED_TNS_DESCRIPTOR = "(DESCRIPTION = (ADDRESS = (PROTOCOL = TCPS)" +
                                                             "(HOST = ${host})(PORT = ${port}))(CONNECT_DATA = " +
                                                             "(${connectDataKey} = ${serviceIdentifier}))${security})";
    /**
     * Appended only for VERIFY_FULL, so the driver checks that the server certificate's CN equals
     * the host name used to connect.
     */
    private static final String SSL_ENABLED_HOSTNAME_VERIFICATION =
            "(SECURITY=(SSL_SERVER_CERT_DN=\"CN=${certDn}\"))";

    /**
     * Supplies the credential properties for the chosen authentication schema and validates them
     * before any connection attempt.
     */
    private final AuthenticationSchemePropertiesProvider<OracleDatabaseConnectionProperties>
            authenticationSchemePropertiesProvider;
    /**
     * Supplies SSL-related driver properties; its entries override authentication entries that use
     * the same keys.
     */
    private final SslConnectionPropertiesProvider<OracleDatabaseConnectionProperties> sslConnectionPropertiesProvider;

    /**
     * Locates tnsnames.ora, ldap.ora and sqlnet.ora, and provides the directory passed to the
     * driver as the TNS admin folder.
     */
    private final OracleNameResolutionService oracleNameResolutionService;

    @Autowired
    public OracleConnectionServiceImpl(
            final AuthenticationSchemePropertiesProvider<OracleDatabaseConnectionProperties>
                    authenticationSchemePropertiesProvider,
            final SslConnectionPropertiesProvider<OracleDatabaseConnectionProperties> sslConnectionPropertiesProvider,
            final OracleNameResolutionService oracleNameResolutionService) {
        this.authenticationSchemePropertiesProvider = authenticationSchemePropertiesProvider;
        this.sslConnectionPropertiesProvider = sslConnectionPropertiesProvider;
        this.oracleNameResolutionService = oracleNameResolutionService;
    }

    /**
     * Builds connection properties, checks them, and loads the driver before the connection is
     * wrapped. The callback receives a copy of the input properties with the driver class name
     * refreshed from the resolved JdbcDriver, so later steps use the same driver. The connection
     * stays open only while the callback runs.
     */
    @Override
    public Pair<DatabaseValidationResult, OracleDatabaseProperties> connect(
            final OracleDatabaseProperties databaseProperties,
            final Function<OracleDatabaseProperties, Pair<DatabaseValidationResult, OracleDatabaseProperties>> execute)
            throws SQLException, CertificateException, IOException {
        LOGGER.trace("connect(databaseProperties = [{}])", databaseProperties);
        OracleDatabaseConnectionProperties connectionProperties = getDatabaseConnectionProperties(databaseProperties);
        //Validate properties and check that required name resolution files exist.
        validateDatabasePropertiesForConnection(connectionProperties);
        //Load the JDBC driver
        loadDriver(connectionProperties);

        // The lambda is typed as DatabaseValidationResultSupplier through the class argument, and
        // it runs only when connect() is called at the end of the chain.
        return ConnectionWrapper.withGlobalTrustManager()
                                .wrap(() -> {
                                    Properties properties = new Properties();
                                    // DriverManager needs java.util.Properties, so the
                                    // unmodifiable map from getConnectionProperties is copied into
                                    // a mutable Properties object, which the retry path can clear
                                    // and refill.
                                    properties.putAll(getConnectionProperties(connectionProperties));
                                    try (Connection connection = DriverManager.getConnection(
                                            getJdbcConnectionUrl(connectionProperties),
                                            properties)) {
                                        // The second constructor argument makes the data source
                                        // ignore close calls, so the surrounding
                                        // try-with-resources stays the only place that closes the
                                        // connection.
                                        SingleConnectionDataSource ds =
                                                new SingleConnectionDataSource(connection, true);
                                        databaseDataSourceService.setDataSource(ds,
                                                databaseProperties.getType());
                                        // Pass refreshed values (like driverClassName) to later execution.
                                        OracleDatabaseProperties updatedDbProperties =
                                                new OracleDatabasePropertiesBuilder()
                                                        .copy(databaseProperties)
                                                        .withJdbcDriverClassName(connectionProperties
                                                                .getJdbcDriver()
                                                                .getDriverClassName())
                                                        .build();
                                        // The callback runs inside the try block, so it can use
                                        // the registered data source before the connection is
                                        // closed.
                                        return execute.apply(updatedDbProperties);
                                    } catch (SQLRecoverableException ex) {
                                        // A retry happens only when the SQL state and vendor error
                                        // code match these exact values and the caller has not
                                        // already set a truststore; every other recoverable error
                                        // is rethrown unchanged at the throw below.
                                        if ("08006".equals(ex.getSQLState())
                                            && ex.getErrorCode() == 17002
                                            && !connectionProperties.getAdditionalProperties()
                                                                    .containsKey("javax.net.ssl.trustStore")) {
                                            // handle missing truststore exception using default java.home cacerts
                                            // close incorrectly created dataSource and attempt a cacerts data source
                                            // address truststore issue by retrying connection and referencing cacerts
                                            //"$JAVA_HOME/lib/security/cacerts"
                                            databaseDataSourceService.closeDataSource();
                                            // A fresh map holds the three truststore settings.
                                            // Each setting prefers the JVM system property and
                                            // otherwise falls back to the cacerts file under
                                            // java.home, a built-in default password, or the JKS
                                            // type.
                                            Map<String, String> additionalProperties = new HashMap<>();
                                            additionalProperties.put("javax.net.ssl.trustStore",
                                                                     System.getProperty("javax.net.ssl.trustStore",
                                                                                        Path.of(System.getProperty(
                                                                                                        "java.home"),
                                                                                                "lib",
                                                                                                "security",
                                                                                                "cacerts")
                                                                                            .toAbsolutePath()
                                                                                            .toString()));
                                            additionalProperties.put("javax.net.ssl.trustStorePassword",
                                                                     System.getProperty(
                                                                             "javax.net.ssl"
                                                                             + ".trustStorePassword",
                                                                             "changeit"));
                                            // Default trust store type is JKS
                                            additionalProperties.put("javax.net.ssl.trustStoreType",
                                                                     System.getProperty("javax.net.ssl"
                                                                                        + ".trustStoreType", "JKS"));

                                            // if the user specified verify full keep server DN matching enabled
                                            if (connectionProperties.getSslMode() == SslMode.VERIFY_FULL) {
                                                additionalProperties.put("oracle.net.ssl_server_dn_match", "true");
                                            }
                                            // The retry properties come from the original database
                                            // properties with the driver class name refreshed and
                                            // the truststore map set as additional properties, so
                                            // they pass through the same mapping and
                                            // property-building path as the first attempt.
                                            OracleDatabaseProperties cacertsDatabaseProperties =
                                                    new OracleDatabasePropertiesBuilder()
                                                            .copy(databaseProperties)
                                                            .withJdbcDriverClassName(connectionProperties
                                                                    .getJdbcDriver().getDriverClassName())
                                                            .withAdditionalProperties(additionalProperties)
                                                            .build();

                                            // Mapping again means getConnectionProperties merges
                                            // the new truststore entries into the driver
                                            // properties the same way it handles any other
                                            // additional property.
                                            OracleDatabaseConnectionProperties cacertsConnectionProperties =
                                                    getDatabaseConnectionProperties(cacertsDatabaseProperties);

                                            // Clearing first removes any key from the first
                                            // attempt that the retry map does not contain, rather
                                            // than only overwriting matching keys.
                                            properties.clear();
                                            properties.putAll(getConnectionProperties(cacertsConnectionProperties));
                                            // This is the only retry; an exception thrown here
                                            // propagates to the caller without any further
                                            // fallback.
                                            try (Connection connection =
                                                         DriverManager.getConnection(
                                                                 getJdbcConnectionUrl(cacertsConnectionProperties),
                                                                 properties)) {
                                                // wrap Connection in new SingleConnectionDataSource
                                                SingleConnectionDataSource ds =
                                                        new SingleConnectionDataSource(connection, true);
                                                // Registers the retry connection exactly as on the
                                                // first attempt, so the callback sees the same data
                                                // source contract whichever attempt succeeded.
                                                databaseDataSourceService.setDataSource(ds,
                                                        cacertsDatabaseProperties.getType());
                                                // Pass refreshed values (like driverClassName) to later execution.
                                                OracleDatabaseProperties updatedDbProperties =
                                                        new OracleDatabasePropertiesBuilder()
                                                                .copy(cacertsDatabaseProperties)
                                                                .withJdbcDriverClassName(cacertsConnectionProperties
                                                                        .getJdbcDriver()
                                                                        .getDriverClassName())
                                                                .build();
                                                return execute.apply(updatedDbProperties);
                                            }
                                        }
                                        // Reached when the retry condition is false, so the
                                        // original exception reaches the caller.
                                        throw ex;
                                    } finally {
                                        // Runs on every exit path, including after a successful
                                        // retry and after an exception from the callback.
                                        databaseDataSourceService.closeDataSource();
                                    }
                                },
                                                            DatabaseValidationResultSupplier.class)
                                .connect();
    }

    /**
     * Checks run in a fixed order: authentication-scheme validation first, then the tnsnames.ora
     * file when a TNS name is set, then the ldap.ora file when an LDAP name is set. The first
     * failure throws, and nothing is returned on success.
     */
    @Override
    public void validateDatabasePropertiesForConnection(OracleDatabaseConnectionProperties connectionProperties) {
        LOGGER.trace("validateDatabasePropertiesForConnection(connectionProperties = [{}])",
                connectionProperties);
        ValidationContext validationContext =
                authenticationSchemePropertiesProvider.validateAuthenticationSchemeProperties(connectionProperties);
        // Any parameter collected in the validation context counts as a failure, and the whole
        // context goes into the exception so every problem is reported together.
        if (!validationContext.getValidationContextParameters().isEmpty()) {
            throw new InvalidConnectionPropertyException(validationContext);
        }
        // The file is required only when a non-blank TNS name is present; other schemas pass even
        // without tnsnames.ora.
        if (StringUtils.isNotBlank(connectionProperties.getTnsName()) && !oracleNameResolutionService.getTnsNamesFileExists()) {
            throw new ConfigurationNotFoundException("The tnsnames.ora file is missing.");
        }
        if (StringUtils.isNotBlank(connectionProperties.getLdapName()) && !oracleNameResolutionService.getLdapFileExists()) {
            throw new ConfigurationNotFoundException("The ldap.ora file is missing.");
        }
    }

    /**
     * Every branch starts from the driver's URL prefix. For PASSWORD without SSL, a service name
     * gives prefix + "//db:1521/ORCL" and a SID gives prefix + "db:1521:ORCL". For PASSWORD with
     * SSL, a full TCPS descriptor is built, and the other schemas delegate to helpers or append
     * the descriptor as given.
     */
    @Override
    public String getJdbcConnectionUrl(final OracleDatabaseConnectionProperties connectionProperties) {
        LOGGER.trace("getJdbcConnectionUrl(connectionProperties = [{}])", connectionProperties);
        JdbcDriver driver = connectionProperties.getJdbcDriver();
        StringBuilder url = new StringBuilder(driver.getUrlPrefix());
        AuthenticationSchema authenticationSchema = connectionProperties.getAuthenticationSchema();
        // Every SSL mode other than DISABLE selects the TCPS descriptor form instead of the
        // host:port form.
        final boolean isSslEnabled = connectionProperties.getSslMode() != SslMode.DISABLE;
        String connUrl;
        switch (authenticationSchema) {
            case PASSWORD:
                if (isSslEnabled) {
                    // A null host becomes an empty string, so the template never contains the text
                    // "null" for the host; this also affects the certificate CN under VERIFY_FULL.
                    final String host = connectionProperties.getHost() != null ? connectionProperties.getHost()
                            : "";
                    // A non-blank service name takes precedence over the SID, and the same choice
                    // sets the connect-data key to SERVICE_NAME or SID.
                    final boolean useServiceName = StringUtils.isNotBlank(connectionProperties.getServiceName());
                    final String serviceIdentifier = useServiceName
                            ? connectionProperties.getServiceName()
                            : connectionProperties.getSid();
                    String descriptorSecurity = "";
                    if (connectionProperties.getSslMode() == SslMode.VERIFY_FULL) {
                        // For host "db", this produces (SECURITY=(SSL_SERVER_CERT_DN="CN=db")),
                        // which is substituted into the security placeholder.
                        descriptorSecurity = StrSubstitutor.replace(
                                SSL_ENABLED_HOSTNAME_VERIFICATION, Map.of(
                                        "certDn", host));
                    }
                    // With host "db", port 2484, service "ORCL" and a mode other than VERIFY_FULL,
                    // this yields prefix + (DESCRIPTION = (ADDRESS = (PROTOCOL = TCPS)(HOST =
                    // db)(PORT = 2484))(CONNECT_DATA = (SERVICE_NAME = ORCL))).
                    connUrl = url.append(StrSubstitutor.replace(SSL_ENABLED_TNS_DESCRIPTOR, Map.of(
                            "connectDataKey", useServiceName ? "SERVICE_NAME" : "SID",
                            "host", host,
                            "port", String.valueOf(
                                    connectionProperties.getPort()),
                            "serviceIdentifier", serviceIdentifier != null ? serviceIdentifier
                                    : "",
                            "security", descriptorSecurity))).toString();
                } else {
                    // Uses the same service-name-over-SID precedence as the SSL branch, but
                    // produces the slash form for a service name and the colon form for a SID.
                    if (StringUtils.isNotBlank(connectionProperties.getServiceName())) {
                        connUrl = url.append("//").append(connectionProperties.getHost())
                                .append(':').append(connectionProperties.getPort()).append('/')
                                .append(connectionProperties.getServiceName()).toString();
                    } else {
                        connUrl = url.append(connectionProperties.getHost())
                                .append(':').append(connectionProperties.getPort())
                                .append(':').append(connectionProperties.getSid()).toString();
                    }
                }
                break;
            case TNS_DESCRIPTOR:
                // The stored descriptor is appended verbatim after the prefix, with no validation
                // or substitution.
                connUrl = url.append(connectionProperties.getTnsDescriptor()).toString();
                break;
            case TNS_NAME:
                connUrl = getTnsNameUrl(connectionProperties).toString();
                break;
            case AD:
                connUrl = getLdapNameUrl(connectionProperties).toString();
                break;
            default:
                // Reached for any authentication schema not handled above, so an unsupported
                // schema fails before any connection attempt.
                throw new IllegalStateException(
                        "Authentication schema [" + authenticationSchema
                                + "] is not supported for Oracle database instance."
                );
        }
        LOGGER.debug("Connection URL to Oracle database = [{}]", connUrl);
        return connUrl;
    }

    /**
     * Later sources override earlier ones in this order: authentication properties, SSL
     * properties, caller additional properties, the fixed program name, then the read timeout. The
     * TNS admin directory is added only when neither the JVM nor the earlier sources set it. The
     * returned map cannot be modified.
     */
    @Override
    public Map<String, String> getConnectionProperties(final OracleDatabaseConnectionProperties connectionProperties) {
        LOGGER.trace("getConnectionProperties(connectionProperties = [{}])", connectionProperties);
        Map<String, String> connPropMap =
                new HashMap<>(authenticationSchemePropertiesProvider.getAuthenticationSchemeProperties(
                        connectionProperties));
        connPropMap.putAll(sslConnectionPropertiesProvider.getSslConnectionProperties(connectionProperties));
        if (!connectionProperties.getAdditionalProperties().isEmpty()) {
            connPropMap.putAll(connectionProperties.getAdditionalProperties());
        }
        // Set after the additional properties, so a caller cannot override the program name
        // through them.
        connPropMap.put(PROPERTY_NAME_FOR_APPLICATION, APPLICATION_NAME_FOR_CONNECTION);
        // putIfAbsent together with the system-property check means an explicit JVM setting or
        // caller-provided value always wins over the name resolution service's directory.
        if (System.getProperty(PROPERTY_FOR_TNS_ADMIN) == null) {
            // the driver resolves TNS aliases from the same folder as the name resolution service
            connPropMap.putIfAbsent(PROPERTY_FOR_TNS_ADMIN, oracleNameResolutionService.getConfigurationDirectory());
        }
        // Zero or negative values add no read timeout. A positive value such as 30 seconds becomes
        // "30000" milliseconds and replaces any value supplied earlier.
        if (connectionProperties.getSocketTimeout() > 0) {
            String socketTimeoutMillis = String.valueOf(connectionProperties.getSocketTimeout() * 1000);
            connPropMap.put(PROPERTY_FOR_TIMEOUT, socketTimeoutMillis);
        }
        LOGGER.debug("Connection properties to Oracle database = [{}]", getConnPropsForLogging(connPropMap));
        return Collections.unmodifiableMap(connPropMap);
    }


    /**
     * The lambda in connect needs a shape that can throw SQLException, which
     * java.util.function.Supplier does not allow.
     */
    @FunctionalInterface
    public interface DatabaseValidationResultSupplier {
        Pair<DatabaseValidationResult, OracleDatabaseProperties> connect() throws SQLException;
    }

    /**
     * Copies each connection-relevant field from the stored database properties. The monitoring
     * user becomes the username, and the driver class name is resolved to a JdbcDriver. connect
     * calls this again for the truststore retry, so any field added here also reaches the retry
     * path.
     */
    @VisibleForTesting
    protected OracleDatabaseConnectionProperties getDatabaseConnectionProperties(
            final OracleDatabaseProperties dbProperties) {
        return new OracleDatabaseConnectionPropertiesBuilder()
                .withSid(dbProperties.getSid())
                .withServiceName(dbProperties.getServiceName())
                .withTnsDescriptor(dbProperties.getTnsDescriptor())
                .withTnsName(dbProperties.getTnsName())
                .withLdapName(dbProperties.getLdapName())
                .withPort(dbProperties.getPort())
                .withHost(dbProperties.getHost())
                .withJdbcDriver(JdbcDriver.fromClassName(dbProperties.getJdbcDriverClassName()))
                .withUsername(dbProperties.getMonitoringUser())
                .withPassword(dbProperties.getPassword())
                .withAuthenticationSchema(dbProperties.getAuthenticationSchema())
                .withCertificate(dbProperties.getCertificate())
                .withSslMode(dbProperties.getSslMode())
                .withDeploymentLocationType(dbProperties.getDeploymentLocationType())
                .withJdbcDriverProperties(dbProperties.getJdbcDriverProperties())
                .withAdditionalProperties(dbProperties.getAdditionalProperties())
                .build();
    }

    private StringBuilder getLdapNameUrl(final OracleDatabaseConnectionProperties connectionProperties) {
        JdbcDriver driver = connectionProperties.getJdbcDriver();
        StringBuilder url = new StringBuilder(driver.getUrlPrefix());
        String context = "/" + connectionProperties.getLdapName() + ",cn=OracleContext";
        Optional<OracleLdapProperties> oracleLdapPropertiesOpt = oracleNameResolutionService.getOracleLdapProperties();

        // The returned value is discarded; this call only throws when the properties are absent,
        // which makes the get() below safe to call.
        oracleLdapPropertiesOpt.orElseThrow(
                () -> new ConfigurationNotFoundException(
                        "The ldap.ora file is empty or does not contain DIRECTORY_SERVERS required property."));

        final OracleLdapProperties oracleLdapProperties = oracleLdapPropertiesOpt.get();
        // The admin context suffix is optional; when it is blank, the context ends at
        // cn=OracleContext.
        if (StringUtils.isNotBlank(oracleLdapProperties.getDefaultAdminContext())) {
            context += "," + oracleLdapProperties.getDefaultAdminContext();
        }
        // Copied into an effectively final variable because the lambda below cannot capture the
        // reassigned context.
        String finalContext = context;
        String[] directoryServers = oracleLdapProperties.getDirectoryServers();
        // An empty server list is rejected explicitly, because joining an empty stream would
        // produce a URL containing only the prefix.
        if (directoryServers.length == 0) {
            throw new ConfigurationNotFoundException("Property DIRECTORY_SERVERS in ldap.ora file is empty.");
        }
        return url.append(
                Arrays.stream(directoryServers)
                      .map(directoryServer -> "ldap://" + directoryServer + finalContext)
                      .collect(Collectors.joining(" "))
        );
    }

    /**
     * Returns the driver prefix followed by the TNS alias, qualified when needed. A name without a
     * dot, such as "ORCL", gains the sqlnet.ora default domain when one is set, giving
     * "ORCL.corp". A name ending with a dot, such as "ORCL.", has that dot stripped to "ORCL". Any
     * other name is used as given.
     */
    private StringBuilder getTnsNameUrl(final OracleDatabaseConnectionProperties connectionProperties) {
        JdbcDriver driver = connectionProperties.getJdbcDriver();
        StringBuilder url = new StringBuilder(driver.getUrlPrefix());
        String tnsName = connectionProperties.getTnsName();
        String alias = tnsName;
        if (tnsName != null && !tnsName.contains(".")) {
            //Get Domain from sqlnet.ora
            Optional<OracleSqlNetProperties> oracleSqlNetProperties = oracleNameResolutionService.getSqlNetProperties();

            // If sqlnet.ora is missing or its default domain is blank, execution falls through and
            // the unqualified name is used unchanged.
            if (oracleSqlNetProperties.isPresent()
                && StringUtils.isNotBlank(oracleSqlNetProperties.get().getDefaultDomain())) {
                alias = alias + "." + oracleSqlNetProperties.get().getDefaultDomain();
                return url.append(alias);
            }
        }
        // Only names that already contain a dot can reach this check with a trailing dot, because
        // dotless names skip it; the check means the name should be used exactly as written
        // without a domain.
        if (tnsName != null && tnsName.endsWith(".")) {
            //Remove last "."
            alias = tnsName.substring(0, tnsName.length() - 1);
        }

        return url.append(alias);
    }
}
