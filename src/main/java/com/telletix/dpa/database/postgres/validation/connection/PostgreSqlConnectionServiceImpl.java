/*
 * Opens a validated PostgreSQL connection and runs a caller-supplied function while that
 * connection is the active data source. connect first maps the stored database properties to
 * connection properties and throws if the authentication-scheme provider reports any problem. It
 * then loads the driver and, inside a ConnectionWrapper configured with the certificate, opens a
 * JDBC connection. The URL carries host, port, database and the SSL, JDBC and timeout parameters.
 * Credentials, additional properties and ApplicationName travel in a separate Properties object.
 * The connection is registered as the shared data source until the caller's function returns, and
 * is then closed.
 */
package com.telletix.dpa.database.postgres.validation.connection;

import com.telletix.dpa.connection.ConnectionWrapper;
import com.telletix.dpa.connection.jdbc.domain.JdbcDriver;
import com.telletix.dpa.database.postgres.properties.domain.PostgreSqlDatabaseProperties;
import com.telletix.dpa.database.postgres.properties.domain.builders.PostgreSqlDatabasePropertiesBuilder;
import com.telletix.dpa.database.postgres.validation.connection.domain.PostgreSqlDatabaseConnectionProperties;
import com.telletix.dpa.database.postgres.validation.connection.domain.builders.PostgreSqlDatabaseConnectionPropertiesBuilder;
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
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

public class PostgreSqlConnectionServiceImpl
        extends AbstractDatabaseConnectionService<PostgreSqlDatabaseConnectionProperties>
        implements DatabaseConnectionService<PostgreSqlDatabaseProperties, PostgreSqlDatabaseConnectionProperties> {

    private static final Logger LOGGER = LoggerFactory.getLogger(PostgreSqlConnectionServiceImpl.class);

    /**
     * Sent as the ApplicationName connection property, which the PostgreSQL JDBC driver reports to
     * the server as the session's application name.
     */
    private static final String PROGRAM_NAME_FOR_CONNECTION = "DPA";
    private static final String PROPERTY_NAME_FOR_CONNECTION = "ApplicationName";

    /**
     * Supplies the SSL settings that become query parameters of the JDBC URL.
     */
    private final SslConnectionPropertiesProvider<PostgreSqlDatabaseConnectionProperties> sslConnectionPropertiesProvider;
    /**
     * Used for two things: validating the connection properties, and supplying the login
     * properties passed to DriverManager.
     */
    private final AuthenticationSchemePropertiesProvider<PostgreSqlDatabaseConnectionProperties> authenticationSchemePropertiesProvider;

    @Autowired
    public PostgreSqlConnectionServiceImpl(
            SslConnectionPropertiesProvider<PostgreSqlDatabaseConnectionProperties> sslConnectionPropertiesProvider,
            AuthenticationSchemePropertiesProvider<PostgreSqlDatabaseConnectionProperties> authenticationSchemePropertiesProvider) {
        this.sslConnectionPropertiesProvider = sslConnectionPropertiesProvider;
        this.authenticationSchemePropertiesProvider = authenticationSchemePropertiesProvider;
    }

    @Override
    public Pair<DatabaseValidationResult, PostgreSqlDatabaseProperties> connect(PostgreSqlDatabaseProperties dbProperties,
                                                                                Function<PostgreSqlDatabaseProperties, Pair<DatabaseValidationResult, PostgreSqlDatabaseProperties>> execute)
            throws SQLException, CertificateException, IOException {
        LOGGER.trace("connect(dbProperties = [{}])", dbProperties);
        // Built before validation so the validators see the same host, port, user and database
        // values that the URL will use.
        var connectionProperties = getDatabaseConnectionProperties(dbProperties);
        // Throws InvalidConnectionPropertyException before any driver loading or network access
        // when validation fails.
        validateDatabasePropertiesForConnection(connectionProperties);
        loadDriver(connectionProperties);
        // The lambda is cast to DatabaseValidationResultSupplier, and that class is passed to
        // wrap, so the object that wrap returns can be invoked through connect(), which runs the
        // lambda.
        return ConnectionWrapper.withGlobalTrustManager()
                .withCertificate(connectionProperties.getCertificate())
                .wrap((DatabaseValidationResultSupplier) () -> {
                    // Credentials and extra settings go through Properties rather than the URL, so
                    // only SSL, JDBC and timeout parameters appear in the URL string.
                    final Properties properties = new Properties();
                    properties.putAll(getConnectionProperties(connectionProperties));
                    // Try-with-resources closes the connection whether execute returns normally or
                    // throws; the resource is closed before the finally block below runs.
                    try (final Connection connection = DriverManager.getConnection(getJdbcConnectionUrl(connectionProperties), properties)) {
                        // With suppressClose set to true, close calls made through this data
                        // source leave the physical connection open, so the try block alone
                        // decides when it closes.
                        final var ds = new SingleConnectionDataSource(connection, true);
                        // Registered under the database type so that queries made inside execute
                        // go through this one connection.
                        databaseDataSourceService.setDataSource(ds, dbProperties.getType());
                        // Update username and jdbc driver
                        final var updatedDbProperties = new PostgreSqlDatabasePropertiesBuilder()
                                .copy(dbProperties)
                                .withMonitoringUser(connectionProperties.getUsername())
                                .withJdbcDriverClassName(connectionProperties.getJdbcDriver().getDriverClassName())
                                .build();
                        // execute receives a rebuilt copy holding the username and driver class
                        // actually used, while dbProperties itself is passed to the builder
                        // unchanged.
                        return execute.apply(updatedDbProperties);
                    } finally {
                        // Detaches the data source after every call, including failed ones, so no
                        // later caller reuses a closed connection.
                        databaseDataSourceService.closeDataSource();
                    }
                }, DatabaseValidationResultSupplier.class)
                .connect();
    }

    @Override
    public void validateDatabasePropertiesForConnection(PostgreSqlDatabaseConnectionProperties connectionProperties) {
        LOGGER.trace("validateDatabasePropertiesForConnection(databaseConnectionProperties = [{}])", connectionProperties);
        final ValidationContext validationContext = authenticationSchemePropertiesProvider.validateAuthenticationSchemeProperties(
                connectionProperties
        );
        // Any recorded parameter counts as a failure; only an empty context lets the connection
        // attempt proceed.
        if (!validationContext.getValidationContextParameters().isEmpty()) {
            throw new InvalidConnectionPropertyException(validationContext);
        }
    }

    @Override
    public String getJdbcConnectionUrl(PostgreSqlDatabaseConnectionProperties connectionProperties) {
        LOGGER.trace("getJdbcConnectionUrl(connectionProperties = [{}])", connectionProperties);
        final var driver = connectionProperties.getJdbcDriver();
        // For example, a driver prefix P with host db, port 5432 and database app gives
        // Pdb:5432/app before any query parameters.
        final var url = new StringBuilder(driver.getUrlPrefix())
                .append(connectionProperties.getHost())
                .append(':')
                .append(connectionProperties.getPort())
                .append('/')
                .append(connectionProperties.getDatabaseName());
        // Copied into a new HashMap so the next two calls can add entries without writing into the
        // provider's map.
        final Map<String, String> connProps = new HashMap<>(sslConnectionPropertiesProvider.getSslConnectionProperties(connectionProperties));
        // SSL entries are inserted first, so JDBC properties and the timeout replace them if they
        // write the same key.
        setJdbcProperties(connectionProperties, connProps);
        setConnectionTimeout(connectionProperties, connProps);
        // With no parameters at all, the URL ends at the database name and gets no '?'.
        if (!connProps.isEmpty()) {
            url.append('?')
                    .append(joinConnectionProperties(connProps, driver.getPropertySeparator()));
        }
        LOGGER.debug("Connection URL to Postgre SQL database = [{}]", url);
        return url.toString();
    }

    @Override
    public Map<String, String> getConnectionProperties(PostgreSqlDatabaseConnectionProperties connectionProperties) {
        LOGGER.trace("getConnectionProperties(connectionProperties = [{}])", connectionProperties);
        final var connPropMap = authenticationSchemePropertiesProvider.getAuthenticationSchemeProperties(connectionProperties);

        if (!connectionProperties.getAdditionalProperties().isEmpty()) {
            // Merged over the authentication properties, so for a shared key the additional value
            // wins.
            connPropMap.putAll(connectionProperties.getAdditionalProperties());
        }

        // Put last, so ApplicationName is always DPA even if the additional properties set it.
        connPropMap.put(PROPERTY_NAME_FOR_CONNECTION, PROGRAM_NAME_FOR_CONNECTION);
        // Logged through getConnPropsForLogging rather than the raw map.
        LOGGER.debug("Connection properties to Postgre SQL database = [{}]", getConnPropsForLogging(connPropMap));
        return connPropMap;
    }

    @VisibleForTesting
    protected PostgreSqlDatabaseConnectionProperties getDatabaseConnectionProperties(PostgreSqlDatabaseProperties dbProperties) {
        return new PostgreSqlDatabaseConnectionPropertiesBuilder()
                .withDatabaseName(dbProperties.getDatabaseName())
                .withPort(dbProperties.getPort())
                .withHost(dbProperties.getHost())
                .withUsername(dbProperties.getMonitoringUser())
                .withPassword(dbProperties.getPassword())
                .withAuthenticationSchema(dbProperties.getAuthenticationSchema())
                .withCertificate(dbProperties.getCertificate())
                .withSslMode(dbProperties.getSslMode())
                .withDeploymentLocationType(dbProperties.getDeploymentLocationType())
                .withJdbcDriverProperties(dbProperties.getJdbcDriverProperties())
                .withJdbcDriver(JdbcDriver.fromClassName(dbProperties.getJdbcDriverClassName()))
                .withAdditionalProperties(dbProperties.getAdditionalProperties())
                .build();
    }

    /**
     * A dedicated interface instead of Supplier, because connect must be able to throw the checked
     * SQLException raised inside the lambda.
     */
    @FunctionalInterface
    public interface DatabaseValidationResultSupplier {
        Pair<DatabaseValidationResult, PostgreSqlDatabaseProperties> connect() throws SQLException;
    }

}
