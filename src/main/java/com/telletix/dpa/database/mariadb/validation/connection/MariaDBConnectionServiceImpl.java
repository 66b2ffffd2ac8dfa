/*
 * Turns stored MariaDB database properties into connection properties, validates them, opens one
 * JDBC connection and runs a caller's callback with it. connect drives the flow:
 * getDatabaseConnectionProperties maps the fields, validateDatabasePropertiesForConnection rejects
 * bad authentication settings, the driver is loaded, and only then are getConnectionProperties and
 * getJdbcConnectionUrl built inside the ConnectionWrapper call. While the callback runs, the open
 * connection is shared through the inherited databaseDataSourceService, and it is released once
 * the callback ends.
 */
package com.telletix.dpa.database.mariadb.validation.connection;

import com.zaltadex.ignite.common.utils.StringUtils;
import com.telletix.dpa.connection.ConnectionWrapper;
import com.telletix.dpa.connection.jdbc.domain.JdbcDriver;
import com.telletix.dpa.database.mariadb.properties.domain.MariaDBDatabaseProperties;
import com.telletix.dpa.database.mariadb.properties.domain.builder.MariaDBDatabasePropertiesBuilder;
import com.telletix.dpa.database.mariadb.validation.connection.domain.MariaDBDatabaseConnectionProperties;
import com.telletix.dpa.database.mariadb.validation.connection.domain.builder.MariaDBDatabaseConnectionPropertiesBuilder;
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
import java.util.Properties;
import java.util.function.Function;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.VisibleForTesting;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

/**
 * Builds the JDBC URL and connection properties of a MariaDB database and connects to it.
 */
public class MariaDBConnectionServiceImpl
                extends AbstractDatabaseConnectionService<MariaDBDatabaseConnectionProperties>
                implements DatabaseConnectionService<MariaDBDatabaseProperties, MariaDBDatabaseConnectionProperties>
{
    private static final Logger LOGGER = LoggerFactory.getLogger(MariaDBConnectionServiceImpl.class);

    /**
     * Sent as the ApplicationName connection property on every connection.
     */
    private static final String PROGRAM_NAME_FOR_CONNECTION = "DPA";
    private static final String PROPERTY_NAME_FOR_CONNECTION = "ApplicationName";

    /**
     * Supplies SSL entries that become query parameters of the JDBC URL.
     */
    private final SslConnectionPropertiesProvider<MariaDBDatabaseConnectionProperties> sslConnectionPropertiesProvider;
    /**
     * Supplies both the authentication connection properties and the validation of the
     * authentication settings.
     */
    private final AuthenticationSchemePropertiesProvider<MariaDBDatabaseConnectionProperties>
                    authenticationSchemePropertiesProvider;

    public MariaDBConnectionServiceImpl(
                    SslConnectionPropertiesProvider<MariaDBDatabaseConnectionProperties> sslConnectionPropertiesProvider,
                    AuthenticationSchemePropertiesProvider<MariaDBDatabaseConnectionProperties>
                                    authenticationSchemePropertiesProvider)
    {
        this.sslConnectionPropertiesProvider = sslConnectionPropertiesProvider;
        this.authenticationSchemePropertiesProvider = authenticationSchemePropertiesProvider;
    }

    /**
     * Builds the URL from the driver prefix, the trimmed host, the port, a slash and the optional
     * trimmed database name, then appends the properties after '?'. For host " db1 ", port 3306,
     * no database name and no properties, the result is the driver prefix followed by "db1:3306/".
     */
    @Override
    public String getJdbcConnectionUrl(MariaDBDatabaseConnectionProperties connectionProperties)
    {
        LOGGER.trace("getJdbcConnectionUrl(connectionProperties = [{}])", connectionProperties);

        // A host rejected by StringUtils.hasText stops URL creation with IllegalArgumentException
        // before any part is built.
        if (!StringUtils.hasText(connectionProperties.getHost())) {
            LOGGER.error("Host property missing for MariaDB JDBC URL creation [host={}, port={}]",
                         connectionProperties.getHost(), connectionProperties.getPort());

            throw new IllegalArgumentException("MariaDB JDBC URL requires a host name");
        }

        final JdbcDriver driver = connectionProperties.getJdbcDriver();
        StringBuilder url = new StringBuilder()
                        .append(driver.getUrlPrefix())
                        .append(connectionProperties.getHost().trim())
                        .append(':')
                        .append(connectionProperties.getPort())
                        .append('/');

        // A null database name adds nothing, so the URL ends at the slash.
        if (connectionProperties.getDatabaseName() != null) {
            url.append(connectionProperties.getDatabaseName().trim());
        }

        // The SSL provider's map is copied into a HashMap so the two inherited calls below can add
        // entries without writing into the provider's map, which may be immutable.
        final Map<String, String> connProps = new HashMap<>(
                        sslConnectionPropertiesProvider.getSslConnectionProperties(connectionProperties));
        setJdbcProperties(connectionProperties, connProps);
        setConnectionTimeout(connectionProperties, connProps);

        // The '?' is added only when at least one property exists, so an empty map leaves the URL
        // without a query part.
        if (!connProps.isEmpty()) {
            // Entries are joined with the driver's own separator, and their order follows HashMap
            // iteration.
            url.append('?')
                            .append(joinConnectionProperties(connProps, driver.getPropertySeparator()));
        }

        LOGGER.debug("Connection URL to MariaDB database = [{}]", url);
        return url.toString();
    }

    @Override
    public Map<String, String> getConnectionProperties(MariaDBDatabaseConnectionProperties connectionProperties)
    {
        LOGGER.trace("getConnectionProperties(connectionProperties = [{}])", connectionProperties);

        // putAll writes into the map returned by the provider, so later writes win: additional
        // properties replace authentication entries with the same key, and ApplicationName is put
        // last so nothing can override it.
        final Map<String, String> connPropMap =
                        authenticationSchemePropertiesProvider.getAuthenticationSchemeProperties(connectionProperties);
        connPropMap.putAll(connectionProperties.getAdditionalProperties());

        connPropMap.put(PROPERTY_NAME_FOR_CONNECTION, PROGRAM_NAME_FOR_CONNECTION);

        // The map is logged through getConnPropsForLogging rather than directly.
        LOGGER.debug("Connection properties to MariaDB database = [{}]", getConnPropsForLogging(connPropMap));
        return connPropMap;
    }

    /**
     * Returns whatever execute returns, so the callback decides the validation result. Invalid
     * authentication settings throw before the driver is loaded or any network call is made.
     */
    @Override
    public Pair<DatabaseValidationResult, MariaDBDatabaseProperties> connect(MariaDBDatabaseProperties databaseProperties,
                    Function<MariaDBDatabaseProperties, Pair<DatabaseValidationResult, MariaDBDatabaseProperties>> execute)
                    throws SQLException, CertificateException, IOException
    {

        LOGGER.trace("connect(databaseProperties = [{}])", databaseProperties);

        final MariaDBDatabaseConnectionProperties connectionProperties = getDatabaseConnectionProperties(
                        databaseProperties);

        validateDatabasePropertiesForConnection(connectionProperties);
        loadDriver(connectionProperties);

        return ConnectionWrapper.withGlobalTrustManager()
                        .withCertificate(connectionProperties.getCertificate())
                        .wrap(() -> {
                            // Connection properties and the URL are built inside the wrapped call,
                            // so they are created with the certificate set up by
                            // ConnectionWrapper.
                            final Properties properties = new Properties();
                            properties.putAll(getConnectionProperties(connectionProperties));

                            // try-with-resources closes the connection before the finally block
                            // runs closeDataSource, so the callback must finish its database work
                            // before it returns.
                            try (Connection connection = DriverManager.getConnection(
                                            getJdbcConnectionUrl(connectionProperties),
                                            properties)) {
                                // suppressClose is true, so close calls made through the data
                                // source leave the connection open; the try-with-resources owns
                                // the real close.
                                final SingleConnectionDataSource ds = new SingleConnectionDataSource(connection, true);
                                // Registers the data source under the database type so code run by
                                // execute can reach this connection.
                                databaseDataSourceService.setDataSource(ds, (databaseProperties.getType()));

                                // The callback receives a copy in which the monitoring user and
                                // driver class name come from the resolved connection properties,
                                // and every other copied field is unchanged.
                                final MariaDBDatabaseProperties updatedDbProperties =
                                                new MariaDBDatabasePropertiesBuilder()
                                                                .copy(databaseProperties)
                                                                .withMonitoringUser(connectionProperties.getUsername())
                                                                .withJdbcDriverClassName(connectionProperties.getJdbcDriver().getDriverClassName())
                                                                .build();

                                return execute.apply(updatedDbProperties);
                            }
                            finally {
                                databaseDataSourceService.closeDataSource();
                            }
                        }, DatabaseValidationResultSupplier.class)
                        .connect();
    }

    /**
     * Lets the wrapped lambda throw SQLException, which java.util.function.Supplier cannot;
     * ConnectionWrapper receives this type and its connect method runs the lambda.
     */
    @FunctionalInterface
    public interface DatabaseValidationResultSupplier
    {
        Pair<DatabaseValidationResult, MariaDBDatabaseProperties> connect() throws SQLException;
    }

    /**
     * The validation context lists its problems as parameters, and any parameter at all raises
     * InvalidConnectionPropertyException carrying the whole context; an empty list passes.
     */
    @Override
    public void validateDatabasePropertiesForConnection(MariaDBDatabaseConnectionProperties connectionProperties)
    {
        LOGGER.trace("validateDatabasePropertiesForConnection(connectionProperties = [{}])", connectionProperties);
        final ValidationContext validationContext = authenticationSchemePropertiesProvider
                        .validateAuthenticationSchemeProperties(connectionProperties);
        if (!validationContext.getValidationContextParameters().isEmpty()) {
            throw new InvalidConnectionPropertyException(validationContext);
        }
    }

    /**
     * Maps each stored field to its connection counterpart and resolves the JDBC driver from the
     * stored class name with JdbcDriver.fromClassName. No database name is set here, so URLs built
     * from this result end at the slash.
     */
    @VisibleForTesting
    protected MariaDBDatabaseConnectionProperties getDatabaseConnectionProperties(
                    MariaDBDatabaseProperties databaseProperties)
    {
        return new MariaDBDatabaseConnectionPropertiesBuilder()
                        .withPort(databaseProperties.getPort())
                        .withHost(databaseProperties.getHost())
                        .withUsername(databaseProperties.getMonitoringUser())
                        .withPassword(databaseProperties.getPassword())
                        .withAuthenticationSchema(databaseProperties.getAuthenticationSchema())
                        .withCertificate(databaseProperties.getCertificate())
                        .withSslMode(databaseProperties.getSslMode())
                        .withDeploymentLocationType(databaseProperties.getDeploymentLocationType())
                        .withJdbcDriverProperties(databaseProperties.getJdbcDriverProperties())
                        .withJdbcDriver(JdbcDriver.fromClassName(databaseProperties.getJdbcDriverClassName()))
                        .withAdditionalProperties(databaseProperties.getAdditionalProperties())
                        .build();
    }
}
