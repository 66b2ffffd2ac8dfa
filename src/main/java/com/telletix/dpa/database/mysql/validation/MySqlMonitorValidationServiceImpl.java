/*
 * Checks whether a MySQL database and its monitoring user can be monitored, and produces the
 * properties to store for it. The inherited connect flow hands validateDatabase to the connection
 * service, which reads the server version, rejects MariaDB hosts registered as MySQL, records
 * edition and machine name, checks the user's privileges unless skipped, and works out the
 * performance schema state. Because properties objects are immutable, every change is made by
 * copying into a new builder and building again. The three collaborators are set through setters
 * and must be present before validation runs.
 */
package com.telletix.dpa.database.mysql.validation;

import com.telletix.dpa.core.domain.VersionImpl;
import com.telletix.dpa.core.domain.VersionRange;
import com.telletix.dpa.credentials.domain.Credentials;
import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.mysql.MySqlVersion;
import com.telletix.dpa.database.mysql.properties.domain.MySqlDatabaseProperties;
import com.telletix.dpa.database.mysql.properties.domain.builder.MySqlDatabasePropertiesBuilder;
import com.telletix.dpa.database.mysql.validation.connection.domain.MySqlDatabaseConnectionProperties;
import com.telletix.dpa.database.mysql.validation.permissions.MySqlValidationDao;
import com.telletix.dpa.database.mysql.validation.permissions.domain.MySqlUserPerformanceSchemaRequirement;
import com.telletix.dpa.database.mysql.validation.permissions.domain.MySqlUserPrivilegeRequirement;
import com.telletix.dpa.database.properties.DatabasePropertiesService;
import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.serverinfo.domain.DatabaseServerInfo;
import com.telletix.dpa.database.validation.AbstractDatabaseMonitorValidationService;
import com.telletix.dpa.database.validation.connection.DatabaseConnectionService;
import com.telletix.dpa.database.validation.domain.DatabaseValidationResult;
import com.telletix.dpa.database.validation.domain.ValidationContext;
import com.telletix.dpa.database.validation.domain.enums.DatabaseStatus;
import com.telletix.dpa.database.validation.domain.enums.MonitorPermission;
import com.telletix.dpa.database.validation.domain.enums.ValidationContextCategory;
import com.telletix.dpa.database.validation.exceptions.InvalidConnectionPropertyException;
import com.telletix.dpa.database.validation.permissions.DatabaseMonitoringUserValidationService;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.sql.SQLException;
import java.util.EnumSet;
import java.util.Optional;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class validates, if entered database instance is suitable for db monitoring.
 */
public class MySqlMonitorValidationServiceImpl extends AbstractDatabaseMonitorValidationService<MySqlDatabaseProperties>
        implements DatabaseMonitoringUserValidationService<MySqlDatabaseProperties> {

    private static final Logger LOGGER = LoggerFactory.getLogger(MySqlMonitorValidationServiceImpl.class);
    /**
     * Name of the repository parameter that decides whether the performance schema may be read at
     * all.
     */
    private static final String MYSQL_PS_ACCESS_ALLOWED = "MYSQL_OR_MARIADB_PS_ACCESS_ALLOWED";

    private DatabaseConnectionService<MySqlDatabaseProperties, MySqlDatabaseConnectionProperties> databaseConnectionService;
    private DatabasePropertiesService<MySqlDatabaseProperties> databasePropertiesService;
    private MySqlValidationDao mySqlValidationDao;

    public void setMySqlValidationDao(MySqlValidationDao mySqlValidationDao) {
        this.mySqlValidationDao = mySqlValidationDao;
    }

    public void setDatabaseConnectionService(DatabaseConnectionService<MySqlDatabaseProperties, MySqlDatabaseConnectionProperties> databaseConnectionService) {
        this.databaseConnectionService = databaseConnectionService;
    }

    public void setDatabasePropertiesService(DatabasePropertiesService<MySqlDatabaseProperties> databasePropertiesService) {
        this.databasePropertiesService = databasePropertiesService;
    }

    /**
     * Accepts only versions inside the range that starts at MySqlVersion._5_6_10, the same bound
     * used for performance schema support.
     */
    public boolean isSupportedVersionForMonitoring(VersionImpl dbVersion, DeploymentLocationType deploymentLocationType) {
        LOGGER.trace("isSupportedVersionForMonitoring(dbVersion = [{}], deploymentLocationType = [{}])", dbVersion, deploymentLocationType);
        return VersionRange.lowerBound(MySqlVersion._5_6_10).contains(dbVersion);
    }

    @Override
    public DatabaseValidationResult validateUsername(MySqlDatabaseProperties databaseProperties) {
        LOGGER.trace("validateUsername(databaseProperties = [{}])", databaseProperties);
        return new DatabaseValidationResult();
    }

    /**
     * Null user names pass; a name of 33 or more characters adds a monitoring user message and
     * marks the result as a constraint violation, while exactly 32 passes.
     */
    @Override
    public DatabaseValidationResult validateInput(MySqlDatabaseProperties databaseProperties) {
        LOGGER.trace("validateInput(databaseProperties = [{}])", databaseProperties);
        DatabaseValidationResult validationResult = new DatabaseValidationResult();
        if (databaseProperties.getMonitoringUser() != null && databaseProperties.getMonitoringUser().length() > 32) {
            validationResult.addValidationContext(ValidationContextCategory.MONITORING_USER, "Monitoring user cannot be longer than 32 characters");
            validationResult.setDatabaseValidationStatus(DatabaseStatus.CONSTRAINT_VIOLATION);
        }
        return validationResult;
    }

    /**
     * The user's host is fetched once and reused for every check. Each requirement that applies to
     * the deployment location and version but whose privilege the user lacks is added to the
     * result as missing, first global privileges, then performance schema ones.
     */
    @Override
    public DatabaseValidationResult validateMonitoringUser(MySqlDatabaseProperties databaseProperties) {
        LOGGER.trace("validateMonitoringUser(databaseProperties = [{}])", databaseProperties);
        DatabaseValidationResult validationResult = new DatabaseValidationResult();
        String userHostname = mySqlValidationDao.getCurrentUserHost();
        EnumSet.allOf(MySqlUserPrivilegeRequirement.class)
            .stream()
            .filter(requirement -> requirement.isSupported(databaseProperties.getDeploymentLocationType(), databaseProperties.getVersion()))
            .filter(requirement -> hasNotGlobalPermission(databaseProperties.getMonitoringUser(), userHostname, requirement))
            .forEach(validationResult::addMissingMonitorRequirement);

        EnumSet.allOf(MySqlUserPerformanceSchemaRequirement.class)
            .stream()
            .filter(requirement -> requirement.isSupported(databaseProperties.getDeploymentLocationType(), databaseProperties.getVersion()))
            .filter(requirement -> hasNotPerformanceSchemaPermission(databaseProperties.getMonitoringUser(), userHostname, requirement))
            .forEach(validationResult::addMissingMonitorRequirement);
        return validationResult;
    }

    /**
     * A requirement with no permission attached counts as satisfied, so it is never reported
     * missing.
     */
    private boolean hasNotGlobalPermission(String userName, String userHostname, MySqlUserPrivilegeRequirement requirement) {
        Optional<MonitorPermission> monitorPermission = requirement.getPermission();
        if (monitorPermission.isPresent()) {
            String requiredPermission = monitorPermission.get().name();
            return !mySqlValidationDao.hasUserGlobalPrivilege(userName, userHostname, requiredPermission);
        }
        return false;
    }

    /**
     * Same rule as the global check, but asks the DAO about performance schema privileges.
     */
    private boolean hasNotPerformanceSchemaPermission(String userName, String userHostname, MySqlUserPerformanceSchemaRequirement requirement) {
        Optional<MonitorPermission> performanceSchemaPermission = requirement.getPermission();
        if (performanceSchemaPermission.isPresent()) {
            String requiredPermission = performanceSchemaPermission.get().name();
            return !mySqlValidationDao.hasUserPerformanceSchemaPrivilege(userName, userHostname, requiredPermission);
        }
        return false;
    }

    @Override
    protected Pair<DatabaseValidationResult, MySqlDatabaseProperties> connect(MySqlDatabaseProperties databaseProperties)
            throws CertificateException, SQLException, IOException {

        // Passes validateDatabase as the callback the connection service applies to the database
        // it connects to.
        return databaseConnectionService.connect(databaseProperties, this::validateDatabase);
    }

    /**
     * Properties are copied twice: first to attach the version needed by the privilege checks,
     * then to add edition, machine name and performance schema state. Throws
     * InvalidConnectionPropertyException with a host message when a MySQL entry points to a
     * MariaDB server.
     */
    @Override
    public Pair<DatabaseValidationResult, MySqlDatabaseProperties> validateDatabase(MySqlDatabaseProperties databaseProperties) {
        LOGGER.trace("validateDatabase(databaseProperties = [{}])", databaseProperties);

        final VersionImpl dbVersion = validateDatabaseVersion(databaseProperties);
        // The MariaDB test uses the raw version text, so it depends on that text containing the
        // word mariadb.
        if (databaseProperties.getType().equals(DatabaseType.MYSQL) && isMariaDB(dbVersion.getRawVersion())) {
            LOGGER.debug("MariaDB Host provided instead of MySQL, database version is [{}]", dbVersion);
            String msg = new String("Host name is not of MySQL");
            ValidationContext vc = new ValidationContext();
            vc.addValidationContext(ValidationContextCategory.HOST, msg);
            throw new InvalidConnectionPropertyException(vc);
        }

        LOGGER.debug("MySQL database version [{}]", dbVersion);
        final MySqlDatabaseProperties databasePropertiesWithVersion = new MySqlDatabasePropertiesBuilder()
            .copy(databaseProperties)
            .withVersion(dbVersion)
            .build();
        // Uses the properties that already carry the version, so licensing information matches the
        // detected server.
        final DatabaseServerInfo databaseServerInfo = retrieveInformationForLicensing(databasePropertiesWithVersion);
        LOGGER.debug("MySQL edition [{}]", databaseServerInfo.getEdition());
        DatabaseValidationResult validationResult;
        // When skipped, an empty result is used, so no missing requirements are reported.
        if (databaseProperties.isSkipUserPermissionsValidation()) {
            validationResult = new DatabaseValidationResult();
        } else {
            validationResult = validateMonitoringUser(databasePropertiesWithVersion);
        }

        final PerformanceSchemaState state = getPerformanceSchemaState(dbVersion);
        MySqlDatabaseProperties databasePropertiesUpdated = new MySqlDatabasePropertiesBuilder()
            .copy(databasePropertiesWithVersion)
            .withEdition(databaseServerInfo.getEdition())
            .withMachineName(databaseServerInfo.getServerName())
            .withPerformanceSchemaState(state)
            .build();

        // The display name is built from the original host and port, e.g. db1 and 3306 give
        // db1:3306.
        validationResult.setDisplayName(databasePropertiesService.getDefaultDisplayName(databaseProperties));
        validationResult.setDatabaseType(databaseProperties.getType());

        // The reset is decided on the fully updated properties and only clears the monitoring
        // user, keeping every other field.
        if (requiresUsernameReset(databasePropertiesUpdated)) {
            databasePropertiesUpdated = new MySqlDatabasePropertiesBuilder()
                .copy(databasePropertiesUpdated)
                .withMonitoringUser(null)
                .build();
        }


        LOGGER.debug("Updated MySQL database properties = [{}]", databasePropertiesUpdated);

        return new ImmutablePair<>(validationResult, databasePropertiesUpdated);
    }

    /**
     * Case-insensitive substring test; a null version is never MariaDB.
     */
    private static boolean isMariaDB(String databaseVersion) {
        String editionName = "mariadb";
        if (databaseVersion != null &&
                databaseVersion.toLowerCase().contains(editionName)) {
            return true;
        }
        return false;
    }

    /**
     * Checks run in a fixed order and the first match wins, so older servers are UNSUPPORTED
     * without any query, and the repository parameter is read before the server is asked anything.
     * ENABLED requires both the global and thread consumers to be active; if either is disabled
     * the state is EFFECTIVELY_DISABLED.
     */
    private PerformanceSchemaState getPerformanceSchemaState(VersionImpl dbVersion) {
        if (!VersionRange.lowerBound(MySqlVersion._5_6_10).contains(dbVersion)) {
            return PerformanceSchemaState.UNSUPPORTED;
        }
        if (!parameterService.getRepositoryParameterValueByName(MYSQL_PS_ACCESS_ALLOWED).getBoolean()) {
            return PerformanceSchemaState.DISALLOWED;
        }
        if (mySqlValidationDao.isPerformanceSchemaDisabled()) {
            return PerformanceSchemaState.DISABLED;
        }
        if (mySqlValidationDao.isPerformanceSchemaAccessDenied()) {
            return PerformanceSchemaState.NO_ACCESS;
        }
        if (mySqlValidationDao.isPerformanceSchemaMalformed()) {
            return PerformanceSchemaState.MALFORMED;
        }
        if (!mySqlValidationDao.isConsumerGlobalInstrumentationDisabled() && !mySqlValidationDao.isConsumerThreadInstrumentationDisabled()) {
            return PerformanceSchemaState.ENABLED;
        }
        return PerformanceSchemaState.EFFECTIVELY_DISABLED;
    }

    /**
     * Returns a new properties object with the resolved user name and password; the given object
     * is not changed.
     */
    @Override
    public MySqlDatabaseProperties setCredentialsForMonitoringUser(MySqlDatabaseProperties databaseProperties) {
        final Credentials credentials = resolveCredentials(databaseProperties);
        return new MySqlDatabasePropertiesBuilder()
            .copy(databaseProperties)
            .withMonitoringUser(credentials.getUsername())
            .withPassword(credentials.getPassword())
            .build();
    }

    /**
     * No administrator check is made; a new result is returned without any added context.
     */
    @Override
    public DatabaseValidationResult isMonitoringUserSystemAdministrator(MySqlDatabaseProperties databaseProperties) {
        LOGGER.trace("isMonitoringUserSystemAdministrator(databaseProperties = [{}])", databaseProperties);
        return new DatabaseValidationResult();
    }
}
