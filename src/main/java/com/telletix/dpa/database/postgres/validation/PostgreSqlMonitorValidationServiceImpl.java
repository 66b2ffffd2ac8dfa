/*
 * Validates a PostgreSQL database for monitoring: it checks the server version, gathers licensing
 * details and checks the monitoring user's privileges. Through connect, the connection service
 * receives validateDatabase as its callback. validateDatabase builds a series of property copies
 * that carry the version, edition and host name. It then pairs them with a
 * DatabaseValidationResult that collects every missing role or view requirement. The user check
 * runs in a fixed order: role lookup, then the superuser short-circuit, then role requirements,
 * then object requirements. Each of those steps appends to the same result object.
 */
package com.telletix.dpa.database.postgres.validation;

import com.telletix.dpa.core.domain.VersionImpl;
import com.telletix.dpa.core.domain.VersionRange;
import com.telletix.dpa.credentials.domain.Credentials;
import com.telletix.dpa.database.postgres.PostgreSqlVersion;
import com.telletix.dpa.database.postgres.properties.domain.PostgreSqlDatabaseProperties;
import com.telletix.dpa.database.postgres.properties.domain.builders.PostgreSqlDatabasePropertiesBuilder;
import com.telletix.dpa.database.postgres.validation.connection.domain.PostgreSqlDatabaseConnectionProperties;
import com.telletix.dpa.database.postgres.validation.permissions.PostgreSqlUserPermissionsValidationDao;
import com.telletix.dpa.database.postgres.validation.permissions.domain.PostgreSqlObjectRequirement;
import com.telletix.dpa.database.postgres.validation.permissions.domain.PostgreSqlRoleRequirement;
import com.telletix.dpa.database.properties.DatabasePropertiesService;
import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.serverinfo.domain.DatabaseServerInfo;
import com.telletix.dpa.database.validation.AbstractDatabaseMonitorValidationService;
import com.telletix.dpa.database.validation.connection.DatabaseConnectionService;
import com.telletix.dpa.database.validation.domain.DatabaseValidationResult;
import com.telletix.dpa.database.validation.permissions.DatabaseMonitoringUserValidationService;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PostgreSqlMonitorValidationServiceImpl extends AbstractDatabaseMonitorValidationService<PostgreSqlDatabaseProperties>
        implements DatabaseMonitoringUserValidationService<PostgreSqlDatabaseProperties> {
    private static final Logger LOGGER = LoggerFactory.getLogger(PostgreSqlMonitorValidationServiceImpl.class);
    /**
     * Given to the DAO's cloud-specific privilege checks when the properties report Amazon RDS;
     * AZURE_SUPER_USER plays the same part for Azure.
     */
    private static final String AMAZON_SUPER_USER = "rdsadmin";
    private static final String AZURE_SUPER_USER = "azure_superuser";
    /**
     * The three collaborators are injected through the setters below and start as null, so they
     * must be set before connect or validateDatabase run.
     */
    private DatabaseConnectionService<PostgreSqlDatabaseProperties, PostgreSqlDatabaseConnectionProperties> databaseConnectionService;
    private DatabasePropertiesService<PostgreSqlDatabaseProperties> databasePropertiesService;
    private PostgreSqlUserPermissionsValidationDao postgreSqlUserPermissionsValidationDao;

    public void setDatabaseConnectionService(
            DatabaseConnectionService<PostgreSqlDatabaseProperties, PostgreSqlDatabaseConnectionProperties> databaseConnectionService) {
        this.databaseConnectionService = databaseConnectionService;
    }

    public void setDatabasePropertiesService(DatabasePropertiesService<PostgreSqlDatabaseProperties> databasePropertiesService) {
        this.databasePropertiesService = databasePropertiesService;
    }

    public void setPostgreSqlUserPermissionsValidationDao(
            PostgreSqlUserPermissionsValidationDao postgreSqlUserPermissionsValidationDao) {
        this.postgreSqlUserPermissionsValidationDao = postgreSqlUserPermissionsValidationDao;
    }

    /**
     * Only the version decides support: any version the range starting at PostgreSqlVersion._9_6
     * contains is accepted, and deploymentLocationType is only logged.
     */
    public boolean isSupportedVersionForMonitoring(VersionImpl dbVersion, DeploymentLocationType deploymentLocationType) {
        LOGGER.trace("isSupportedVersionForMonitoring(dbVersion = [{}], deploymentLocationType = [{}])", dbVersion, deploymentLocationType);
        return VersionRange.lowerBound(PostgreSqlVersion._9_6).contains(dbVersion);
    }

    @Override
    protected Pair<DatabaseValidationResult, PostgreSqlDatabaseProperties> connect(PostgreSqlDatabaseProperties databaseProperties) throws CertificateException, SQLException, IOException {
        // Hands validateDatabase to the connection service as the function that turns the
        // properties into the result pair returned here.
        return databaseConnectionService.connect(databaseProperties, this::validateDatabase);
    }

    @Override
    public Pair<DatabaseValidationResult, PostgreSqlDatabaseProperties> validateDatabase(PostgreSqlDatabaseProperties dbProperties) {
        LOGGER.trace("validateDatabase(dbProperties = [{}])", dbProperties);

        // Version
        VersionImpl dbVersion = validateDatabaseVersion(dbProperties);
        LOGGER.debug("Postgre SQL database version for monitoring is provided: version = [{}]", dbVersion);
        PostgreSqlDatabaseProperties dbPropertiesWithVersion = new PostgreSqlDatabasePropertiesBuilder().copy(dbProperties)
                .withVersion(dbVersion).build();

        // Uses the copy that carries the version; the edition read here is written into the
        // returned properties further down.
        DatabaseServerInfo databaseServerInfo = retrieveInformationForLicensing(dbPropertiesWithVersion);
        LOGGER.debug("Postgre SQL edition for monitoring is provided: edition = [{}]", databaseServerInfo.getEdition());

        DatabaseValidationResult validationResult;
        // Database monitoring access if user permission validation not skipped
        if (dbProperties.isSkipUserPermissionsValidation()) {
            validationResult = new DatabaseValidationResult();
        } else {
            validationResult = validateMonitoringUser(dbPropertiesWithVersion);
        }

        // The machine name is never looked up; the host from the properties is always used, so
        // this message is logged on every call.
        LOGGER.debug("Database Machine Name for Postgre SQL database could not be retrieved - Using provided host name: machine name = [{}]", dbProperties.getHost());
        PostgreSqlDatabaseProperties updatedDbProperties = new PostgreSqlDatabasePropertiesBuilder().copy(dbPropertiesWithVersion)
                .withEdition(databaseServerInfo.getEdition())
                .withMachineName(dbProperties.getHost())
                .build();

        // Display name and type come from the caller's properties, not the copies, and are set
        // whether or not permission checks ran.
        validationResult.setDisplayName(databasePropertiesService.getDefaultDisplayName(dbProperties));
        validationResult.setDatabaseType(dbProperties.getType());

        // When requiresUsernameReset says so, the returned properties lose the monitoring user.
        // The validation result was already computed with the user present, so it is unaffected.
        if (requiresUsernameReset(updatedDbProperties)) {
            updatedDbProperties = new PostgreSqlDatabasePropertiesBuilder()
                    .copy(updatedDbProperties)
                    .withMonitoringUser(null)
                    .build();
        }

        return new ImmutablePair<>(validationResult, updatedDbProperties);
    }

    @Override
    public DatabaseValidationResult validateMonitoringUser(PostgreSqlDatabaseProperties databaseProperties) {
        LOGGER.trace("validateMonitoringUser(dbProperties = [{}])", databaseProperties);
        LOGGER.debug("Validating access to PostgreSQL monitoring views.");
        DatabaseValidationResult validationResult = new DatabaseValidationResult();
        String username = databaseProperties.getMonitoringUser();
        // On Azure, a name such as "monitor@myserver" is cut at the last '@' to "monitor" before
        // the role lookup and superuser check. A null name or one without '@' passes through
        // unchanged, and the properties keep the full name.
        if (databaseProperties.isOnAzure() && (username != null && username.contains("@"))) {
            username = username.substring(0, username.lastIndexOf('@'));
        }
        Set<String> roles = postgreSqlUserPermissionsValidationDao.getUserRoles(username);
        // A superuser returns an empty result at once, so neither role nor object requirements are
        // checked.
        if (isSuperuser(username, roles, databaseProperties)) {
            LOGGER.debug("Provided user is a superuser. Skip further checks.");
            return validationResult;
        }

        final VersionImpl databaseVersion = databaseProperties.getVersion();
        DeploymentLocationType deployment = databaseProperties.getDeploymentLocationType();
        // Both checks add to the same validationResult, so a user can be reported missing roles
        // and views together.
        validateMonitorRequirements(username, roles, validationResult, databaseVersion, deployment);
        validateObjectRequirements(databaseProperties, validationResult);
        return validationResult;
    }

    @Override
    public DatabaseValidationResult validateUsername(PostgreSqlDatabaseProperties databaseProperties) {
        return new DatabaseValidationResult();
    }

    @Override
    public PostgreSqlDatabaseProperties setCredentialsForMonitoringUser(PostgreSqlDatabaseProperties dbProperties) {
        // The username and password from resolveCredentials replace the monitoring user and
        // password in a copy. The passed properties object is returned unmodified only in the
        // sense that a new one is built.
        Credentials credentials = resolveCredentials(dbProperties);

        return new PostgreSqlDatabasePropertiesBuilder()
                .copy(dbProperties)
                .withMonitoringUser(credentials.getUsername())
                .withPassword(credentials.getPassword())
                .build();
    }

    @Override
    public DatabaseValidationResult isMonitoringUserSystemAdministrator(PostgreSqlDatabaseProperties databaseProperties) {
        return new DatabaseValidationResult();
    }

    @Override
    public DatabaseValidationResult validateInput(PostgreSqlDatabaseProperties databaseProperties) {
        return new DatabaseValidationResult();
    }

    private void validateMonitorRequirements(String username, Set<String> roles, DatabaseValidationResult validationResult, VersionImpl databaseVersion, DeploymentLocationType deployment) {
        LOGGER.trace("validateCommonMonitorRequirements(username = [{}], roles = [{}], validationResult = [{}], " +
                "databaseVersion = [{}]), deployment = [{}]", username, roles, validationResult, databaseVersion, deployment);
        // Keeps each role requirement supported for this deployment and version, and reports it as
        // missing if its name is not in the user's role set. For example, a supported requirement
        // whose name is absent from roles is added once and logged.
        Arrays.stream(PostgreSqlRoleRequirement.values())
                .filter(requirement -> requirement.isSupported(deployment, databaseVersion))
                .filter(requirement -> !roles.contains(requirement.getName()))
                .forEach(requirement -> {
                    validationResult.addMissingMonitorRequirement(requirement);
                    LOGGER.debug("Missing permission '{}' for user '{}'.", requirement.getName(), username);
                });
    }

    private void validateObjectRequirements(PostgreSqlDatabaseProperties databaseProperties, DatabaseValidationResult validationResult) {
        LOGGER.trace("validateObjectRequirements(databaseProperties = [{}], validationResult = [{}])", databaseProperties, validationResult);
        // pg_stat_activity is checked on its own before the batch. A false answer or any exception
        // from the DAO adds PG_STAT_ACTIVITY as missing.
        if (!(hasPgStatActivitySufficientPrivileges(databaseProperties))) {
            LOGGER.debug("Error occurred or insufficient privileges when accessing pg_stat_activity view.");
            validationResult.addMissingMonitorRequirement(PostgreSqlObjectRequirement.PG_STAT_ACTIVITY);
        }
        // Only supported, non-mandatory object requirements go to the DAO batch check; mandatory
        // ones are left out of this set.
        final Set<PostgreSqlObjectRequirement> viewsToValidate =
                Arrays.stream(PostgreSqlObjectRequirement.values())
                        .filter(requirement -> requirement.isSupported(
                                databaseProperties.getDeploymentLocationType(),
                                databaseProperties.getVersion()))
                        .filter(requirement -> !requirement.isMandatory())
                        .collect(Collectors.toSet());

        // The DAO returns the subset of viewsToValidate it could not access; an empty set means
        // nothing is added.
        Set<PostgreSqlObjectRequirement> insufficientPrivilegesViews = getMonitoringViewsInsufficientPrivileges(viewsToValidate);

        if (!insufficientPrivilegesViews.isEmpty()) {
            LOGGER.debug("Error occurred when accessing views: {}", insufficientPrivilegesViews);
            insufficientPrivilegesViews.forEach(validationResult::addMissingMonitorRequirement);
        }

        // Checked last and independently, so a pg_stat_statements failure is reported alongside
        // any view failures from the batch.
        if (!hasPgStatStatementsSufficientPrivileges(databaseProperties)) {
            LOGGER.warn("Error occurred or insufficient privileges when accessing pg_stat_statements view.");
            validationResult.addMissingMonitorRequirement(PostgreSqlObjectRequirement.PG_STAT_STATEMENTS);
        }
    }

    /**
     * The platform role checks come first and use the roles already fetched, avoiding another
     * query. The RDS role counts only when isAmazonRds() is true and the Azure role only when
     * isOnAzure() is true; otherwise the DAO's isSuperUser decides.
     */
    private boolean isSuperuser(String userName, Set<String> roles, PostgreSqlDatabaseProperties databaseProperties) {
        if (databaseProperties.isAmazonRds() && roles.contains(PostgreSqlRoleRequirement.RDS_SUPERUSER.getName())) {
            return true;
        }

        if (databaseProperties.isOnAzure() && roles.contains(PostgreSqlRoleRequirement.AZURE_PG_ADMIN.getName())) {
            return true;
        }

        return postgreSqlUserPermissionsValidationDao.isSuperUser(userName);
    }

    private Set<PostgreSqlObjectRequirement> getMonitoringViewsInsufficientPrivileges(Set<PostgreSqlObjectRequirement> monitoringViews) {
        LOGGER.debug("Accessing monitoring views.");
        return postgreSqlUserPermissionsValidationDao.getInaccessibleMonitoringViews(monitoringViews);
    }

    private boolean hasPgStatStatementsSufficientPrivileges(PostgreSqlDatabaseProperties databaseProperties) {
        LOGGER.debug("Accessing pg_stat_statements view.");
        // Every exception is caught and turned into false, so a failing query is reported as a
        // missing PG_STAT_STATEMENTS requirement instead of aborting validation.
        try {
            boolean hasPgStatStatementsSufficientPrivileges;
            // Azure is tested before RDS, so if both flags were true the Azure superuser name
            // would be used; only a non-cloud deployment uses the plain check.
            if (databaseProperties.isOnAzure()) {
                hasPgStatStatementsSufficientPrivileges = postgreSqlUserPermissionsValidationDao.hasPgStatStatementsSufficientPrivilegesInCloud(AZURE_SUPER_USER);
            } else if (databaseProperties.isAmazonRds()) {
                hasPgStatStatementsSufficientPrivileges = postgreSqlUserPermissionsValidationDao.hasPgStatStatementsSufficientPrivilegesInCloud(AMAZON_SUPER_USER);

            } else {
                hasPgStatStatementsSufficientPrivileges = postgreSqlUserPermissionsValidationDao.hasPgStatStatementsSufficientPrivileges();
            }

            if (!hasPgStatStatementsSufficientPrivileges)
                LOGGER.warn("Insufficient privileges when accessing pg_stat_statements view.");
            return hasPgStatStatementsSufficientPrivileges;
        } catch (Exception ex) {
            LOGGER.warn("Error occurred when accessing pg_stat_statements view.", ex);
            return false;
        }
    }

    private boolean hasPgStatActivitySufficientPrivileges(PostgreSqlDatabaseProperties databaseProperties) {
        LOGGER.debug("Accessing pg_stat_activity view.");
        // Mirrors the pg_stat_statements check, using the same Azure, RDS and plain branch order.
        // An exception here is logged at error level rather than warn, and still yields false.
        try {
            boolean hasPgStatActivitySufficientPrivileges;
            if (databaseProperties.isOnAzure()) {
                hasPgStatActivitySufficientPrivileges = postgreSqlUserPermissionsValidationDao.hasPgStatActivitySufficientPrivilegesInCloud(AZURE_SUPER_USER);
            } else if (databaseProperties.isAmazonRds()) {
                hasPgStatActivitySufficientPrivileges = postgreSqlUserPermissionsValidationDao.hasPgStatActivitySufficientPrivilegesInCloud(AMAZON_SUPER_USER);
            } else {
                hasPgStatActivitySufficientPrivileges = postgreSqlUserPermissionsValidationDao.hasPgStatActivitySufficientPrivileges();
            }

            if (!hasPgStatActivitySufficientPrivileges)
                LOGGER.warn("Insufficient privileges when accessing pg_stat_activity view.");
            return hasPgStatActivitySufficientPrivileges;
        } catch (Exception ex) {
            LOGGER.error("Error occurred when accessing pg_stat_activity view.", ex);
            return false;
        }
    }
}
