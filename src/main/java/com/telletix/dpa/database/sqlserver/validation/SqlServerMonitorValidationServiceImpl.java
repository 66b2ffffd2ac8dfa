/*
 * Validates a SQL Server instance for monitoring and enriches its connection properties along the
 * way. connect hands validateDatabase to the connection service as the callback, which checks the
 * version, records server name, machine name, edition and security model, rejects a monitoring
 * user equal to the repository login, checks permissions, and may add a listener name. Each
 * enrichment step builds a new properties object with the builder rather than changing the one
 * passed in. The permission check first looks at sysadmin membership on premises, then checks
 * privileges, database users, roles and objects. validateInput applies length limits and
 * deployment/authentication rules and collects every violation in one result.
 */
package com.telletix.dpa.database.sqlserver.validation;

import com.telletix.dpa.RepositoryProps;
import com.telletix.dpa.core.domain.VersionImpl;
import com.telletix.dpa.core.domain.VersionRange;
import com.telletix.dpa.credentials.domain.Credentials;
import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.properties.DatabasePropertiesService;
import com.telletix.dpa.database.properties.domain.enums.AuthenticationSchema;
import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.properties.domain.enums.SecurityModel;
import com.telletix.dpa.database.serverinfo.domain.DatabaseServerInfo;
import com.telletix.dpa.database.sqlserver.SqlServerVersion;
import com.telletix.dpa.database.sqlserver.properties.domain.SqlServerDatabaseProperties;
import com.telletix.dpa.database.sqlserver.properties.domain.builders.SqlServerDatabasePropertiesBuilder;
import com.telletix.dpa.database.sqlserver.serverinfo.SqlServerAvailabilityGroupInfoService;
import com.telletix.dpa.database.sqlserver.serverinfo.SqlServerDatabaseServerInfoService;
import com.telletix.dpa.database.sqlserver.validation.connection.domain.SqlServerDatabaseConnectionProperties;
import com.telletix.dpa.database.sqlserver.validation.permissions.dao.SqlServerUserPermissionsValidationDao;
import com.telletix.dpa.database.sqlserver.validation.permissions.domain.SqlServerDatabaseUserRequirement;
import com.telletix.dpa.database.sqlserver.validation.permissions.domain.SqlServerObjectRequirement;
import com.telletix.dpa.database.sqlserver.validation.permissions.domain.SqlServerOleAutomationRequirement;
import com.telletix.dpa.database.sqlserver.validation.permissions.domain.SqlServerPrivilegeRequirement;
import com.telletix.dpa.database.sqlserver.validation.permissions.domain.SqlServerRoleRequirement;
import com.telletix.dpa.database.sqlserver.validation.permissions.domain.SqlServerUserConstraintsRequirement;
import com.telletix.dpa.database.validation.AbstractDatabaseMonitorValidationService;
import com.telletix.dpa.database.validation.connection.DatabaseConnectionService;
import com.telletix.dpa.database.validation.domain.DatabaseValidationResult;
import com.telletix.dpa.database.validation.domain.MonitorRequirement;
import com.telletix.dpa.database.validation.domain.enums.DatabaseStatus;
import com.telletix.dpa.database.validation.domain.enums.MonitorRequirementType;
import com.telletix.dpa.database.validation.domain.enums.UserStatus;
import com.telletix.dpa.database.validation.domain.enums.ValidationContextCategory;
import com.telletix.dpa.database.validation.permissions.DatabaseMonitoringUserValidationService;
import com.telletix.dpa.repository.dao.SqlServerRepositoryServerInfoDao;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlServerMonitorValidationServiceImpl extends AbstractDatabaseMonitorValidationService<SqlServerDatabaseProperties> implements DatabaseMonitoringUserValidationService<SqlServerDatabaseProperties> {

    private static final Logger LOGGER = LoggerFactory.getLogger(SqlServerMonitorValidationServiceImpl.class);

    /**
     * Permission states that count as held; any other value, including a missing entry read as "",
     * leaves a privilege requirement unmet.
     */
    private static final List<String> PRIVILEGE_TYPES = List.of("GRANT", "GRANT_WITH_GRANT_OPTION");

    /**
     * Collaborators are injected through the setters below and none is null-checked, so each must
     * be set before the methods that use it run.
     */
    private DatabaseConnectionService<SqlServerDatabaseProperties, SqlServerDatabaseConnectionProperties> databaseConnectionService;
    private DatabasePropertiesService<SqlServerDatabaseProperties> databasePropertiesService;
    private SqlServerUserPermissionsValidationDao sqlServerUserPermissionsValidationDao;
    private SqlServerDatabaseServerInfoService sqlServerDatabaseServerInfoService;
    private SqlServerAvailabilityGroupInfoService sqlServerAvailabilityGroupInfoService;
    private RepositoryProps repositoryProps;
    private SqlServerRepositoryServerInfoDao sqlServerRepositoryServerInfoDao;

    public void setDatabaseConnectionService(DatabaseConnectionService<SqlServerDatabaseProperties, SqlServerDatabaseConnectionProperties> databaseConnectionService) {
        this.databaseConnectionService = databaseConnectionService;
    }

    public void setDatabasePropertiesService(DatabasePropertiesService<SqlServerDatabaseProperties> databasePropertiesService) {
        this.databasePropertiesService = databasePropertiesService;
    }

    public void setSqlServerUserPermissionsValidationDao(SqlServerUserPermissionsValidationDao sqlServerUserPermissionsValidationDao) {
        this.sqlServerUserPermissionsValidationDao = sqlServerUserPermissionsValidationDao;
    }

    public void setSqlServerDatabaseServerInfoService(SqlServerDatabaseServerInfoService sqlServerDatabaseServerInfoService) {
        this.sqlServerDatabaseServerInfoService = sqlServerDatabaseServerInfoService;
    }

    public void setRepositoryProps(RepositoryProps repositoryProps) {
        this.repositoryProps = repositoryProps;
    }

    public void setSqlServerAvailabilityGroupInfoService(SqlServerAvailabilityGroupInfoService sqlServerAvailabilityGroupInfoService) {
        this.sqlServerAvailabilityGroupInfoService = sqlServerAvailabilityGroupInfoService;
    }

    public void setSqlServerRepositoryServerInfoDao(SqlServerRepositoryServerInfoDao sqlServerRepositoryServerInfoDao) {
        this.sqlServerRepositoryServerInfoDao = sqlServerRepositoryServerInfoDao;
    }

    /**
     * Any version from SqlServerVersion._2008 upward passes, whatever the deployment location;
     * deploymentLocationType is only logged.
     */
    public boolean isSupportedVersionForMonitoring(VersionImpl dbVersion, DeploymentLocationType deploymentLocationType) {
        LOGGER.trace("isSupportedVersionForMonitoring(dbVersion = [{}], deploymentLocationType = [{}])", dbVersion, deploymentLocationType);
        var supportedVersion = VersionRange.lowerBound(SqlServerVersion._2008);
        return supportedVersion.contains(dbVersion);
    }

    @Override
    protected Pair<DatabaseValidationResult, SqlServerDatabaseProperties> connect(SqlServerDatabaseProperties databaseProperties) throws CertificateException, SQLException, IOException {
        // validateDatabase is given to the connection service as the callback it runs with the
        // properties it connects with.
        return databaseConnectionService.connect(databaseProperties, this::validateDatabase);
    }

    @Override
    public Pair<DatabaseValidationResult, SqlServerDatabaseProperties> validateDatabase(SqlServerDatabaseProperties dbProperties) {
        LOGGER.trace("validateDatabase(dbProperties = [{}])", dbProperties);

        // The version is stored on a copy before retrieveInformationForLicensing runs, so that
        // call and every later step see properties that include it.
        VersionImpl dbVersion = validateDatabaseVersion(dbProperties);
        LOGGER.debug("SQL Server database version for monitoring is provided: version = [{}]", dbVersion);

        SqlServerDatabaseProperties dbPropertiesWithVersion = new SqlServerDatabasePropertiesBuilder()
                .copy(dbProperties)
                .withVersion(dbVersion)
                .build();

        DatabaseServerInfo databaseServerInfo = retrieveInformationForLicensing(dbPropertiesWithVersion);
        LOGGER.debug("SQL Server database server name: [{}]", databaseServerInfo.getServerName());
        LOGGER.debug("SQL Server database machine name: [{}]", databaseServerInfo.getComputerName());

        // A server accepting only Windows authentication maps to OPERATING_SYSTEM; anything else
        // is recorded as MIXED.
        boolean isWindowsAuthOnly = sqlServerDatabaseServerInfoService.isServerWindowsAuthenticationOnly();

        SqlServerDatabaseProperties updatedDbProperties = new SqlServerDatabasePropertiesBuilder()
                .copy(dbPropertiesWithVersion)
                .withServerName(databaseServerInfo.getServerName())
                .withMachineName(databaseServerInfo.getComputerName())
                .withEdition(databaseServerInfo.getEdition())
                .withSecurityModel(isWindowsAuthOnly ? SecurityModel.OPERATING_SYSTEM : SecurityModel.MIXED)
                .build();

        DatabaseValidationResult validationResult = validateUsername(updatedDbProperties);
        // Any status other than VALID, such as a match with the repository login, returns at once
        // with the enriched properties, and no permission check or listener lookup runs.
        if (validationResult.getMonitoringUserValidationStatus() != UserStatus.VALID) {
            return new ImmutablePair<>(validationResult, updatedDbProperties);
        }

        // Checks are skipped when the caller asks for it or for SSO; a fresh result is then used,
        // so it reports no missing requirement.
        boolean isUserRequiresValidation = !dbProperties.isSkipUserPermissionsValidation() && dbProperties.getAuthenticationSchema() != AuthenticationSchema.SSO;
        if (isUserRequiresValidation) {
            validationResult = validateMonitoringUser(updatedDbProperties);
        } else {
            validationResult = new DatabaseValidationResult();
        }

        // The listener lookup runs only when neither VIEW_ANY_DEFINITION nor VIEW_SERVER_STATE is
        // among the missing requirements; an empty list, as after skipped checks, always allows
        // it.
        boolean hasViewAnyDefinitionPermission = validationResult.getMissingMonitorRequirements().isEmpty()
                || validationResult.getMissingMonitorRequirements().stream()
                .noneMatch(requirement -> requirement == SqlServerPrivilegeRequirement.VIEW_ANY_DEFINITION ||
                        requirement == SqlServerPrivilegeRequirement.VIEW_SERVER_STATE);

        // SSO is excluded again here, so an SSO login never gets a listener name even though its
        // permission check was skipped and left the list empty.
        boolean isAgListenerInfoAvailable = dbProperties.getAuthenticationSchema() != AuthenticationSchema.SSO
                && hasViewAnyDefinitionPermission
                && sqlServerAvailabilityGroupInfoService.isAgSupported(updatedDbProperties);
        if (isAgListenerInfoAvailable) {
            updatedDbProperties = new SqlServerDatabasePropertiesBuilder()
                    .copy(updatedDbProperties)
                    .withAgListenerName(sqlServerAvailabilityGroupInfoService.getAgListenerName(updatedDbProperties))
                    .build();
        }

        // The display name is computed after the listener name may have been added, so the default
        // name is derived from the final properties.
        validationResult.setDisplayName(databasePropertiesService.getDefaultDisplayName(updatedDbProperties));

        // When the inherited requiresUsernameReset says so, the returned properties carry a null
        // monitoring user while the validation result stays as computed.
        if (requiresUsernameReset(updatedDbProperties)) {
            updatedDbProperties = new SqlServerDatabasePropertiesBuilder()
                    .copy(updatedDbProperties)
                    .withMonitoringUser(null)
                    .build();
        }

        return new ImmutablePair<>(validationResult, updatedDbProperties);
    }

    @Override
    public DatabaseValidationResult validateMonitoringUser(SqlServerDatabaseProperties databaseProperties) {
        LOGGER.trace("validateMonitoringUser(databaseProperties = [{}])", databaseProperties);
        DatabaseValidationResult validationResult = new DatabaseValidationResult();
        String userName = databaseProperties.getFullUserName();
        if (databaseProperties.getDeploymentLocationType() == DeploymentLocationType.ON_PREMISE) {
            var checkSysadmin = true;
            if (databaseProperties.getAuthenticationSchema() == AuthenticationSchema.WINDOWS_AUTHENTICATION) {
                if (!sqlServerUserPermissionsValidationDao.isObjectRequirementFulfilled(SqlServerObjectRequirement.XP_LOGININFO)) {
                    validationResult.addMissingMonitorRequirement(SqlServerObjectRequirement.XP_LOGININFO);
                    checkSysadmin = false;
                }
            }
            if (checkSysadmin && sqlServerUserPermissionsValidationDao.isSysadmin(userName)) {
                return validationResult;
            } else {
                validationResult.addMissingMonitorRequirement(SqlServerRoleRequirement.SYSADMIN);
            }
        }
        // Order matters: validateObjectRequirements reads the database-user requirements added by
        // this call to skip objects in databases where the user does not exist.
        validateMonitorRequirements(userName, validationResult, databaseProperties.getVersion(), databaseProperties.getDeploymentLocationType());
        validateObjectRequirements(validationResult, databaseProperties.getVersion(), databaseProperties.getDeploymentLocationType());

        return validationResult;
    }

    @Override
    public DatabaseValidationResult validateUsername(SqlServerDatabaseProperties databaseProperties) {
        LOGGER.trace("validateUsername(databaseProperties = [{}])", databaseProperties);
        DatabaseValidationResult validationResult = new DatabaseValidationResult();
        if (isRepository(databaseProperties.getServerName())) {
            // The repository user must be non-null; a null full user name just fails to match,
            // since equalsIgnoreCase returns false for null.
            if (repositoryProps.getUser().equalsIgnoreCase(databaseProperties.getFullUserName())) {
                validationResult.setMonitoringUserValidationStatus(UserStatus.INVALID_REPO_MON_USER_MATCH);
            }
        }

        return validationResult;
    }

    @Override
    public SqlServerDatabaseProperties setCredentialsForMonitoringUser(SqlServerDatabaseProperties dbProperties) {
        // resolveCredentials is inherited; the resolved user name and password both replace the
        // old ones on a new properties object, leaving the argument unchanged.
        Credentials credentials = resolveCredentials(dbProperties);
        return new SqlServerDatabasePropertiesBuilder()
                .copy(dbProperties)
                .withMonitoringUser(credentials.getUsername())
                .withPassword(credentials.getPassword())
                .build();
    }

    @Override
    public DatabaseValidationResult isMonitoringUserSystemAdministrator(SqlServerDatabaseProperties databaseProperties) {
        DatabaseValidationResult validationResult = new DatabaseValidationResult();
        // The raw monitoring user, not the full user name, is compared with the login "sa"
        // ignoring case, so "SA" is also flagged.
        if ("sa".equalsIgnoreCase(databaseProperties.getMonitoringUser())) {
            validationResult.addMissingMonitorRequirement(SqlServerUserConstraintsRequirement.SHOULD_NOT_BE_SA);
        }
        return validationResult;
    }

    @Override
    public DatabaseValidationResult validateInput(SqlServerDatabaseProperties databaseProperties) {
        LOGGER.debug("SqlServerMonitorValidationServiceImpl validateInput SqlServerDatabaseProperties = [{}]", databaseProperties);
        DatabaseValidationResult databaseValidationResult = new DatabaseValidationResult();
        String monitoringUser = databaseProperties.getFullUserName();
        if (monitoringUser != null && monitoringUser.length() >= 128) {
            databaseValidationResult.addValidationContext(ValidationContextCategory.MONITORING_USER, "Monitoring user cannot be longer than 128 characters");
            databaseValidationResult.setDatabaseValidationStatus(DatabaseStatus.CONSTRAINT_VIOLATION);
        }
        // The password is a char array, so its array length is compared.
        if (databaseProperties.getPassword() != null && databaseProperties.getPassword().length >= 128) {
            databaseValidationResult.addValidationContext(ValidationContextCategory.MONITORING_PASSWORD, "Password cannot be longer than 128 characters");
            databaseValidationResult.setDatabaseValidationStatus(DatabaseStatus.CONSTRAINT_VIOLATION);
        }
        if (databaseProperties.getHost() != null && databaseProperties.getHost().length() >= 200) {
            databaseValidationResult.addValidationContext(ValidationContextCategory.HOST, "Host cannot be longer than 200 characters");
            databaseValidationResult.setDatabaseValidationStatus(DatabaseStatus.CONSTRAINT_VIOLATION);
        }
        // The instance name is checked only for named instances, and its message is filed under
        // the HOST category.
        if (databaseProperties.isNamedInstance() && databaseProperties.getInstanceName() != null && databaseProperties.getInstanceName().length() >= 128) {
            databaseValidationResult.addValidationContext(ValidationContextCategory.HOST, "Instance name cannot be longer than 128 characters");
            databaseValidationResult.setDatabaseValidationStatus(DatabaseStatus.CONSTRAINT_VIOLATION);
        }
        // On-premises or Amazon registrations whose server name the repository DAO reports as
        // Google Cloud are rejected with a pointer to the Google Cloud SQL option.
        if ((databaseProperties.getDeploymentLocationType() == DeploymentLocationType.ON_PREMISE || databaseProperties.getDeploymentLocationType() == DeploymentLocationType.AMAZON)
                && sqlServerRepositoryServerInfoDao.isGoogleCloud(databaseProperties.getServerName())) {
            databaseValidationResult.addValidationContext(ValidationContextCategory.DATABASE,
                    "The database was detected as running in the Google Cloud Platform. In the registration wizard, select the Google Cloud SQL registration option.");
            databaseValidationResult.setDatabaseValidationStatus(DatabaseStatus.CONSTRAINT_VIOLATION);
        }
        // Only PASSWORD authentication is accepted for GOOGLE deployments; a null schema also
        // fails and appears as 'null' in the message.
        if (databaseProperties.getDeploymentLocationType() == DeploymentLocationType.GOOGLE) {
            AuthenticationSchema authenticationSchema = databaseProperties.getAuthenticationSchema();
            if (authenticationSchema != AuthenticationSchema.PASSWORD) {
                databaseValidationResult.addValidationContext(ValidationContextCategory.CREDENTIALS, "'" + authenticationSchema+ "' authentication is not supported for SQL Server deployed in Google Cloud.");
                databaseValidationResult.setDatabaseValidationStatus(DatabaseStatus.CONSTRAINT_VIOLATION);
            }

        }
        LOGGER.debug("SqlServerMonitorValidationServiceImpl validateInput databaseValidationResult = [{}]", databaseValidationResult);
        return databaseValidationResult;
    }

    private boolean isRepository(String dbInstanceName) {
        // True only when the repository runs on SQL Server and the given server name equals the
        // repository host name ignoring case; a null name is never the repository.
        return dbInstanceName != null && repositoryProps.getRepositoryDatabaseType() == DatabaseType.SQLSERVER
                && dbInstanceName.equalsIgnoreCase(sqlServerRepositoryServerInfoDao.getHostName());
    }

    private void validateMonitorRequirements(String user,
                                             DatabaseValidationResult monitorValidationResult,
                                             VersionImpl databaseVersion,
                                             DeploymentLocationType deployment) {
        LOGGER.trace("validateMonitorRequirements(user = [{}], monitorValidationResult = [{}], databaseVersion = [{}], deployment = [{}])",
                user, monitorValidationResult, databaseVersion, deployment);
        // The map is keyed by requirement name, and each value is a permission state compared with
        // PRIVILEGE_TYPES.
        Map<String, String> permissions = sqlServerUserPermissionsValidationDao.getLoginPermissions(user);

        // A supported privilege whose entry is "GRANT" or "GRANT_WITH_GRANT_OPTION" passes; any
        // other value or no entry records it as missing.
        Arrays.stream(SqlServerPrivilegeRequirement.values())
                .filter(requirement -> requirement.isSupported(deployment, databaseVersion))
                .filter(requirement -> !PRIVILEGE_TYPES.contains(permissions.getOrDefault(requirement.getName(), "")))
                .forEach(requirement -> {
                    monitorValidationResult.addMissingMonitorRequirement(requirement);
                    LOGGER.debug("Missing permission '{}' for user '{}'.", requirement.getName(), user);
                });

        // For these requirements the name is a database name, and a user missing from it is
        // recorded; validateObjectRequirements later reads these entries.
        Arrays.stream(SqlServerDatabaseUserRequirement.values())
                .filter(requirement -> requirement.isSupported(deployment, databaseVersion))
                .filter(requirement -> !sqlServerUserPermissionsValidationDao.isExistingDatabaseUser(user, requirement.getName()))
                .forEach(requirement -> {
                    monitorValidationResult.addMissingMonitorRequirement(requirement);
                    LOGGER.debug("User '{}' does not exist in '{}' database.", user, requirement.getName());
                });

        // Only ROLE-type entries are checked here as server roles, and SYSADMIN is left out
        // because validateMonitoringUser decides on it.
        Arrays.stream(SqlServerRoleRequirement.values())
                .filter(requirement -> requirement.isSupported(deployment, databaseVersion))
                .filter(requirement -> requirement.getType() == MonitorRequirementType.ROLE)
                .filter(requirement -> requirement != SqlServerRoleRequirement.SYSADMIN)
                .filter(requirement -> !sqlServerUserPermissionsValidationDao.isServerRoleMember(user, requirement.getName()))
                .forEach(requirement -> {
                    monitorValidationResult.addMissingMonitorRequirement(requirement);
                    LOGGER.debug("User '{}' is not member of '{}' server role.", user, requirement.getName());
                });

        // DATABASE_ROLE entries are checked with the deployment passed through, and missing ones
        // are recorded without a log line.
        Arrays.stream(SqlServerRoleRequirement.values())
                .filter(requirement -> requirement.isSupported(deployment, databaseVersion))
                .filter(requirement -> requirement.getType() == MonitorRequirementType.DATABASE_ROLE)
                .filter(requirement -> !sqlServerUserPermissionsValidationDao.isDatabaseRoleMember(user, requirement.getName(), deployment))
                .forEach(monitorValidationResult::addMissingMonitorRequirement);
    }

    private void validateObjectRequirements(DatabaseValidationResult monitorValidationResult,
                                            VersionImpl databaseVersion,
                                            DeploymentLocationType deployment) {
        LOGGER.trace("validateObjectRequirements(monitorValidationResult = [{}], databaseVersion = [{}], deployment = [{}])",
                monitorValidationResult, databaseVersion, deployment);

        // Database names from the database-user requirements already recorded, i.e. databases
        // where the monitoring user does not exist.
        Set<String> databasesMissingUser = monitorValidationResult.getMissingMonitorRequirements().stream()
                .filter(requirement -> requirement instanceof SqlServerDatabaseUserRequirement)
                .map(MonitorRequirement::getName)
                .collect(Collectors.toSet());

        // XP_LOGININFO is left out here since validateMonitoringUser handles it; objects in a
        // database lacking the user are skipped, so that database yields one user entry rather
        // than one per object.
        Arrays.stream(SqlServerObjectRequirement.values())
                .filter(requirement -> requirement.isSupported(deployment, databaseVersion))
                .filter(requirement -> requirement != SqlServerObjectRequirement.XP_LOGININFO)
                .filter(requirement -> !databasesMissingUser.contains(requirement.getDatabase()))
                .filter(requirement -> !sqlServerUserPermissionsValidationDao.isObjectRequirementFulfilled(requirement))
                .forEach(monitorValidationResult::addMissingMonitorRequirement);

        // parameterService is inherited; the OLE Automation requirements are checked only when
        // this repository parameter reads true, with the same support and missing-user filters.
        if (parameterService.getRepositoryParameterValueByName("SQL_SERVER_WMI_METRICS_ENABLED").getBoolean()) {
            Arrays.stream(SqlServerOleAutomationRequirement.values())
                    .filter(requirement -> requirement.isSupported(deployment, databaseVersion))
                    .filter(requirement -> !databasesMissingUser.contains(requirement.getDatabase()))
                    .filter(requirement -> !sqlServerUserPermissionsValidationDao.isObjectRequirementFulfilled(requirement))
                    .forEach(monitorValidationResult::addMissingMonitorRequirement);
        }
    }
}
