/*
 * Validates a Sybase server and its monitoring login for use by the monitor. connect hands
 * validateDatabase to the connection service as a callback; validateDatabase settles the version,
 * adds edition and machine name, and, unless skipped, runs validateMonitoringUser. That method
 * checks server configuration, then either rejects the "sa" login or checks the login's roles and
 * object permissions. Requirement enums are filtered by deployment type, version and whether
 * granular permissions are enabled, and every unmet one is added to a single
 * DatabaseValidationResult. All four collaborators are injected through setters and must be set
 * before connect or any validation runs.
 */
package com.telletix.dpa.database.sybase.validation;

import com.telletix.dpa.core.domain.Version;
import com.telletix.dpa.core.domain.VersionImpl;
import com.telletix.dpa.core.domain.VersionRange;
import com.telletix.dpa.credentials.domain.Credentials;
import com.telletix.dpa.database.properties.DatabasePropertiesService;
import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.serverinfo.domain.DatabaseServerInfo;
import com.telletix.dpa.database.sybase.SybaseVersion;
import com.telletix.dpa.database.sybase.properties.domain.SybaseDatabaseProperties;
import com.telletix.dpa.database.sybase.properties.domain.builders.SybaseDatabasePropertiesBuilder;
import com.telletix.dpa.database.sybase.serverinfo.SybaseDatabaseServerInfoService;
import com.telletix.dpa.database.sybase.validation.connection.domain.SybaseDatabaseConnectionProperties;
import com.telletix.dpa.database.sybase.validation.permissions.dao.SybaseUserPermissionsValidationDao;
import com.telletix.dpa.database.sybase.validation.permissions.domain.SybaseConfigurationRequirement;
import com.telletix.dpa.database.sybase.validation.permissions.domain.SybaseRoleRequirement;
import com.telletix.dpa.database.sybase.validation.permissions.domain.SybaseUserConstraintsRequirement;
import com.telletix.dpa.database.sybase.validation.permissions.domain.SybaseUserPermission;
import com.telletix.dpa.database.sybase.validation.permissions.domain.SybaseUserPermissionRequirement;
import com.telletix.dpa.database.validation.AbstractDatabaseMonitorValidationService;
import com.telletix.dpa.database.validation.connection.DatabaseConnectionService;
import com.telletix.dpa.database.validation.domain.DatabaseValidationResult;
import com.telletix.dpa.database.validation.domain.MonitorRequirement;
import com.telletix.dpa.database.validation.domain.enums.DatabaseStatus;
import com.telletix.dpa.database.validation.domain.enums.UserStatus;
import com.telletix.dpa.database.validation.domain.enums.ValidationContextCategory;
import com.telletix.dpa.database.validation.permissions.DatabaseMonitoringUserValidationService;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the Sybase side of database monitor validation; collaborators are injected through
 * setters, with no constructor wiring.
 */
public class SybaseMonitorValidationServiceImpl
    extends AbstractDatabaseMonitorValidationService<SybaseDatabaseProperties>
    implements DatabaseMonitoringUserValidationService<SybaseDatabaseProperties> {
  private final static Logger LOGGER = LoggerFactory.getLogger(SybaseMonitorValidationServiceImpl.class);

  /**
   * Runs the connection and invokes validateDatabase through the callback passed in connect.
   */
  private DatabaseConnectionService<SybaseDatabaseProperties, SybaseDatabaseConnectionProperties>
      databaseConnectionService;
  private DatabasePropertiesService<SybaseDatabaseProperties> databasePropertiesService;
  /**
   * Source of the monitoring login's role names and permission rows, read once per validation.
   */
  private SybaseUserPermissionsValidationDao sybaseUserPermissionsValidationDao;
  /**
   * Supplies the server version, the granular-permissions flag and configuration values, all read
   * from the server rather than from the properties object.
   */
  private SybaseDatabaseServerInfoService sybaseDatabaseServerInfoService;

  public void setDatabaseConnectionService(DatabaseConnectionService<SybaseDatabaseProperties,
      SybaseDatabaseConnectionProperties> databaseConnectionService) {
    this.databaseConnectionService = databaseConnectionService;
  }

  public void setDatabasePropertiesService(DatabasePropertiesService<SybaseDatabaseProperties> databasePropertiesService) {
    this.databasePropertiesService = databasePropertiesService;
  }

  public void setSybaseUserPermissionsValidationDao(SybaseUserPermissionsValidationDao sybaseUserPermissionsValidationDao) {
    this.sybaseUserPermissionsValidationDao = sybaseUserPermissionsValidationDao;
  }

  public void setSybaseDatabaseServerInfoService(SybaseDatabaseServerInfoService sybaseDatabaseServerInfoService) {
    this.sybaseDatabaseServerInfoService = sybaseDatabaseServerInfoService;
  }

  public boolean isSupportedVersionForMonitoring(VersionImpl dbVersion, DeploymentLocationType deploymentLocationType) {
    LOGGER.trace("isSupportedVersionForMonitoring(dbVersion = [{}], deploymentLocationType = [{}])", dbVersion, deploymentLocationType);
    // Both conditions must hold: a cloud deployment returns false whatever the version, and an
    // on-premise server below the 15.5 bound also returns false.
    return VersionRange.lowerBound(SybaseVersion._15_5).contains(dbVersion)
      && deploymentLocationType == DeploymentLocationType.ON_PREMISE;
  }

  @Override
  public DatabaseValidationResult validateMonitoringUser(SybaseDatabaseProperties dbProperties) {
    LOGGER.trace("validateMonitoringUser(dbProperties = [{}])", dbProperties);

    DeploymentLocationType deployment = dbProperties.getDeploymentLocationType();
    // The version used for the requirement checks comes from the server info service, not from the
    // version that validateDatabase wrote into dbProperties.
    Version version = sybaseDatabaseServerInfoService.getDatabaseVersionNumber();
    boolean granularPermissionsEnabled = sybaseDatabaseServerInfoService.areGranularPermissionsEnabled();

    DatabaseValidationResult validationResult = new DatabaseValidationResult();

    // Configuration is checked before the user checks and for every login, so configuration gaps
    // are reported even when the login is "sa".
    validateDatabaseConfiguration(validationResult, deployment, version);

    // The comparison ignores case, so "SA" is rejected too; for that login the role and permission
    // queries are never run.
    if("sa".equalsIgnoreCase(dbProperties.getMonitoringUser())) {
      validationResult.addMissingMonitorRequirement(SybaseUserConstraintsRequirement.NON_SA_USER);
      validationResult.setMonitoringUserValidationStatus(UserStatus.MISSING_MANDATORY_MONITOR_REQUIREMENTS);
    } else {
      validateUserRoles(dbProperties.getMonitoringUser(), validationResult, version, deployment, granularPermissionsEnabled);
      validateUserPermissions(dbProperties.getMonitoringUser(), validationResult, version, deployment, granularPermissionsEnabled);
    }

    return validationResult;
  }

  @Override
  public DatabaseValidationResult validateUsername(SybaseDatabaseProperties dbProperties) {
    LOGGER.trace("validateUsername(dbProperties = [{}])", dbProperties);
    // No username checks apply to Sybase, so an empty result is returned.
    return new DatabaseValidationResult();
  }

  @Override
  public SybaseDatabaseProperties setCredentialsForMonitoringUser(SybaseDatabaseProperties dbProperties) {
    // Returns a new properties object copied from dbProperties, with the monitoring user and
    // password replaced by the resolved credentials.
    Credentials credentials = resolveCredentials(dbProperties);
    return new SybaseDatabasePropertiesBuilder().copy(dbProperties)
      .withMonitoringUser(credentials.getUsername())
      .withPassword(credentials.getPassword())
      .build();
  }

  @Override
  public DatabaseValidationResult isMonitoringUserSystemAdministrator(SybaseDatabaseProperties databaseProperties) {
    // Always an empty result; no system-administrator check is made here.
    return new DatabaseValidationResult();
  }

  @Override
  public DatabaseValidationResult validateInput(SybaseDatabaseProperties dbProperties) {
    DatabaseValidationResult result = new DatabaseValidationResult();

    // Null values are skipped; a 31-character username adds a MONITORING_USER context. The two
    // checks are independent, so one result can carry both contexts, with CONSTRAINT_VIOLATION set
    // either way.
    if (dbProperties.getMonitoringUser() != null && dbProperties.getMonitoringUser().length() > 30) {
      result.addValidationContext(ValidationContextCategory.MONITORING_USER,
          "Maximum monitoring username length is 30 characters");
      result.setDatabaseValidationStatus(DatabaseStatus.CONSTRAINT_VIOLATION);
    }

    if (dbProperties.getPassword() != null && dbProperties.getPassword().length > 128) {
      result.addValidationContext(ValidationContextCategory.MONITORING_PASSWORD,
          "Maximum password length is 128 characters");
      result.setDatabaseValidationStatus(DatabaseStatus.CONSTRAINT_VIOLATION);
    }

    return result;
  }

  @Override
  protected Pair<DatabaseValidationResult, SybaseDatabaseProperties> connect(SybaseDatabaseProperties dbProperties)
      throws CertificateException, SQLException, IOException {
    // The connection service returns the result pair that validateDatabase produces.
    return databaseConnectionService.connect(dbProperties, this::validateDatabase);
  }

  @Override
  public Pair<DatabaseValidationResult, SybaseDatabaseProperties> validateDatabase(SybaseDatabaseProperties dbProperties) {
    LOGGER.trace("validateDatabase(dbProperties = [{}])", dbProperties);

    // The version is fixed first and built into a fresh properties object, so the licensing lookup
    // and the user validation both see it.
    VersionImpl dbVersion = validateDatabaseVersion(dbProperties);
    LOGGER.debug("Sybase database version for monitoring: [{}]", dbVersion);

    SybaseDatabaseProperties dbPropertiesWithVersion = new SybaseDatabasePropertiesBuilder()
      .copy(dbProperties)
      .withVersion(dbVersion)
      .build();

    DatabaseServerInfo dbServerInfo = retrieveInformationForLicensing(dbPropertiesWithVersion);
    LOGGER.debug("Sybase database edition for monitoring: [{}]", dbServerInfo.getEdition());
    LOGGER.debug("Sybase database machine name for monitoring: [{}]", dbServerInfo.getComputerName());

    DatabaseValidationResult validationResult;
    // The skip flag is read from the incoming properties; skipping gives an empty result, but
    // edition and machine name are still added below.
    if (dbProperties.isSkipUserPermissionsValidation()) {
      validationResult = new DatabaseValidationResult();
    } else {
      validationResult = validateMonitoringUser(dbPropertiesWithVersion);
    }

    SybaseDatabaseProperties updatedDbProperties = new SybaseDatabasePropertiesBuilder()
      .copy(dbPropertiesWithVersion)
      .withEdition(dbServerInfo.getEdition())
      .withMachineName(dbServerInfo.getComputerName())
      .build();

    // The display name is computed only after edition and machine name are set, so it can draw on
    // them.
    validationResult.setDisplayName(databasePropertiesService.getDefaultDisplayName(updatedDbProperties));

    // Clearing the monitoring user happens last, so user validation and the display name still saw
    // it; only the returned properties lose it.
    if (requiresUsernameReset(updatedDbProperties)) {
      updatedDbProperties = new SybaseDatabasePropertiesBuilder()
        .copy(updatedDbProperties)
        .withMonitoringUser(null)
        .build();
    }
    return new ImmutablePair<>(validationResult, updatedDbProperties);
  }

  private void validateUserRoles(String user, DatabaseValidationResult validationResult, Version databaseVersion,
    DeploymentLocationType deployment, boolean gpEnabled) {
    LOGGER.trace("validateUserRoles(user = [{}], validationResult = [{}], databaseVersion = [{}], deployment = [{}] , gpEnabled = [{}])", user, validationResult, databaseVersion, deployment, gpEnabled);
    List<String> userRoles = sybaseUserPermissionsValidationDao.getUserRoles(user);

    // A role is required when it is supported for this deployment and version, or when it is
    // SA_ROLE and granular permissions are off. In that second case SA_ROLE is demanded even if
    // isSupported returns false. Required roles are then matched by exact, case-sensitive name
    // against the login's role list.
    Arrays.stream(SybaseRoleRequirement.values())
      .filter(requirement -> requirement.isSupported(deployment, databaseVersion)
        || (requirement == SybaseRoleRequirement.SA_ROLE && !gpEnabled)
      )
      .filter(requirement -> !userRoles.contains(requirement.getName()))
      .forEach(requirement -> {
        validationResult.addMissingMonitorRequirement(requirement);
        LOGGER.debug("User '{}' is missing role '{}'.", user, requirement.getName());
      });
  }

  private void validateUserPermissions(String user, DatabaseValidationResult validationResult, Version databaseVersion,
      DeploymentLocationType deployment, boolean gpEnabled) {
    LOGGER.trace("validateUserPermissions(user = [{}], validationResult = [{}], databaseVersion = [{}], deployment = [{}], " +
        "gpEnabled = [{}])", user, validationResult, databaseVersion, deployment, gpEnabled);
    Set<SybaseUserPermission> userPermissions = sybaseUserPermissionsValidationDao.getUserPermissions(user);

    // Permissions are checked in three steps: keep only those supported for this deployment and
    // version, drop KILL_ANY_PROCESS and USE_ANY_DATABASE unless granular permissions are enabled,
    // then flag any with no matching row. A row matches only if its trimmed object equals the
    // requirement name, its type is exactly "Grant", its column is exactly "All" and its action
    // equals the requirement action ignoring case. For example, a "Revoke" row or one with a named
    // column does not satisfy it.
    Arrays.stream(SybaseUserPermissionRequirement.values())
      .filter(requirement -> requirement.isSupported(deployment, databaseVersion))
      .filter(requirement -> (requirement != SybaseUserPermissionRequirement.KILL_ANY_PROCESS
          && requirement != SybaseUserPermissionRequirement.USE_ANY_DATABASE) || gpEnabled)
      .filter(requirement ->
        userPermissions.stream()
          .noneMatch(permission -> requirement.getName().equals(permission.getObject().trim())
            && "Grant".equals(permission.getType())
            && "All".equals(permission.getColumn())
            && requirement.getAction().equalsIgnoreCase(permission.getAction())))
      .forEach(requirement -> {
        validationResult.addMissingMonitorRequirement(requirement);
        LOGGER.debug("User '{}' is missing permission '{}' on '{}'.", user, requirement.getAction(), requirement.getName());
      });
  }

  private void validateDatabaseConfiguration(DatabaseValidationResult validationResult, DeploymentLocationType deployment, Version version) {
    LOGGER.trace("validateDatabaseConfiguration(validationResult = [{}], deployment =[{}], version = [{}])", validationResult,
        deployment, version);
    // Values are fetched for every configuration requirement name, including those that the filter
    // below will skip as unsupported.
    Map<String, Integer> databaseConfiguration = sybaseDatabaseServerInfoService.getDatabaseConfiguration(
        Arrays.stream(SybaseConfigurationRequirement.values())
        .map(MonitorRequirement::getName)
        .toArray(String[]::new));

    // A name missing from the returned map yields null from get, and isFulfilled decides how that
    // null is judged.
    Arrays.stream(SybaseConfigurationRequirement.values())
      .filter(requirement -> requirement.isSupported(deployment, version))
      .filter(requirement -> !requirement.isFulfilled(databaseConfiguration.get(requirement.getName())))
      .forEach(requirement -> {
        validationResult.addMissingMonitorRequirement(requirement);
        LOGGER.debug("Database parameter '{}' is not configured as expected.", requirement.getName());
      });
  }
}
