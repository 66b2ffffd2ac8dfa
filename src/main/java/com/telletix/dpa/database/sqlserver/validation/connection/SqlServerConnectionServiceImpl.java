/*
 * Opens a JDBC connection to a Microsoft SQL Server database and runs a caller-supplied check
 * against it. connect first turns the stored database properties into connection properties and
 * picks the driver. It then validates them through the authentication-scheme provider and loads
 * the driver. Inside a ConnectionWrapper it opens the connection, using the URL from
 * getJdbcConnectionUrl and the property set from getConnectionProperties. That connection is
 * registered as a single-connection data source only for the length of the callback. The SSL
 * provider only feeds URL parameters, while the authentication provider feeds both validation and
 * the driver properties.
 */
package com.telletix.dpa.database.sqlserver.validation.connection;

import com.telletix.dpa.connection.ConnectionWrapper;
import com.telletix.dpa.connection.jdbc.domain.JdbcDriver;
import com.telletix.dpa.database.sqlserver.properties.domain.SqlServerDatabaseProperties;
import com.telletix.dpa.database.sqlserver.properties.domain.builders.SqlServerDatabasePropertiesBuilder;
import com.telletix.dpa.database.sqlserver.validation.connection.domain.SqlServerDatabaseConnectionProperties;
import com.telletix.dpa.database.sqlserver.validation.connection.domain.builders.SqlServerDatabaseConnectionPropertiesBuilder;
import com.telletix.dpa.database.validation.connection.AbstractDatabaseConnectionService;
import com.telletix.dpa.database.validation.connection.DatabaseConnectionService;
import com.telletix.dpa.database.validation.connection.authscheme.AuthenticationSchemePropertiesProvider;
import com.telletix.dpa.database.validation.connection.sslprovider.SslConnectionPropertiesProvider;
import com.telletix.dpa.database.validation.domain.DatabaseValidationResult;
import com.telletix.dpa.database.validation.domain.ValidationContext;
import com.telletix.dpa.database.validation.exceptions.InvalidConnectionPropertyException;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.VisibleForTesting;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

public class SqlServerConnectionServiceImpl 
    extends AbstractDatabaseConnectionService<SqlServerDatabaseConnectionProperties>
    implements DatabaseConnectionService<SqlServerDatabaseProperties, SqlServerDatabaseConnectionProperties> {

    private static final Logger LOGGER = LoggerFactory.getLogger(SqlServerConnectionServiceImpl.class);

    /**
     * The language and application name below are sent with every connection by
     * getConnectionProperties. They are written after any additional properties, so they replace
     * user-supplied keys with the same names.
     */
    private static final String PROPERTY_NAME_FOR_LANGUAGE = "LANGUAGE";
    private static final String LANGUAGE_FOR_CONNECTION = "us_english";

    private static final String PROPERTY_NAME_FOR_APPLICATION = "applicationName";
    private static final String APPLICATION_NAME_FOR_CONNECTION = "IgniteMonitor";

    /**
     * Used only while building the URL, where its SSL parameters are added as URL parameters.
     */
    private final SslConnectionPropertiesProvider<SqlServerDatabaseConnectionProperties> sslConnectionPropertiesProvider;
    /**
     * Chooses validation rules and login properties by authentication scheme; consulted first for
     * validation and again when the driver properties are built.
     */
    private final AuthenticationSchemePropertiesProvider<SqlServerDatabaseConnectionProperties> authenticationSchemePropertiesProvider;

    @Autowired
    public SqlServerConnectionServiceImpl(
        SslConnectionPropertiesProvider<SqlServerDatabaseConnectionProperties> sslConnectionPropertiesProvider,
        AuthenticationSchemePropertiesProvider<SqlServerDatabaseConnectionProperties> authenticationSchemePropertiesProvider) {
        this.sslConnectionPropertiesProvider = sslConnectionPropertiesProvider;
        this.authenticationSchemePropertiesProvider = authenticationSchemePropertiesProvider;
    }

    @Override
    public Pair<DatabaseValidationResult, SqlServerDatabaseProperties> connect(SqlServerDatabaseProperties dbProperties,
        Function<SqlServerDatabaseProperties, Pair<DatabaseValidationResult, SqlServerDatabaseProperties>> execute)
        throws SQLException, CertificateException, IOException {
        LOGGER.debug("SqlServerConnectionServiceImpl connect (dbProperties = [{}])", dbProperties);
        // The driver here comes from JdbcDriver.fromClassName on the stored class name. The branch
        // below only forces the JTDS constant when the name matches it case-insensitively;
        // otherwise the driver resolved by the builder is left as it is.
        SqlServerDatabaseConnectionProperties connectionProperties = getDatabaseConnectionProperties(dbProperties);

        if (Objects.nonNull(dbProperties) && Objects.nonNull(dbProperties.getJdbcDriverClassName()) && !dbProperties.getJdbcDriverClassName().isEmpty()
                && dbProperties.getJdbcDriverClassName().equalsIgnoreCase(JdbcDriver.JTDS_SQL_SERVER.toString())) {
            LOGGER.debug("SqlServerConnectionServiceImpl connect  Set the JTDS Driver in SQL server dbProperties.getJdbcDriverClassName() {} ", dbProperties.getJdbcDriverClassName());
            connectionProperties.setJdbcDriver(JdbcDriver.JTDS_SQL_SERVER);
        }
        else {
            LOGGER.debug("SqlServerConnectionServiceImpl connect  Set the Local MS JDBC Driver in SQL server {} ", JdbcDriver.MS_SQL);
        }

        // Order matters: invalid authentication settings throw InvalidConnectionPropertyException
        // here, before the driver is loaded or any connection is attempted.
        validateDatabasePropertiesForConnection(connectionProperties);
        loadDriver(connectionProperties);

        // The wrapper applies the global trust manager and the stored certificate around the
        // lambda and returns it typed as a DatabaseValidationResultSupplier, so nothing connects
        // until connect() is called at the end.
        DatabaseValidationResultSupplier dbConnection = ConnectionWrapper
                .withGlobalTrustManager()
                .withCertificate(dbProperties.getCertificate())
                .wrap(() -> {
                    Properties properties = new Properties();
                    // These properties go to the driver alongside the URL. The URL carries SSL,
                    // JDBC and timeout parameters, while this set carries login and session
                    // settings.
                    properties.putAll(getConnectionProperties(connectionProperties));
                    try {
                        Connection connection = DriverManager.getConnection(getJdbcConnectionUrl(connectionProperties), properties);
                        // With suppressClose set to true, close() calls from code using the data
                        // source do not close the connection; releasing it is left to
                        // closeDataSource in the finally block.
                        SingleConnectionDataSource ds = new SingleConnectionDataSource(connection, true);

                        databaseDataSourceService.setDataSource(ds, dbProperties.getType());
                        // The callback gets a copy of the input with the user, domain and driver
                        // class name that were actually used for this connection, so a JTDS
                        // override made above is reported back to the caller.
                        SqlServerDatabaseProperties updatedDbProperties = new SqlServerDatabasePropertiesBuilder(connectionProperties.getJdbcDriver().getDriverClassName())
                            .copy(dbProperties)
                                .withMonitoringUser(connectionProperties.getUsername())
                                .withDomain(connectionProperties.getDomain())
                                .withJdbcDriverClassName(connectionProperties.getJdbcDriver().getDriverClassName())
                                .build();
                        return execute.apply(updatedDbProperties);

                    } finally {
                        // Runs on every exit from the try block, including when getConnection or
                        // execute throws, and even if setDataSource was never reached.
                        databaseDataSourceService.closeDataSource();
                    }
                }, DatabaseValidationResultSupplier.class);
        // Only now does the wrapped lambda run; its result, or any SQLException, passes straight
        // to the caller.
        return dbConnection.connect();
    }



    /**
     * Validates connection parameters specific to SQL Server authentication scheme.
     *
     * @param connectionProperties contains information regarding the authentication of the DB
     *     connection
     */
    @Override
    public void validateDatabasePropertiesForConnection(SqlServerDatabaseConnectionProperties connectionProperties) {
        LOGGER.debug("validateDatabasePropertiesForConnection(connectionProperties = [{}])", connectionProperties);
        ValidationContext validationContext = authenticationSchemePropertiesProvider
            .validateAuthenticationSchemeProperties(
                connectionProperties);

        // A single collected entry is enough to abort the connection attempt; an empty context
        // means every scheme-specific check passed.
        if (!validationContext.getValidationContextParameters().isEmpty()) {
            throw new InvalidConnectionPropertyException(validationContext);
        }
    }

    /**
     * Returns a connection url that would be used to connect to an Microsoft SQL Server database.
     * Note that Microsoft SQL Server uses "database" term different from that of a "schema".
     *
     * @param connectionProperties contains information regarding the connection parameters
     * @return the database connect URL that can be used by a JDBC driver to connect to a Microsoft SQL Server database.
     */
    @Override
    public String getJdbcConnectionUrl(SqlServerDatabaseConnectionProperties connectionProperties) {
        LOGGER.debug("SqlServerConnectionServiceImpl getJdbcConnectionUrl (connectionProperties = [{}])", connectionProperties);
        JdbcDriver driver = connectionProperties.getJdbcDriver();

        //Connection format: {url_prefix}{host_or_ip};instanceName={named_instance} or
        //{url_prefix}{host_or_ip}:{port}
        StringBuilder url = new StringBuilder(driver.getUrlPrefix())
            .append(connectionProperties.getHost());
        LOGGER.debug("SqlServerConnectionServiceImpl getJdbcConnectionUrl url = [{}])", url);

        // Named instances are addressed by name and the port is left out. For host db1, instance
        // INST gives prefix + db1;instanceName=INST, while a plain port 1433 gives prefix +
        // db1:1433.
        if (connectionProperties.isNamedInstance()) {
            url.append(";instanceName=").append(connectionProperties.getInstanceName());
        } else {
            url.append(':').append(connectionProperties.getPort());
        }

        // Blank or null database names add nothing; Sales, for example, appends ;database=Sales.
        if (StringUtils.isNotBlank(connectionProperties.getDatabaseName())) {
            url.append(";database=").append(connectionProperties.getDatabaseName());
        }

        // Copied into a new HashMap so the two calls below can add entries without touching the
        // map returned by the SSL provider. HashMap iteration also means the order of these
        // parameters in the URL is not fixed.
        Map<String, String> connProps = new HashMap<>(
            sslConnectionPropertiesProvider.getSslConnectionProperties(connectionProperties));

        setJdbcProperties(connectionProperties, connProps);
        setConnectionTimeout(connectionProperties, connProps);

        // The separator comes from the chosen driver and is used both before the first parameter
        // and when joining the rest. With no SSL, JDBC or timeout entries, the URL ends after the
        // host, instance or database part.
        if (!connProps.isEmpty()) {
            String propertySeparator = driver.getPropertySeparator();
            url.append(propertySeparator)
                .append(joinConnectionProperties(connProps, propertySeparator));
        }

        LOGGER.debug("SqlServerConnectionServiceImpl getJdbcConnectionUrl Connection URL to SQL Server database = [{}]", url);
        return url.toString();
    }

    /*Method to set additional properties to user preference for Microsoft SQL Server */
    @Override
    public Map<String, String> getConnectionProperties(SqlServerDatabaseConnectionProperties connectionProperties) {

        LOGGER.trace("getConnectionProperties(connectionProperties = [{}])", connectionProperties);

        // Starts from the scheme's login map and mutates it. Additional properties then overwrite
        // login keys with the same names; an additional integratedSecurity=false, for example,
        // would replace the true set by the Windows scheme.
        Map<String, String> connPropMap = authenticationSchemePropertiesProvider
            .getAuthenticationSchemeProperties(connectionProperties);

        if (!connectionProperties.getAdditionalProperties().isEmpty()) {
            connPropMap.putAll(connectionProperties.getAdditionalProperties());
        }

        connPropMap.put(PROPERTY_NAME_FOR_APPLICATION, APPLICATION_NAME_FOR_CONNECTION);
        connPropMap.put(PROPERTY_NAME_FOR_LANGUAGE, LANGUAGE_FOR_CONNECTION);
        // Logged through getConnPropsForLogging rather than as the raw map.
        LOGGER.debug("Connection properties to SQL Server database = [{}]", getConnPropsForLogging(connPropMap));
        return connPropMap;
    }

    /**
     * Field-by-field copy into connection properties. The only derived value is the driver,
     * resolved from the stored class name by JdbcDriver.fromClassName, and connect may later
     * override it.
     */
    @VisibleForTesting
    protected SqlServerDatabaseConnectionProperties getDatabaseConnectionProperties(SqlServerDatabaseProperties dbProperties) {
        return new SqlServerDatabaseConnectionPropertiesBuilder()
            .withDatabaseName(dbProperties.getDatabaseName())
            .withInstanceName(dbProperties.getInstanceName())
            .withPort(dbProperties.getPort())
            .withHost(dbProperties.getHost())
            .withJdbcDriver(JdbcDriver.fromClassName(dbProperties.getJdbcDriverClassName()))
            .withUsername(dbProperties.getMonitoringUser())
            .withDomain(dbProperties.getDomain())
            .withPassword(dbProperties.getPassword())
            .withAuthenticationSchema(dbProperties.getAuthenticationSchema())
            .withCertificate(dbProperties.getCertificate())
            .withSslMode(dbProperties.getSslMode())
            .withDeploymentLocationType(dbProperties.getDeploymentLocationType())
            .withJdbcDriverProperties(dbProperties.getJdbcDriverProperties())
            .withAdditionalProperties(dbProperties.getAdditionalProperties())
            .withIsGmsaAuth(dbProperties.isGmsaAuth())
            .build();
    }

    /**
     * Target type for ConnectionWrapper.wrap. Unlike a plain Supplier, its single method may throw
     * SQLException, which connect passes on to its own caller.
     */
    @FunctionalInterface
    public interface DatabaseValidationResultSupplier {

        Pair<DatabaseValidationResult, SqlServerDatabaseProperties> connect() throws SQLException;
    }
}
