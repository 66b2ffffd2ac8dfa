/*
 * Checks whether an Oracle database may be registered for monitoring and builds the properties
 * stored for it. validateDatabase runs the steps in order: it sets the version, checks that
 * instance information can be read, rejects the repository's own user on the repository instance,
 * reads instance and database details, and applies the multitenant rules. It then checks the
 * monitoring user's system privileges, required objects and object grants, and finally detects RAC
 * nodes. Each step returns a DatabaseValidationResult paired with properties rebuilt through
 * OracleDatabasePropertiesBuilder copies. The collaborators are injected through setters, and
 * parameterService, databaseServerInfoService and several helper methods come from the abstract
 * base class.
 */
package com.telletix.dpa.database.oracle.validation;

import com.telletix.dpa.RepositoryProps;
import com.telletix.dpa.core.domain.Version;
import com.telletix.dpa.core.domain.VersionImpl;
import com.telletix.dpa.core.domain.VersionRange;
import com.telletix.dpa.credentials.domain.Credentials;
import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.oracle.OracleVersion;
import com.telletix.dpa.database.oracle.properties.domain.OracleDatabaseProperties;
import com.telletix.dpa.database.oracle.properties.domain.builders.OracleDatabasePropertiesBuilder;
import com.telletix.dpa.database.oracle.serverinfo.OracleDatabaseServerInfoService;
import com.telletix.dpa.database.oracle.serverinfo.domain.DatabaseInformation;
import com.telletix.dpa.database.oracle.serverinfo.domain.InstanceInformation;
import com.telletix.dpa.database.oracle.validation.connection.domain.OracleDatabaseConnectionProperties;
import com.telletix.dpa.database.oracle.validation.permissions.dao.OracleUserPermissionsValidationDao;
import com.telletix.dpa.database.oracle.validation.permissions.domain.OracleObjectPrivilegeRequirement;
import com.telletix.dpa.database.oracle.validation.permissions.domain.OracleObjectRequirement;
import com.telletix.dpa.database.oracle.validation.permissions.domain.OracleUserConstraintsRequirement;
import com.telletix.dpa.database.oracle.validation.permissions.domain.OracleUserPrivilegeRequirement;
import com.telletix.dpa.database.oracle.validation.permissions.domain.OracleUtlConRequirement;
import com.telletix.dpa.database.properties.DatabasePropertiesService;
import com.telletix.dpa.database.properties.domain.DatabaseClusterProperties;
import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.properties.domain.enums.SecurityModel;
import com.telletix.dpa.database.serverinfo.domain.DatabaseServerInfo;
import com.telletix.dpa.database.validation.AbstractDatabaseMonitorValidationService;
import com.telletix.dpa.database.validation.connection.DatabaseConnectionService;
import com.telletix.dpa.database.validation.domain.DatabaseValidationResult;
import com.telletix.dpa.database.validation.domain.MonitorRequirement;
import com.telletix.dpa.database.validation.domain.enums.DatabaseStatus;
import com.telletix.dpa.database.validation.domain.enums.UserStatus;
import com.telletix.dpa.database.validation.domain.enums.ValidationContextCategory;
import com.telletix.dpa.database.validation.permissions.DatabaseMonitoringUserValidationService;
import com.telletix.dpa.repository.dao.OracleRepositoryServerInfoDao;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bound to OracleDatabaseProperties in both the generic base validation flow and the
 * monitoring-user checks, so a single instance serves both contracts.
 */
public class OracleMonitorValidationServiceImpl
        extends AbstractDatabaseMonitorValidationService<OracleDatabaseProperties>
        implements DatabaseMonitoringUserValidationService<OracleDatabaseProperties> {

    private static final Logger LOGGER = LoggerFactory.getLogger(OracleMonitorValidationServiceImpl.class);

    /**
     * Used only by connect, which hands it validateDatabase as the callback to run.
     */
    private DatabaseConnectionService<OracleDatabaseProperties, OracleDatabaseConnectionProperties>
            databaseConnectionService;
    /**
     * Used only to derive the default display name from the fully enriched properties.
     */
    private DatabasePropertiesService<OracleDatabaseProperties> databasePropertiesService;
    /**
     * Queries the monitored database for granted system privileges, existing objects and their
     * types, synonym and SYS view grants, and the UTL_CON package and its EXECUTE grant.
     */
    private OracleUserPermissionsValidationDao oracleUserPermissionsValidationDao;
    /**
     * Source of instance availability, instance and database details, and the list of global
     * instances that RAC detection relies on.
     */
    private OracleDatabaseServerInfoService oracleDatabaseServerInfoService;
    /**
     * Reads the repository database's own instance name and host name, which are compared against
     * the monitored instance to detect registration of the repository itself.
     */
    private OracleRepositoryServerInfoDao oracleRepositoryServerInfoDao;

    /**
     * Supplies the repository database type and user name for the repository-user check.
     */
    private RepositoryProps repositoryProps;

    /**
     * Setter injection with no null checks, so a collaborator left unset surfaces as a
     * NullPointerException the first time it is used.
     */
    public void setDatabaseConnectionService(
            DatabaseConnectionService<OracleDatabaseProperties, OracleDatabaseConnectionProperties>
                    databaseConnectionService) {
        this.databaseConnectionService = databaseConnectionService;
    }

    public void setDatabasePropertiesService(
            DatabasePropertiesService<OracleDatabaseProperties> databasePropertiesService) {
        this.databasePropertiesService = databasePropertiesService;
    }

    public void setOracleUserPermissionsValidationDao(
            OracleUserPermissionsValidationDao oracleUserPermissionsValidationDao) {
        this.oracleUserPermissionsValidationDao = oracleUserPermissionsValidationDao;
    }

    public void setOracleDatabaseServerInfoService(OracleDatabaseServerInfoService oracleDatabaseServerInfoService) {
        this.oracleDatabaseServerInfoService = oracleDatabaseServerInfoService;
    }

    public void setOracleRepositoryServerInfoDao(OracleRepositoryServerInfoDao oracleRepositoryServerInfoDao) {
        this.oracleRepositoryServerInfoDao = oracleRepositoryServerInfoDao;
    }

    public void setRepositoryProps(RepositoryProps repositoryProps) {
        this.repositoryProps = repositoryProps;
    }

    /**
     * The deployment location is only logged, so the answer depends solely on whether dbVersion
     * falls in the range that starts at OracleVersion._11.
     */
    public boolean isSupportedVersionForMonitoring(VersionImpl dbVersion, DeploymentLocationType deploymentLocationType) {
        LOGGER.trace("isSupportedVersionForMonitoring(dbVersion = [{}], deploymentLocationType = [{}])",
                dbVersion, deploymentLocationType);
        return VersionRange.lowerBound(OracleVersion._11).contains(dbVersion);
    }

    /**
     * The connection service decides when validateDatabase runs, and its returned pair is passed
     * through unchanged.
     */
    @Override
    protected Pair<DatabaseValidationResult, OracleDatabaseProperties> connect(OracleDatabaseProperties connectionProperties)
            throws CertificateException, SQLException, IOException {
        return databaseConnectionService.connect(connectionProperties, this::validateDatabase);
    }

    /**
     * 1. validateDatabaseVersion
     * 2. validateUsername
     * 3. getInstanceInformation / getDatabaseInformation
     * 4. retrieveInformationForLicensing
     * 5. validateMonitoringUser
     * 6. setting properties
     */
    @Override
    public Pair<DatabaseValidationResult, OracleDatabaseProperties> validateDatabase(
            OracleDatabaseProperties databaseProperties) {
        LOGGER.trace("validateDatabase(databaseProperties = [{}])", databaseProperties);
        // Inherited check, and every return path below carries this version in the returned
        // properties, so the caller sees it even when validation fails.
        VersionImpl dbVersion = validateDatabaseVersion(databaseProperties);

        LOGGER.debug("Oracle database version for monitoring is provided: version = [{}]", dbVersion);

        OracleDatabaseProperties dbPropertiesWithVersion = new OracleDatabasePropertiesBuilder()
                .copy(databaseProperties)
                .withVersion(dbVersion)
                .build();

        // This check must come before validateUsername, because the repository-user check itself
        // calls getInstanceInformation.
        if (!oracleDatabaseServerInfoService.isInstanceInformationAvailable()) {
            LOGGER.debug("Oracle instance information is not available.");
            DatabaseValidationResult validationResult = new DatabaseValidationResult();
            validationResult.setDatabaseValidationStatus(DatabaseStatus.COULD_NOT_RETRIEVE_INSTANCE_INFORMATION);
            return new ImmutablePair<>(validationResult, dbPropertiesWithVersion);
        }

        // A rejected user returns the username result itself, which carries a user status rather
        // than a database status.
        DatabaseValidationResult databaseValidationResult = validateUsername(dbPropertiesWithVersion);
        if (databaseValidationResult.getMonitoringUserValidationStatus() != UserStatus.VALID) {
            return new ImmutablePair<>(databaseValidationResult, dbPropertiesWithVersion);
        }

        InstanceInformation instanceInfo = oracleDatabaseServerInfoService.getInstanceInformation(dbVersion);

        LOGGER.debug("Oracle instance information: instanceName = [{}], instanceNumber = [{}]",
                instanceInfo.getInstanceName(), instanceInfo.getInstanceNumber());

        // A blank or missing instance name is treated the same as unavailable instance
        // information.
        if (StringUtils.isBlank(instanceInfo.getInstanceName())) {
            DatabaseValidationResult validationResult = new DatabaseValidationResult();
            validationResult.setDatabaseValidationStatus(DatabaseStatus.COULD_NOT_RETRIEVE_INSTANCE_INFORMATION);
            return new ImmutablePair<>(validationResult, dbPropertiesWithVersion);
        }

        DatabaseInformation databaseInformation = oracleDatabaseServerInfoService.getDatabaseInformation(dbVersion);

        // Inherited lookup; only the edition from it is used, and it is copied into the
        // properties.
        DatabaseServerInfo databaseServerInfo = retrieveInformationForLicensing(dbPropertiesWithVersion);
        // This builder keeps collecting fields through the multitenant and RAC steps, and the
        // security model is fixed to NON_DBA here.
        OracleDatabasePropertiesBuilder oracleDbPropertiesBuilder = new OracleDatabasePropertiesBuilder()
                .copy(dbPropertiesWithVersion)
                .withInstanceName(instanceInfo.getInstanceName())
                .withInstanceNumber(instanceInfo.getInstanceNumber())
                .withDatabaseNumber(databaseInformation.getDatabaseNumber())
                .withCreationDate(databaseInformation.getCreationDate())
                .withDatabaseName(databaseInformation.getDatabaseName())
                .withCdbDbId(databaseInformation.getCdbDbId())
                .withEdition(databaseServerInfo.getEdition())
                .withSecurityModel(SecurityModel.NON_DBA)
                .withMachineName(instanceInfo.getMachineName());

        // A fresh result collects the multitenant rejections; if permissions are validated later,
        // this object is replaced by the one validateMonitoringUser returns.
        DatabaseValidationResult validationResult = new DatabaseValidationResult();
        if (databaseInformation.isMultitenant()) {
            LOGGER.info("Oracle database is a multitenant container database.");

            oracleDbPropertiesBuilder
                    .withContainerGuid(databaseInformation.getContainerGuid())
                    .withContainerId(databaseInformation.getContainerId())
                    .withContainerName(databaseInformation.getContainerName())
                    .setMultitenant(true);

            // Built only so that isCdb and isSeed can be asked; the builder itself keeps being
            // used afterwards.
            OracleDatabaseProperties multitenantDbProperties = oracleDbPropertiesBuilder.build();

            // The repository parameter comes from the inherited parameterService, and when it is
            // false the database is marked as multitenant.
            if (!parameterService.getRepositoryParameterValueByName("ORACLE_MULTITENANT_ALLOWED").getBoolean()) {
                LOGGER.debug("Oracle database is a multitenant container database. " +
                        "Registration of database instances with multitenant architecture is not allowed.");
                validationResult.setDatabaseValidationStatus(DatabaseStatus.ORACLE_DATABASE_IS_MULTI_TENANT);
            }

            if (multitenantDbProperties.isCdb()) {
                LOGGER.info("Oracle database is a multitenant CDB container database.");
            }

            // Runs after the multitenant check and writes to the same status, so it wins. For
            // example, when multitenancy is disallowed and the instance is the seed, the final
            // status is ORACLE_DATABASE_IS_MULTI_TENANT_AND_CDBSEED.
            if (multitenantDbProperties.isSeed()) {
                LOGGER.debug("Oracle database is a multitenant container database but instance is not PDB " +
                        "but CDB$SEED. Registration is not allowed.");
                validationResult.setDatabaseValidationStatus(DatabaseStatus.ORACLE_DATABASE_IS_MULTI_TENANT_AND_CDBSEED);
            }
        }

        // On rejection the version-only properties are returned, so the instance, database and
        // container details gathered above are discarded.
        if (validationResult.getDatabaseValidationStatus() != DatabaseStatus.VALID) {
            return new ImmutablePair<>(validationResult, dbPropertiesWithVersion);
        }

        // When permission checks are skipped, the multitenant result, which is VALID at this
        // point, is kept. Missing permissions do not stop the flow either: RAC detection and the
        // display name still run, and the enriched properties are returned.
        if (!databaseProperties.isSkipUserPermissionsValidation()) {
            validationResult = validateMonitoringUser(dbPropertiesWithVersion);
        }

        LOGGER.debug("Checking for multiple Oracle instances.");
        List<InstanceInformation> oracleRacInstances = oracleDatabaseServerInfoService.getGlobalInstancesInformation();
        // More than one global instance means RAC. An empty list or a single entry gives false and
        // leaves the RAC nodes unset.
        boolean isRac = oracleRacInstances.size() > 1;
        oracleDbPropertiesBuilder.setRac(isRac);

        LOGGER.debug("Number of instances detected: {}", oracleRacInstances.size());

        if (isRac) {
            // Each instance becomes a (machine name, instance name) pair collected into a set, so
            // equal pairs collapse according to DatabaseClusterProperties equality.
            oracleDbPropertiesBuilder.withRacNodes(
                    oracleRacInstances.stream()
                            .map(racInstance -> new DatabaseClusterProperties(
                                    racInstance.getMachineName(), racInstance.getInstanceName()))
                            .collect(Collectors.toSet())
            );
        }

        OracleDatabaseProperties updatedDbProperties = oracleDbPropertiesBuilder.build();

        // The display name is computed from the enriched properties before any username reset
        // below.
        validationResult.setDisplayName(databasePropertiesService.getDefaultDisplayName(updatedDbProperties));

        // Inherited decision, and when it holds the stored monitoring user is cleared on a new
        // copy of the properties.
        if (requiresUsernameReset(updatedDbProperties)) {
            updatedDbProperties = new OracleDatabasePropertiesBuilder()
                    .copy(updatedDbProperties)
                    .withMonitoringUser(null)
                    .build();
        }

        return new ImmutablePair<>(validationResult, updatedDbProperties);
    }

    @Override
    public DatabaseValidationResult validateUsername(OracleDatabaseProperties databaseProperties) {
        DatabaseValidationResult validationResult = new DatabaseValidationResult();
        if (isMonitoringUserRepositoryUser(databaseProperties)) {
            validationResult.setMonitoringUserValidationStatus(UserStatus.INVALID_REPO_MON_USER_MATCH);
        }

        return validationResult;
    }

    @Override
    public DatabaseValidationResult validateInput(OracleDatabaseProperties databaseProperties) {
        LOGGER.trace("validateFieldLengths(databaseProperties = [{}])", databaseProperties);
        DatabaseValidationResult databaseValidationResult = new DatabaseValidationResult();

        // Null values are skipped, and the two checks are independent, so both contexts can be
        // recorded. A value counts as too long at 128 or more: 127 characters pass and 128 are
        // rejected, for the user name and for the password array length alike.
        if (databaseProperties.getMonitoringUser() != null && databaseProperties.getMonitoringUser().length() >= 128) {
            databaseValidationResult.addValidationContext(ValidationContextCategory.MONITORING_USER,
                    "Monitoring user cannot be longer than 128 characters");
            databaseValidationResult.setDatabaseValidationStatus(DatabaseStatus.CONSTRAINT_VIOLATION);
        }

        if (databaseProperties.getPassword() != null && databaseProperties.getPassword().length >= 128) {
            databaseValidationResult.addValidationContext(ValidationContextCategory.MONITORING_PASSWORD,
                    "Password cannot be longer than 128 characters");
            databaseValidationResult.setDatabaseValidationStatus(DatabaseStatus.CONSTRAINT_VIOLATION);
        }

        return databaseValidationResult;
    }

    @Override
    public DatabaseValidationResult validateMonitoringUser(final OracleDatabaseProperties databaseProperties) {
        LOGGER.trace("validateMonitoringUser(databaseProperties = [{}])", databaseProperties);

        DatabaseValidationResult validationResult = new DatabaseValidationResult();

        // System privileges are checked first, because whether SELECT_ANY_DICTIONARY is missing
        // decides how SYS-schema grants are judged in the object step.
        Set<MonitorRequirement> missingUserRequirements = getMissingUserPermissions(validationResult,
                databaseProperties.getDeploymentLocationType(),
                databaseProperties.getVersion());
        getMissingObjectsAndPermissions(!missingUserRequirements.contains(OracleUserPrivilegeRequirement.SELECT_ANY_DICTIONARY),
                databaseProperties,
                validationResult);

        return validationResult;
    }

    @Override
    public DatabaseValidationResult isMonitoringUserSystemAdministrator(OracleDatabaseProperties databaseProperties) {
        DatabaseValidationResult validationResult = new DatabaseValidationResult();
        // The comparison ignores case, so "sys" is rejected while "SYSTEM" is not. A null user
        // never matches.
        if ("SYS".equalsIgnoreCase(databaseProperties.getMonitoringUser())) {
            validationResult.addMissingMonitorRequirement(OracleUserConstraintsRequirement.SHOULD_NOT_BE_SYS);
            validationResult.setDatabaseValidationStatus(DatabaseStatus.CONSTRAINT_VIOLATION);
        }

        return validationResult;
    }

    @Override
    public OracleDatabaseProperties setCredentialsForMonitoringUser(OracleDatabaseProperties dbProperties) {
        // Inherited resolution, and the result replaces both the user and the password on a new
        // copy of the properties.
        Credentials credentials = resolveCredentials(dbProperties);
        return new OracleDatabasePropertiesBuilder()
                .copy(dbProperties)
                .withMonitoringUser(credentials.getUsername())
                .withPassword(credentials.getPassword())
                .build();
    }

    /**
     * The purpose of this check is to prevent users from registering repository database instance.
     */
    private boolean isMonitoringUserRepositoryUser(OracleDatabaseProperties databaseProperties) {
        // The cheap comparisons run first, so the database is queried only when the repository is
        // Oracle and the user names match.
        if (repositoryProps.getRepositoryDatabaseType() != DatabaseType.ORACLE) {
            return false;
        }

        // Objects.equals is case-sensitive and treats two null names as equal.
        if (!Objects.equals(repositoryProps.getUser(), databaseProperties.getMonitoringUser())) {
            return false;
        }

        InstanceInformation monDbInfo = oracleDatabaseServerInfoService
                .getInstanceInformation(databaseProperties.getVersion());
        String instanceName = oracleRepositoryServerInfoDao.getInstanceName();
        String computerName = oracleRepositoryServerInfoDao.getHostName();

        // Both the instance name and the host must match. For example, the repository user on
        // instance ORCL on host h1 matches only when the monitored instance is also ORCL on h1.
        return Objects.equals(instanceName, monDbInfo.getInstanceName())
                && Objects.equals(computerName, monDbInfo.getMachineName());
    }

    private Set<MonitorRequirement> getMissingUserPermissions(DatabaseValidationResult validationResult,
                                                              @NotNull DeploymentLocationType deployment,
                                                              @Nullable VersionImpl version) {
        // Granted privilege names that fromName does not recognise map to null and are dropped.
        List<MonitorRequirement> existingUserPermissions = oracleUserPermissionsValidationDao.getUserPermissions()
                .stream()
                .map(OracleUserPrivilegeRequirement::fromName)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        // Each supported requirement that was not granted is recorded in the result by peek and
        // also returned. The collect call is what drives peek.
        return Arrays.stream(OracleUserPrivilegeRequirement.values())
                .filter(requirement -> requirement.isSupported(deployment, version))
                .filter(requirement -> !existingUserPermissions.contains(requirement))
                .peek(requirement -> {
                    validationResult.addMissingMonitorRequirement(requirement);
                    LOGGER.debug("Missing permission '{}'", requirement.getName());
                })
                .collect(Collectors.toSet());
    }

    private void getMissingObjectsAndPermissions(boolean hasViewAnyDictionary,
                                                 OracleDatabaseProperties databaseProperties,
                                                 DatabaseValidationResult validationResult) {
        Version version;
        // When the properties carry no version, the live server version is used, but only for
        // choosing which objects to query. The helpers called below read the version from the
        // properties again.
        if (databaseProperties.getVersion() == null) {
            version = databaseServerInfoService.getDatabaseVersion(databaseProperties.getType());
        } else {
            version = databaseProperties.getVersion();
        }
        Set<String> objectsToValidate = Arrays.stream(OracleObjectRequirement.values())
                .filter(requirement -> requirement.isSupported(databaseProperties.getDeploymentLocationType(), version))
                .map(MonitorRequirement::getName)
                .collect(Collectors.toSet());
        // The map is keyed by object name, and its values are object types such as SYNONYM or
        // VIEW, which filterObjectsByType matches against.
        final Map<String, String> existingObjects = oracleUserPermissionsValidationDao.getObjects(objectsToValidate);
        getMissingObjects(existingObjects, databaseProperties, validationResult);

        // Reuses the same object map, so the permission check only considers objects that were
        // found above.
        getMissingObjectPermissions(existingObjects, hasViewAnyDictionary, databaseProperties, validationResult);
    }

    private void getMissingObjects(Map<String, String> existingObjectsMap,
                                   OracleDatabaseProperties databaseProperties,
                                   DatabaseValidationResult validationResult) {
        // Names are mapped back to requirement constants so that they can be compared with the
        // enum values below.
        final Set<MonitorRequirement> existingObjects = existingObjectsMap
                .keySet()
                .stream()
                .map(OracleObjectRequirement::fromName)
                .collect(Collectors.toSet());

        Arrays.stream(OracleObjectRequirement.values())
                .filter(requirement -> requirement.isSupported(
                        databaseProperties.getDeploymentLocationType(), databaseProperties.getVersion()))
                .filter(requirement -> !existingObjects.contains(requirement))
                .forEach(requirement -> {
                    validationResult.addMissingMonitorRequirement(requirement);
                    LOGGER.debug("Missing object requirement '{}'", requirement.getName());
                });

        // check that the SYS.UTL_CON package exists
        try {
            // Any exception, including one thrown by isSupported, is reported as UTL_CON_UNKNOWN
            // instead of failing the whole validation.
            if (OracleUtlConRequirement.UTL_CON.isSupported(
                    databaseProperties.getDeploymentLocationType(), databaseProperties.getVersion())) {
                boolean utlConCreated = oracleUserPermissionsValidationDao.validateUTLCONPackage();
                if (!utlConCreated) {
                    LOGGER.debug("Missing SYS.UTL_CON package requirement in 'SYS' schema");
                    validationResult.addMissingMonitorRequirement(OracleUtlConRequirement.UTL_CON);
                }
            }
        } catch (Exception e) {
            LOGGER.warn("Can't verify existence of UTL_CON package.", e);
            validationResult.addMissingMonitorRequirement(OracleUtlConRequirement.UTL_CON_UNKNOWN);
        }

    }


    private void getMissingObjectPermissions(Map<String, String> existingObjectsMap,
                                             boolean hasViewAnyDictionary,
                                             OracleDatabaseProperties databaseProperties,
                                             DatabaseValidationResult validationResult) {
        // Split by object type, because synonyms, views and SYS-schema objects each prove a grant
        // in a different way.
        final Set<String> existingSynonyms =
                filterObjectsByType(existingObjectsMap, "SYNONYM", Map.Entry::getKey);
        final Set<String> existingViews =
                filterObjectsByType(existingObjectsMap, "VIEW", Map.Entry::getKey);

        final DeploymentLocationType deployment = databaseProperties.getDeploymentLocationType();
        final VersionImpl version = databaseProperties.getVersion();

        // Despite its name, this set holds the names of supported SYS-schema privilege
        // requirements, not objects read from the database.
        final Set<String> existingSysViews = Arrays.stream(OracleObjectPrivilegeRequirement.values())
                .filter(requirement -> requirement.isSupported(deployment, version))
                .filter(view -> "SYS".equals(view.getSchema()))
                .map(MonitorRequirement::getName)
                .collect(Collectors.toSet());

        // supported privilege requirements whose objects exist
        final Set<String> existingObjectNames = existingObjectsMap.keySet();
        // This candidate set is narrowed in the blocks below. Each block records some candidates
        // as missing and then removes those proven granted, so later blocks see fewer candidates.
        Set<MonitorRequirement> missingObjectPermissions = Arrays.stream(OracleObjectPrivilegeRequirement.values())
                .filter(requirement -> requirement.isSupported(deployment, version))
                .filter(permission -> existingObjectNames.contains(permission.getName()))
                .collect(Collectors.toSet());

        // removing existing synonym permissions from the missing permission set
        if (!existingSynonyms.isEmpty()) {
            // Grants are looked up only for synonyms that exist, and the granted names are mapped
            // back to requirement constants.
            Set<MonitorRequirement> existingSynonymPermissions = oracleUserPermissionsValidationDao
                    .getSynonymPermissions(existingSynonyms)
                    .stream()
                    .map(OracleObjectPrivilegeRequirement::fromName)
                    .collect(Collectors.toSet());
            // A candidate is recorded only if it is an existing synonym with no grant, then the
            // granted ones leave the candidate set.
            addMissingPrivilege(missingObjectPermissions,
                    requirement -> existingSynonyms.contains(requirement.getName())
                            && !existingSynonymPermissions.contains(requirement),
                    validationResult);
            missingObjectPermissions.removeAll(existingSynonymPermissions);
        }

        // removing existing view permissions from the missing permission set
        if (!existingViews.isEmpty()) {
            // Records every remaining candidate whose name is not an existing view, then drops the
            // existing views from the candidate set.
            addMissingPrivilege(missingObjectPermissions,
                    requirement -> !existingViews.contains(requirement.getName()),
                    validationResult);
            missingObjectPermissions.removeAll(
                    existingViews.stream()
                            .map(OracleObjectPrivilegeRequirement::fromName)
                            .collect(Collectors.toList()));
        }

        // removing existing view (table) permissions from the missing permission set
        // filtering should be done differently for objects in the SYS schema as the user can have
        // SELECT_ANY_DICTIONARY
        if (!existingSysViews.isEmpty()) {
            // With SELECT_ANY_DICTIONARY, every SYS-schema requirement counts as granted:
            // remaining non-SYS candidates are recorded, and the SYS ones are removed.
            if (hasViewAnyDictionary) {
                addMissingPrivilege(missingObjectPermissions,
                        requirement -> !existingSysViews.contains(requirement.getName()),
                        validationResult);
                missingObjectPermissions.removeAll(existingSysViews.stream()
                        .map(OracleObjectPrivilegeRequirement::fromName)
                        .collect(Collectors.toList()));
            } else {
                // Without that privilege, grants on the SYS views are queried directly, and every
                // remaining candidate without a grant is recorded.
                Set<MonitorRequirement> existingViewPermissions =
                        oracleUserPermissionsValidationDao.getSysViewPermissions(existingSysViews)
                                .stream()
                                .map(OracleObjectPrivilegeRequirement::fromName)
                                .collect(Collectors.toSet());

                addMissingPrivilege(missingObjectPermissions,
                        requirement -> !existingViewPermissions.contains(requirement),
                        validationResult);
                missingObjectPermissions.removeAll(existingViewPermissions);
            }
        }

        // check EXECUTE privilege for SYS.UTL_CON package used by the user that perform the monitoring
        if (OracleUtlConRequirement.UTL_CON_EXECUTE.isSupported(deployment, version)) {
            // Unlike the UTL_CON existence check, this call is not wrapped in a try, so a DAO
            // exception propagates to the caller.
            boolean hasUtlConExecutePermission = oracleUserPermissionsValidationDao.validateUTLCONExecutePermission();
            if (!hasUtlConExecutePermission) {
                LOGGER.debug("Missing EXECUTE on SYS.UTL_CON package");
                validationResult.addMissingMonitorRequirement(OracleUtlConRequirement.UTL_CON_EXECUTE);
            }
        }
    }

    private void addMissingPrivilege(Set<MonitorRequirement> requirements,
                                     Predicate<MonitorRequirement> filterPredicate,
                                     DatabaseValidationResult validationResult) {
        // Only records requirements and never changes the set, so callers must remove the granted
        // entries themselves.
        requirements.stream()
                .filter(filterPredicate)
                .forEach(requirement -> {
                    validationResult.addMissingMonitorRequirement(requirement);
                    LOGGER.debug("Missing privilege on table '{}'", requirement.getName());
                });
    }

    private Set<String> filterObjectsByType(Map<String, String> existingObjects, String objectType,
                                            Function<Map.Entry<String, String>, String> mapPredicate) {
        // The type match is exact and case-sensitive. For example, {V$SESSION=SYNONYM,
        // DBA_USERS=VIEW} filtered by "SYNONYM" with Map.Entry::getKey yields {V$SESSION}.
        return existingObjects.entrySet()
                .stream()
                .filter(objectName -> objectType.equals(objectName.getValue()))
                .map(mapPredicate)
                .collect(Collectors.toSet());
    }
}
