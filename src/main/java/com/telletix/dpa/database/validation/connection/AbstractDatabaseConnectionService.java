package com.telletix.dpa.database.validation.connection;

import com.telletix.dpa.connection.jdbc.exceptions.JdbcDriverException;
import com.telletix.dpa.connection.jdbc.service.JdbcConnectionService;
import com.telletix.dpa.database.validation.connection.domain.DatabaseConnectionProperties;

import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base implementation of the {@link JdbcConnectionService}
 */
public abstract class AbstractDatabaseConnectionService<T extends DatabaseConnectionProperties>
        implements JdbcConnectionService<T> {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractDatabaseConnectionService.class);
    protected DatabaseDataSourceService databaseDataSourceService;

    public void setDatabaseDataSourceService(DatabaseDataSourceService databaseDataSourceService) {
        this.databaseDataSourceService = databaseDataSourceService;
    }

    /**
     * Loads a JDBC driver into memory.
     *
     * @param driverClassName JDBC driver class name
     * @throws JdbcDriverException driver class was not found or could not be loaded
     */
    void loadDriverClassName(String driverClassName) {
        LOGGER.trace("loadDriverClassName(driverClassName = [{}])", driverClassName);
        try {
            // Class.forName also runs the driver's static initializer, which is where JDBC drivers
            // conventionally register themselves with DriverManager.
            Class.forName(driverClassName);
        } catch (ClassNotFoundException ex) {
            LOGGER.warn("JDBC driver class not found for database [driverClassName = {}]", driverClassName);
            throw new JdbcDriverException("Driver [" + driverClassName + "] was not found.");
        } catch (NoClassDefFoundError ex) {
            LOGGER.warn("JDBC driver class could not be loaded [driverClassName = {}]", driverClassName);
            throw new JdbcDriverException("Driver [" + driverClassName + "] could not be loaded.");
        }
    }

    /**
     * Loads JDBC driver class into memory for a defined database.
     * @param connectionProperties Database connection properties
     */
    @Override
    public void loadDriver(T connectionProperties) {
        LOGGER.debug("AbstractDatabaseConnectionService loadDriver  [{}])",
                connectionProperties.getJdbcDriver().getDriverClassName());
        loadDriverClassName(connectionProperties.getJdbcDriver().getDriverClassName());
    }

    /**
     * Putting jdbc driver properties into connProperties
     *
     * @param connectionProperties Database connection properties
     * @param connProperties       properties used to setup connection to database
     */
    protected void setJdbcProperties(T connectionProperties, Map<String, String> connProperties) {
        // putAll overwrites keys already in connProperties, so driver properties win over anything
        // added before this call.
        if (!connectionProperties.getJdbcDriverProperties().isEmpty()) {
            connProperties.putAll(connectionProperties.getJdbcDriverProperties());
        }
    }

    /**
     * Sets the socket timeout (in milliseconds) for newly created connections unless it is already present.
     *
     * @param dbConnectionProperties database connection instance which contains the timeout details
     * @param connPropsMap           map of connection properties
     */
    protected void setConnectionTimeout(DatabaseConnectionProperties dbConnectionProperties, Map<String, String> connPropsMap) {
        LOGGER.debug("setConnectionTimeout(dbConnectionProperties = [{}], connPropsMap = [{}])", dbConnectionProperties, getConnPropsForLogging(connPropsMap));
        // The configured timeout is converted from seconds to milliseconds, e.g. 30 becomes
        // "30000". Zero or negative leaves it unset. A socketTimeout already in the map is kept,
        // so it matters whether driver properties are merged before or after this call.
        if (dbConnectionProperties.getSocketTimeout() > 0
                && !connPropsMap.containsKey("socketTimeout")) {
            connPropsMap.put("socketTimeout", String.valueOf(dbConnectionProperties.getSocketTimeout() * 1000));
        }
    }

    /**
     * Joins connection properties to the string separated by the specified delimiter
     *
     * @param properties        properties used to setup connection to database
     * @param propertySeparator separator the delimiter to be used between each element
     * @return a string name=value separated by delimiter
     */
    protected String joinConnectionProperties(Map<String, String> properties, String propertySeparator) {
        // Sorting by key makes the output independent of map iteration order, e.g. {user=a,
        // port=5} with ";" gives "port=5;user=a".
        return properties.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .map(e -> e.getKey() + "=" + e.getValue())
                .collect(Collectors.joining(propertySeparator));
    }

    /**
     * Converts connection properties object to a map for logging, skipping password
     *
     * @param connPropMap connection properties
     * @return a map with names and values of security unrelated properties
     */
    protected Map<String, String> getConnPropsForLogging(Map<String, String> connPropMap) {
        // Only the exact, case-sensitive key "password" is dropped. Collectors.toMap throws
        // NullPointerException if any remaining value is null.
        return connPropMap.entrySet().stream()
                .filter(e -> !"password".equals(e.getKey()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }
}
