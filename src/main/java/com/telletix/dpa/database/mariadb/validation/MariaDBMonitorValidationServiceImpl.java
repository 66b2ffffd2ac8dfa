/*
 * Validates a MariaDB database for monitoring. connect hands validateDatabase to the connection
 * service as a callback. validateDatabase reads the server version and rejects a host whose
 * version string lacks "mariadb" when the properties ask for MariaDB. It then gathers licensing
 * details, checks the monitoring user's global and performance schema privileges through the DAO
 * unless that check is skipped, and classifies the performance schema. Each stage builds a new
 * properties copy through the builder, and the final copy is paired with the validation result.
 */
package com.telletix.dpa.database.mariadb.validation;

import com.telletix.dpa.core.domain.VersionImpl;
import com.telletix.dpa.core.domain.VersionRange;
import com.telletix.dpa.credentials.domain.Credentials;
import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.mariadb.MariaDBVersion;
import com.telletix.dpa.database.mariadb.properties.domain.MariaDBDatabaseProperties;
import com.telletix.dpa.database.mariadb.properties.domain.builder.MariaDBDatabasePropertiesBuilder;
import com.telletix.dpa.database.mariadb.validation.connection.domain.MariaDBDatabaseConnectionProperties;
import com.telletix.dpa.database.mariadb.validation.permissions.MariaDBValidationDao;
import com.telletix.dpa.database.mariadb.validation.permissions.domain.MariaDBUserPerformanceSchemaRequirement;
import com.telletix.dpa.database.mariadb.validation.permissions.domain.MariaDBUserPrivilegeRequirement;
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
 * Relies on members it does not declare, such as parameterService, validateDatabaseVersion,
 * retrieveInformationForLicensing, requiresUsernameReset and resolveCredentials, which come from
 * its supertypes.
 */
public class MariaDBMonitorValidationServiceImpl extends AbstractDatabaseMonitorValidationService<MariaDBDatabaseProperties> implements DatabaseMonitoringUserValidationService<MariaDBDatabaseProperties> {

    private static final Logger LOGGER = LoggerFactory.getLogger(MariaDBMonitorValidationServiceImpl.class);
    /**
     * Repository parameter whose boolean value gates performance schema use; when it is false,
     * getPerformanceSchemaState returns DISALLOWED before making any DAO query.
     */
    private static final String MARIADB_PS_ACCESS_ALLOWED = "MYSQL_OR_MARIADB_PS_ACCESS_ALLOWED";

    /**
     * The three collaborators are set only through the setters below and stay null until then, so
     * connect, validateDatabase and the privilege checks fail if they are used before injection.
     */
    private DatabaseConnectionService<MariaDBDatabaseProperties, MariaDBDatabaseConnectionProperties> databaseConnectionService;
    private DatabasePropertiesService<MariaDBDatabaseProperties> databasePropertiesService;
    private MariaDBValidationDao mariaDBValidationDao;

    public void setMariaDBValidationDao(MariaDBValidationDao mariaDBValidationDao) {
        this.mariaDBValidationDao = mariaDBValidationDao;
    }

    public void setDatabaseConnectionService(DatabaseConnectionService<MariaDBDatabaseProperties, MariaDBDatabaseConnectionProperties> databaseConnectionService) {
        this.databaseConnectionService = databaseConnectionService;
    }

    public void setDatabasePropertiesService(DatabasePropertiesService<MariaDBDatabaseProperties> databasePropertiesService) {
        this.databasePropertiesService = databasePropertiesService;
    }

    /**
     * Uses the same lower bound as the first check in getPerformanceSchemaState: any version at or
     * above MariaDBVersion._5_6_10 is accepted, and the deployment location does not change the
     * outcome.
     */
    public boolean isSupportedVersionForMonitoring(final VersionImpl dbVersion, DeploymentLocationType deploymentLocationType) {
        LOGGER.trace("isSupportedVersionForMonitoring(dbVersion = [{}], deploymentLocationType = [{}])", dbVersion, deploymentLocationType);
        return VersionRange.lowerBound(MariaDBVersion._5_6_10).contains(dbVersion);
    }

    @Override
    public DatabaseValidationResult validateUsername(MariaDBDatabaseProperties databaseProperties) {
        LOGGER.trace("validateUsername(databaseProperties = [{}])", databaseProperties);
        return new DatabaseValidationResult();
    }

    @Override
    public DatabaseValidationResult validateInput(MariaDBDatabaseProperties databaseProperties) {
        LOGGER.trace("validateInput(databaseProperties = [{}])", databaseProperties);

        DatabaseValidationResult validationResult = new DatabaseValidationResult();

        if (databaseProperties.getMonitoringUser() != null && databaseProperties.getMonitoringUser().length() > 32) {
            validationResult.addValidationContext(ValidationContextCategory.MONITORING_USER, "Monitoring user cannot be longer than 32 characters");
            validationResult.setDatabaseValidationStatus(DatabaseStatus.CONSTRAINT_VIOLATION);
        }
        return validationResult;
    }

    @Override
    public DatabaseValidationResult validateMonitoringUser(MariaDBDatabaseProperties databaseProperties) {
        LOGGER.trace("validateMonitoringUser(databaseProperties = [{}])", databaseProperties);

        DatabaseValidationResult validationResult = new DatabaseValidationResult();
        String userHostname = mariaDBValidationDao.getCurrentUserHost();

        //check global permissions
        EnumSet.allOf(MariaDBUserPrivilegeRequirement.class).stream()
                .filter(requirement -> requirement.isSupported(databaseProperties.getDeploymentLocationType(), databaseProperties.getVersion()))
                .filter(requirement -> hasNotGlobalPermission(databaseProperties.getMonitoringUser(), userHostname, requirement))
                .forEach(validationResult::addMissingMonitorRequirement);
        
        //check performance schema permissions
        EnumSet.allOf(MariaDBUserPerformanceSchemaRequirement.class).stream()
                .filter(requirement -> requirement.isSupported(databaseProperties.getDeploymentLocationType(), databaseProperties.getVersion()))
                .filter(requirement -> hasNotPerformanceSchemaPermission(databaseProperties.getMonitoringUser(), userHostname, requirement))
                .forEach(validationResult::addMissingMonitorRequirement);

        return validationResult;
    }

    /**
     * Returns true only when the requirement names a permission and the DAO reports the user lacks
     * it; the enum constant's name is the privilege string sent. An empty Optional yields false,
     * so that requirement counts as met.
     */
    private boolean hasNotGlobalPermission(String userName, String userHostname, MariaDBUserPrivilegeRequirement requirement) {
        Optional<MonitorPermission> monitorPermission = requirement.getPermission();

        if (monitorPermission.isPresent()) {
            String requiredPermission = monitorPermission.get().name();
            return !mariaDBValidationDao.hasUserGlobalPrivilege(userName, userHostname, requiredPermission);
        }
        return false;
    }

    /**
     * Mirrors hasNotGlobalPermission, but asks the DAO about performance schema privileges instead
     * of global ones.
     */
    private boolean hasNotPerformanceSchemaPermission(String userName, String userHostname, MariaDBUserPerformanceSchemaRequirement requirement) {
        Optional<MonitorPermission> performanceSchemaPermission = requirement.getPermission();

        if (performanceSchemaPermission.isPresent()) {
            String requiredPermission = performanceSchemaPermission.get().name();
            return !mariaDBValidationDao.hasUserPerformanceSchemaPrivilege(userName, userHostname, requiredPermission);
        }
        return false;
    }

    @Override
    protected Pair<DatabaseValidationResult, MariaDBDatabaseProperties> connect(MariaDBDatabaseProperties databaseProperties) throws CertificateException, SQLException, IOException {
        return databaseConnectionService.connect(databaseProperties, this::validateDatabase);
    }

    @Override
    public Pair<DatabaseValidationResult, MariaDBDatabaseProperties> validateDatabase(MariaDBDatabaseProperties databaseProperties) {
        LOGGER.trace("validateDatabase(databaseProperties = [{}])", databaseProperties);

        // The version is read before the type check because the raw version string is what tells
        // MariaDB apart from MySQL.
        VersionImpl dbVersion = validateDatabaseVersion(databaseProperties);
        // Only applies when the requested type is MARIADB. A raw version such as "8.0.33" throws
        // InvalidConnectionPropertyException with a HOST context, while "10.6.12-MariaDB" passes
        // because the match is case-insensitive.
        if (databaseProperties.getType().equals(DatabaseType.MARIADB) && !isMariaDB(dbVersion.getRawVersion())) {
            LOGGER.debug("MySQL Host provided instead of MariaDB, database version is [{}]", dbVersion);
            String msg = new String("Host name is not of MariaDB");
            ValidationContext vc = new ValidationContext();
            vc.addValidationContext(ValidationContextCategory.HOST, msg);
            throw new InvalidConnectionPropertyException(vc);

        }
        LOGGER.debug("MariaDB database version [{}]", dbVersion);
        // The version is added first so that the licensing lookup and the privilege checks, which
        // filter requirements by version, see it.
        MariaDBDatabaseProperties databasePropertiesWithVersion = new MariaDBDatabasePropertiesBuilder().copy(databaseProperties)
                .withVersion(dbVersion)
                .build();

        DatabaseServerInfo databaseServerInfo = retrieveInformationForLicensing(databasePropertiesWithVersion);
        LOGGER.debug("MariaDB edition [{}]", databaseServerInfo.getEdition());

        DatabaseValidationResult validationResult;
        // Skipping yields an empty result with no missing requirements. The licensing info and the
        // performance schema state are still gathered.
        if (databaseProperties.isSkipUserPermissionsValidation()) {
            validationResult = new DatabaseValidationResult();
        } else {
            validationResult = validateMonitoringUser(databasePropertiesWithVersion);
        }



        // The state is computed whether or not the permission check was skipped, and it may run
        // several DAO queries.
        PerformanceSchemaState state = getPerformanceSchemaState(dbVersion);
        MariaDBDatabaseProperties databasePropertiesUpdated = new MariaDBDatabasePropertiesBuilder().copy(databasePropertiesWithVersion)
                .withEdition(databaseServerInfo.getEdition())
                .withMachineName(databaseServerInfo.getServerName())
                .withPerformanceSchemaState(state)
                .build();

        // The display name comes from the original properties, not from the enriched copy.
        validationResult.setDisplayName(databasePropertiesService.getDefaultDisplayName(databaseProperties));
        validationResult.setDatabaseType(databaseProperties.getType());
        // The user is cleared only in the returned copy. The validation result was already
        // computed with the user name in place.
        if(requiresUsernameReset(databasePropertiesUpdated)) {
            databasePropertiesUpdated = new MariaDBDatabasePropertiesBuilder()
                    .copy(databasePropertiesUpdated)
                    .withMonitoringUser(null)
                    .build();
        }

        LOGGER.debug("Updated MariaDB database properties = [{}]", databasePropertiesUpdated);
        return new ImmutablePair<>(validationResult, databasePropertiesUpdated);
    }

    /**
     * Returns false for null and otherwise does a case-insensitive substring match on "mariadb".
     */
    private static boolean isMariaDB(String databaseVersion) {
        String editionName = "mariadb";
        if (databaseVersion != null && databaseVersion.toLowerCase().contains(editionName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks run in a fixed order and the first match wins. A version below MariaDBVersion._5_6_10
     * gives UNSUPPORTED without any query, and a false repository parameter gives DISALLOWED.
     * After that come the DAO checks, so a server that is both disabled and access-denied reports
     * DISABLED.
     */
    private PerformanceSchemaState getPerformanceSchemaState(VersionImpl dbVersion) {
        if (!VersionRange.lowerBound(MariaDBVersion._5_6_10).contains(dbVersion)) {
            return PerformanceSchemaState.UNSUPPORTED;
        }

        if (!parameterService.getRepositoryParameterValueByName(MARIADB_PS_ACCESS_ALLOWED).getBoolean()) {
            return PerformanceSchemaState.DISALLOWED;
        }

        if (mariaDBValidationDao.isPerformanceSchemaDisabled()) {
            return PerformanceSchemaState.DISABLED;
        }

        if (mariaDBValidationDao.isPerformanceSchemaAccessDenied()) {
            return PerformanceSchemaState.NO_ACCESS;
        }

        if (mariaDBValidationDao.isPerformanceSchemaMalformed()) {
            return PerformanceSchemaState.MALFORMED;
        }

        //both the global and the thread consumer instrumentation must be enabled
        if (!mariaDBValidationDao.isConsumerGlobalInstrumentationDisabled()
                && !mariaDBValidationDao.isConsumerThreadInstrumentationDisabled()) {
            return PerformanceSchemaState.ENABLED;
        }

        // Reached when either consumer is disabled. For example, global instrumentation enabled
        // but thread instrumentation disabled gives EFFECTIVELY_DISABLED.
        return PerformanceSchemaState.EFFECTIVELY_DISABLED;
    }

    @Override
    public MariaDBDatabaseProperties setCredentialsForMonitoringUser(MariaDBDatabaseProperties databaseProperties) {
        final Credentials credentials = resolveCredentials(databaseProperties);
        return new MariaDBDatabasePropertiesBuilder().copy(databaseProperties)
                .withMonitoringUser(credentials.getUsername())
                .withPassword(credentials.getPassword())
                .build();
    }

    @Override
    public DatabaseValidationResult isMonitoringUserSystemAdministrator(MariaDBDatabaseProperties databaseProperties) {
        LOGGER.trace("isMonitoringUserSystemAdministrator(databaseProperties = [{}])", databaseProperties);
        return new DatabaseValidationResult();
    }
}
