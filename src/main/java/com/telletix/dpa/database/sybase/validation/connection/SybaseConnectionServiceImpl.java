/*
 * Opens a JDBC connection to a Sybase database, runs a caller-supplied function against it, and
 * returns that function's result. connect first derives connection properties from the database
 * properties. It then validates them through the authentication-scheme provider and loads the
 * driver. Only after that does it connect inside a ConnectionWrapper set up with a global trust
 * manager and the configured certificate. The URL comes from getJdbcConnectionUrl and the driver
 * properties from getConnectionProperties, and both branch on whether the driver is JTDS_SYBASE or
 * SYBASE. For the length of the call, the open connection is registered as the shared data source,
 * and it is released afterwards.
 */
package com.telletix.dpa.database.sybase.validation.connection;

import com.telletix.dpa.connection.ConnectionWrapper;
import com.telletix.dpa.connection.jdbc.domain.JdbcDriver;
import com.telletix.dpa.database.properties.domain.enums.SslMode;
import com.telletix.dpa.database.sybase.properties.domain.SybaseDatabaseProperties;
import com.telletix.dpa.database.sybase.properties.domain.builders.SybaseDatabasePropertiesBuilder;
import com.telletix.dpa.database.sybase.validation.connection.domain.SybaseDatabaseConnectionProperties;
import com.telletix.dpa.database.sybase.validation.connection.domain.builders.SybaseDatabaseConnectionPropertiesBuilder;
import com.telletix.dpa.database.validation.connection.AbstractDatabaseConnectionService;
import com.telletix.dpa.database.validation.connection.DatabaseConnectionService;
import com.telletix.dpa.database.validation.connection.authscheme.AuthenticationSchemePropertiesProvider;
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

public class SybaseConnectionServiceImpl extends AbstractDatabaseConnectionService<SybaseDatabaseConnectionProperties>
    implements DatabaseConnectionService<SybaseDatabaseProperties, SybaseDatabaseConnectionProperties> {

  private static final Logger LOGGER = LoggerFactory.getLogger(SybaseConnectionServiceImpl.class);
  /**
   * The application-name key depends on the driver: appName is used for any driver other than
   * SYBASE, and APPLICATIONNAME for SYBASE. The charset and SSL keys are only ever added for
   * SYBASE.
   */
  private static final String PROPERTY_NAME_FOR_CONNECTION_JTDS = "appName";
  private static final String PROPERTY_NAME_FOR_CONNECTION_JCONNECT = "APPLICATIONNAME";
  private static final String PROGRAM_NAME_FOR_CONNECTION = "IgniteMonitor";
  private static final String PROPERTY_CHARSET_FOR_CONNECTION = "CHARSET";
  private static final String CHARSET_FOR_CONNECTION = "utf8";
  private static final String PROPERTY_ENABLE_SSL_FOR_CONNECTION = "ENABLE_SSL";
  private static final String ENABLE_SSL_FOR_CONNECTION = "true";
  private static final String PROPERTY_TRUST_CERTS_FOR_CONNECTION = "SSL_TRUST_ALL_CERTS";
  private static final String TRUST_CERTS_FOR_CONNECTION = "true";
  /**
   * This one provider both validates the authentication settings and supplies the authentication
   * properties that start every connection property map.
   */
  private final AuthenticationSchemePropertiesProvider<SybaseDatabaseConnectionProperties> authSchemePropertiesProvider;

  public SybaseConnectionServiceImpl(
    AuthenticationSchemePropertiesProvider<SybaseDatabaseConnectionProperties> authSchemePropertiesProvider) {
    super();
    this.authSchemePropertiesProvider = authSchemePropertiesProvider;
  }

  /**
   * Function cannot throw checked exceptions, so this interface lets the connecting lambda declare
   * SQLException. Its class is passed to ConnectionWrapper.wrap, and connect is invoked on the
   * result.
   */
  @FunctionalInterface
  public interface DatabaseValidationResultSupplier {
    Pair<DatabaseValidationResult, SybaseDatabaseProperties> connect() throws SQLException;
  }

  @Override
  public Pair<DatabaseValidationResult, SybaseDatabaseProperties> connect(SybaseDatabaseProperties dbProperties,
    Function<SybaseDatabaseProperties, Pair<DatabaseValidationResult, SybaseDatabaseProperties>> execute)
    throws SQLException, CertificateException, IOException {
    LOGGER.trace("connect(dbProperties = [{}])", dbProperties);
    // The steps run in a fixed order: validation throws InvalidConnectionPropertyException before
    // any driver is loaded or any connection is attempted.
    SybaseDatabaseConnectionProperties connectionProperties = getDatabaseConnectionProperties(dbProperties);
    validateDatabasePropertiesForConnection(connectionProperties);
    loadDriver(connectionProperties);

    return ConnectionWrapper
      .withGlobalTrustManager()
      .withCertificate(connectionProperties.getCertificate())
      .wrap(
        (DatabaseValidationResultSupplier) () -> {
          // A new Properties object is filled on each call from getConnectionProperties, so
          // authentication and driver-specific entries reach DriverManager here rather than
          // through the URL.
          Properties properties = new Properties();
          properties.putAll(getConnectionProperties(connectionProperties));

          // try-with-resources closes the connection whether execute returns normally or throws.
          try (Connection connection = DriverManager.getConnection(getJdbcConnectionUrl(connectionProperties), properties)) {
            // With suppressClose set to true, code that uses the data source cannot close the
            // underlying connection; that connection's lifetime belongs to the enclosing try.
            SingleConnectionDataSource ds = new SingleConnectionDataSource(connection, true);
            databaseDataSourceService.setDataSource(ds, dbProperties.getType());
            // execute receives a copy whose monitoring user and driver class name are taken from
            // the resolved connection properties, so the result reflects the driver actually used.
            final SybaseDatabaseProperties updatedDbProperties = new SybaseDatabasePropertiesBuilder()
              .copy(dbProperties)
              .withMonitoringUser(connectionProperties.getUsername())
              .withJdbcDriverClassName(connectionProperties.getJdbcDriver().getDriverClassName())
              .build();
            return execute.apply(updatedDbProperties);
          } finally {
            // Java closes try-with-resources resources before the finally block runs, so the
            // connection is already closed when the shared data source is cleared. The data source
            // is cleared even if execute throws.
            databaseDataSourceService.closeDataSource();
          }
        },
        DatabaseValidationResultSupplier.class).connect();
  }

  /**
   * Validates database properties for database connection.
   *
   * @param connProperties The database connection properties.
   */
  @Override
  public void validateDatabasePropertiesForConnection(
      SybaseDatabaseConnectionProperties connProperties) {
    LOGGER.trace("validateDatabasePropertiesForConnection(connProperties = [{}])", connProperties);
    ValidationContext validationContext = authSchemePropertiesProvider
        .validateAuthenticationSchemeProperties(connProperties);
    // Any entry in the validation context counts as a failure; only an empty context lets the
    // connection proceed.
    if (!validationContext.getValidationContextParameters().isEmpty()) {
      throw new InvalidConnectionPropertyException(validationContext);
    }
  }

  /**
   * Returns connection url for the JDBC driver from connectionProperties.
   *
   * @param connectionProperties Database connection properties
   * @return Connection url for the relevant JDBC driver
   */
  @Override
  public String getJdbcConnectionUrl(SybaseDatabaseConnectionProperties connectionProperties) {
    LOGGER.trace("getJdbcConnectionUrl(connectionProperties = [{}])", connectionProperties);
    JdbcDriver driver = connectionProperties.getJdbcDriver();

    // The base URL is the driver prefix followed by host:port/database. For example, host db1,
    // port 5000 and database sales give the prefix plus db1:5000/sales.
    StringBuilder url = new StringBuilder(driver.getUrlPrefix())
      .append(connectionProperties.getHost())
      .append(':')
      .append(connectionProperties.getPort())
      .append('/')
      .append(connectionProperties.getDatabaseName());

    // The configured driver properties are copied into a fresh map, so adding the timeout and
    // prepareSQL entries does not change the caller's map.
    Map<String, String> connProps = new HashMap<>();
    if (!connectionProperties.getJdbcDriverProperties().isEmpty()) {
      connProps.putAll(connectionProperties.getJdbcDriverProperties());
    }

    // Only the jTDS driver receives the connection timeout and the prepareSQL default.
    if (connectionProperties.getJdbcDriver() == JdbcDriver.JTDS_SYBASE) {
      setConnectionTimeout(connectionProperties, connProps);
      //Default prepareSQL mode unless it is already configured.
      if (connProps.keySet().stream().noneMatch("preparesql"::equalsIgnoreCase)) {
        connProps.put("prepareSQL", "2");
      }
    }

    // The separator is appended only when at least one property exists, and the same separator is
    // passed to the joiner. Because the map is a HashMap, the order of properties in the URL is
    // unspecified.
    if (!connProps.isEmpty()) {
      String propertySeparator = driver.getPropertySeparator();
      url.append(propertySeparator)
        .append(joinConnectionProperties(connProps, driver.getPropertySeparator()));
    }

    LOGGER.debug("Connection URL to Sybase database = [{}]", url);
    return url.toString();
  }

  /**
   * Returns connection properties for the JDBC driver.
   *
   * @param connectionProperties Database connection properties
   * @return Connection properties for the relevant JDBC driver
   */
  @Override
  public Map<String, String> getConnectionProperties(SybaseDatabaseConnectionProperties connectionProperties) {
    LOGGER.trace("getConnectionProperties(connectionProperties = [{}])", connectionProperties);

    // The map is built in layers: authentication-scheme properties come first, additional
    // properties overwrite any equal keys, and the driver-specific entries below are put last, so
    // they overwrite both.
    Map<String, String> connPropMap = authSchemePropertiesProvider.getAuthenticationSchemeProperties(connectionProperties);

    if (!connectionProperties.getAdditionalProperties().isEmpty()) {
      connPropMap.putAll(connectionProperties.getAdditionalProperties());
    }

    if (connectionProperties.getJdbcDriver() == JdbcDriver.SYBASE) {
      connPropMap.put(PROPERTY_NAME_FOR_CONNECTION_JCONNECT, PROGRAM_NAME_FOR_CONNECTION);
      connPropMap.put(PROPERTY_CHARSET_FOR_CONNECTION, CHARSET_FOR_CONNECTION);
      // REQUIRE enables SSL and sets the trust-all-certificates flag, while VERIFY_CA enables SSL
      // only. Any other mode adds no SSL keys.
      if (connectionProperties.getSslMode() == SslMode.REQUIRE) {
        connPropMap.put(PROPERTY_ENABLE_SSL_FOR_CONNECTION, ENABLE_SSL_FOR_CONNECTION);
        connPropMap.put(PROPERTY_TRUST_CERTS_FOR_CONNECTION, TRUST_CERTS_FOR_CONNECTION);
      } else if (connectionProperties.getSslMode() == SslMode.VERIFY_CA) {
        connPropMap.put(PROPERTY_ENABLE_SSL_FOR_CONNECTION, ENABLE_SSL_FOR_CONNECTION);
      }
    } else {
      connPropMap.put(PROPERTY_NAME_FOR_CONNECTION_JTDS, PROGRAM_NAME_FOR_CONNECTION);
    }

    LOGGER.debug("Connection properties to Sybase database = [{}]", getConnPropsForLogging(connPropMap));
    return connPropMap;
  }

  /**
   * Returns Sybase-specific connection properties obtained from database properties to be used
   * for building connection.
   *
   * @param dbProperties Database properties to be used for connection
   * @return Sybase-specific connection properties
   */
  @VisibleForTesting
  protected SybaseDatabaseConnectionProperties getDatabaseConnectionProperties(SybaseDatabaseProperties dbProperties) {
    // The database's monitoring user becomes the connection username, and the driver enum is
    // resolved from the stored class name. connect later writes both back into the properties it
    // passes to execute.
    return new SybaseDatabaseConnectionPropertiesBuilder()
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
}
