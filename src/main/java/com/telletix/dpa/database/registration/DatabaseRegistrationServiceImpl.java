/*
 * Validates a database for monitoring and for registration, then registers it in the repository
 * and notifies listeners when both sets of checks pass. registerDatabase drives the flow: it
 * checks that the repository is reachable, runs monitoring validation (which may return revised
 * properties), fills in a default tablespace and display name, runs the registration checks of
 * validateDatabaseForRegistration, and finally calls the executor. The result from monitoring
 * validation is the object that gets changed and returned, so registration failures are written
 * into it rather than into a new result. Registration usage counts are recorded separately through
 * the statistics service.
 */
package com.telletix.dpa.database.registration;

import com.zaltadex.ignite.common.parameters.service.ParameterService;
import com.telletix.dpa.RepositoryService;
import com.telletix.dpa.database.properties.domain.DatabaseProperties;
import com.telletix.dpa.database.registration.domain.DatabaseRegistrationProperties;
import com.telletix.dpa.database.registration.domain.RegistrationAction;
import com.telletix.dpa.database.registration.domain.RegistrationFlow;
import com.telletix.dpa.database.registration.exceptions.DatabaseAlreadyRegisteredException;
import com.telletix.dpa.database.registration.exceptions.DatabasePartiallyUnregisteredException;
import com.telletix.dpa.database.registration.exceptions.DuplicateDisplayNameException;
import com.telletix.dpa.database.validation.DatabaseMonitorValidationService;
import com.telletix.dpa.database.validation.domain.DatabaseValidationResult;
import com.telletix.dpa.database.validation.domain.enums.DatabaseStatus;
import com.telletix.dpa.database.validation.domain.enums.UserStatus;
import com.telletix.dpa.repository.exceptions.RepositoryNotAccessibleException;
import com.telletix.dpa.statistics.DpaStatisticsService;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class DatabaseRegistrationServiceImpl implements DatabaseRegistrationService {

    private static final Logger log = LoggerFactory.getLogger(DatabaseRegistrationServiceImpl.class);

    /**
     * Read with Boolean.getBoolean, so duplicates are allowed only when this JVM system property
     * equals true in any letter case; if it is absent or has any other value, duplicates are
     * forbidden.
     */
    private static final String ALLOW_DUPLICATES_SYSTEM_PROPERTY = "com.zaltadex.idc.wizard.allowDuplicateDatabaseRegistration";

    /**
     * A result passes isValidRegistrationStatus only when its database status is in this set and
     * its monitoring user status is in the next one.
     */
    private static final Set<DatabaseStatus> VALID_DATABASE_REGISTRATION_STATUSES =
            Set.of(DatabaseStatus.VALID, DatabaseStatus.DATABASE_IS_REPOSITORY);
    /**
     * Missing optional monitor requirements still permits registration, while any other non-VALID
     * user status blocks it.
     */
    private static final Set<UserStatus> VALID_MON_USER_REGISTRATION_STATUSES =
            Set.of(UserStatus.VALID, UserStatus.MISSING_OPTIONAL_MONITOR_REQUIREMENTS);

    private final DatabaseRegistrationExecutorService databaseRegistrationExecutorService;
    private final RepositoryService repositoryService;
    private final DatabaseMonitorValidationService databaseMonitorValidationService;
    private final ParameterService parameterService;
    private final DpaStatisticsService dpaStatisticsService;

    @Autowired
    public DatabaseRegistrationServiceImpl(
            @Qualifier("databaseMonitorValidationService")
            final DatabaseMonitorValidationService databaseMonitorValidationService,
            final RepositoryService repositoryService,
            final DatabaseRegistrationExecutorService databaseRegistrationExecutorService,
            @Qualifier("igniteParameterService") final ParameterService parameterService,
            final DpaStatisticsService dpaStatisticsService
    ) {

        this.databaseMonitorValidationService = databaseMonitorValidationService;
        this.repositoryService = repositoryService;
        this.databaseRegistrationExecutorService = databaseRegistrationExecutorService;
        this.parameterService = parameterService;
        this.dpaStatisticsService = dpaStatisticsService;
    }

    @Override
    public DatabaseValidationResult registerDatabase(
            final DatabaseRegistrationProperties registrationProperties) {

        log.trace("registerDatabase(registrationProperties = [{}])", registrationProperties);

        // Checked before any validation, so no monitoring or repository lookups run against an
        // unreachable repository; the exception reaches the caller instead of a result being
        // returned.
        if (!repositoryService.isRepositoryAccessible()) {
            throw new RepositoryNotAccessibleException("Repository is not accessible.");
        }
        final DatabaseProperties databaseProperties = registrationProperties.getDatabaseProperties();

        // Monitoring validation returns both the result and a possibly revised DatabaseProperties;
        // the revised properties, not the originals, are the ones that get registered.
        final Pair<DatabaseValidationResult, DatabaseProperties> validationResultPair =
                databaseMonitorValidationService.validateDatabaseForMonitoring(databaseProperties);
        final DatabaseValidationResult validationResult = validationResultPair.getKey();
        // Built before the validity check, so the default tablespace is read from the parameter
        // service even when the result is then returned as invalid.
        final DatabaseRegistrationProperties updatedRegistrationProperties = updateDatabaseRegistrationProperties(
                registrationProperties, validationResult, validationResultPair.getValue());
        // A monitoring failure returns at once and skips the registration checks, so a database
        // that fails both reports only the monitoring status.
        if (!isValidRegistrationStatus(validationResult)) {
            return validationResult;
        }
        // The registration checks use the updated properties, so the duplicate-name and
        // partial-unregistration lookups see the display name taken from the validation result
        // when the caller left it blank.
        final DatabaseStatus databaseStatus = validateDatabaseForRegistration(updatedRegistrationProperties)
                .getDatabaseValidationStatus();
        // Only a failing registration status overwrites the monitoring status. For example,
        // monitoring VALID with registration DATABASE_IS_REPOSITORY leaves the result at VALID,
        // while DUPLICATE_DISPLAY_NAME replaces it and makes the next check false.
        if (databaseStatus != DatabaseStatus.VALID && databaseStatus != DatabaseStatus.DATABASE_IS_REPOSITORY) {
            validationResult.setDatabaseValidationStatus(databaseStatus);
        }
        if (isValidRegistrationStatus(validationResult)) {
            // The id is stored on the result before listeners are notified, and listeners receive
            // the updated properties together with the same id the caller gets back.
            final int dbId = databaseRegistrationExecutorService.registerDatabase(updatedRegistrationProperties);
            validationResult.setDbId(dbId);
            databaseRegistrationExecutorService.notifyListeners(dbId, updatedRegistrationProperties.getDatabaseProperties());
        }
        return validationResult;
    }

    @Override
    public DatabaseValidationResult validateDatabaseForRegistration(final DatabaseRegistrationProperties registrationProperties) {
        log.trace("validateDatabaseForRegistration(registrationProperties = [{}])", registrationProperties);

        // The result gets the database type and one database status here; this method sets no
        // monitoring user status.
        final DatabaseValidationResult databaseValidationResult = new DatabaseValidationResult();
        databaseValidationResult.setDatabaseType(registrationProperties.getDatabaseProperties().getType());

        // The checks run in this order, and the first one that throws decides the status. An
        // already registered database therefore reports DATABASE_ALREADY_REGISTERED even if its
        // display name is also duplicated. The repository check runs only when all three pass.
        try {
            getDatabaseAlreadyRegistered(registrationProperties);
            getDatabasePartiallyUnregistered(registrationProperties);
            getDuplicateDisplayName(registrationProperties);

            databaseValidationResult.setDatabaseValidationStatus(
                    getDatabaseIsRepository(registrationProperties.getDatabaseProperties()));
        } catch (DatabaseAlreadyRegisteredException ex) {
            databaseValidationResult.setDatabaseValidationStatus(DatabaseStatus.DATABASE_ALREADY_REGISTERED);
        } catch (DatabasePartiallyUnregisteredException ex) {
            databaseValidationResult.setDatabaseValidationStatus(DatabaseStatus.DATABASE_PARTIALLY_UNREGISTERED);
        } catch (DuplicateDisplayNameException ex) {
            databaseValidationResult.setDatabaseValidationStatus(DatabaseStatus.DUPLICATE_DISPLAY_NAME);
        }
        return databaseValidationResult;
    }

    @Override
    public boolean isValidRegistrationStatus(final DatabaseValidationResult validationResult) {
        log.trace("isValidRegistrationStatus(validationResult = [{}])", validationResult);
        // For example, DATABASE_IS_REPOSITORY with MISSING_OPTIONAL_MONITOR_REQUIREMENTS passes. A
        // null status in either field makes contains throw NullPointerException, because sets
        // built by Set.of reject null lookups.
        return VALID_DATABASE_REGISTRATION_STATUSES.contains(validationResult.getDatabaseValidationStatus())
                && VALID_MON_USER_REGISTRATION_STATUSES.contains(validationResult.getMonitoringUserValidationStatus());
    }

    @Override
    public void saveRegistrationInfo(final RegistrationAction registrationAction, final RegistrationFlow registrationFlow) {
        log.trace("saveRegistrationInfo(registrationAction = [{}], registrationFlow = [{}])",
                registrationAction, registrationFlow);
        // The enum constant names are used as the statistics keys, so renaming a
        // RegistrationAction or RegistrationFlow constant changes which counter is incremented.
        dpaStatisticsService.incrementDpaStatistics(registrationAction.name(), registrationFlow.name());
    }

    private DatabaseRegistrationProperties updateDatabaseRegistrationProperties(
            final DatabaseRegistrationProperties registrationProperties,
            final DatabaseValidationResult validationResult,
            final DatabaseProperties databaseProperties) {
        log.trace("updateDatabaseRegistrationProperties(registrationProperties = [{}], validationResult = [{}], databaseProperties = [{}])",
                registrationProperties, validationResult, databaseProperties);

        // The builder starts from a copy of the caller's properties with the database properties
        // from monitoring validation swapped in; the later with-calls act on this builder.
        final DatabaseRegistrationProperties.Builder dbRegPropsBuilder = registrationProperties.copy()
                .withDatabaseProperties(databaseProperties);

        // Only a null tablespace is replaced by the repository's DEFAULT_TABLESPACE parameter; an
        // empty string is not null and is kept as given.
        if (registrationProperties.getRepositoryTablespace() == null) {
            final String defaultTablespaceName = parameterService.getRepositoryParameterValueByName("DEFAULT_TABLESPACE").toString();
            dbRegPropsBuilder.withRepositoryTablespace(defaultTablespaceName);
        }

        // Unlike the tablespace check, blank here covers null, empty and whitespace-only names,
        // and all of them take the display name from the monitoring validation result.
        if (StringUtils.isBlank(registrationProperties.getDisplayName())) {
            final String displayName = validationResult.getDisplayName();
            log.trace("Display name = [{}]", displayName);
            return dbRegPropsBuilder
                    .withDisplayName(displayName)
                    .build();
        }
        return dbRegPropsBuilder.build();
    }

    private void getDatabaseAlreadyRegistered(
            final DatabaseRegistrationProperties registrationProperties) {

        log.trace("getDatabaseAlreadyRegistered(dbProperties = [{}])", registrationProperties);

        // The duplicate override only turns this check into a debug log; the
        // partial-unregistration and display-name checks still run afterwards.
        if (databaseRegistrationExecutorService.isDatabaseRegistered(registrationProperties)) {
            if (!Boolean.getBoolean(ALLOW_DUPLICATES_SYSTEM_PROPERTY)) {
                log.debug("Database is currently registered in Repository. Duplicate registrations NOT allowed in Repository.");
                throw new DatabaseAlreadyRegisteredException(
                        "Database is already registered. Duplicate registrations NOT allowed in Repository.");
            }
            log.debug("Database is currently registered in Repository. Duplicate registrations allowed in Repository.");
        }
    }

    private void getDatabasePartiallyUnregistered(final DatabaseRegistrationProperties registrationProperties) {
        log.trace("getDatabasePartiallyUnregistered(registrationProperties = [{}])", registrationProperties);

        final String displayName = registrationProperties.getDisplayName();
        // This check is keyed on the display name alone, not on the properties object passed to
        // the already-registered check.
        if (databaseRegistrationExecutorService.isDatabasePartiallyUnregistered(displayName)) {
            log.debug("Database is partially unregistered in Repository");
            throw new DatabasePartiallyUnregisteredException("Database is partially unregistered in Repository.");
        }
    }

    private DatabaseStatus getDatabaseIsRepository(final DatabaseProperties databaseProperties) {
        log.trace("getDatabaseIsRepository(databaseProperties = [{}])", databaseProperties);

        // Reached only when the three throwing checks pass. Registering the repository database
        // itself is still allowed and is reported as DATABASE_IS_REPOSITORY, which
        // isValidRegistrationStatus accepts.
        if (databaseRegistrationExecutorService.isDatabaseRepository(databaseProperties)) {
            log.debug("Registered database is Repository.");
            return DatabaseStatus.DATABASE_IS_REPOSITORY;
        }
        return DatabaseStatus.VALID;
    }

    private void getDuplicateDisplayName(final DatabaseRegistrationProperties registrationProperties) {
        log.trace("getDuplicateDisplayName(registrationProperties = [{}])",
                registrationProperties);
        final String displayName = registrationProperties.getDisplayName();
        // Unlike the already-registered check, no system property relaxes this one.
        if (!databaseRegistrationExecutorService.isDatabaseDisplayNameUnique(displayName)) {
            throw new DuplicateDisplayNameException("Database display name is not unique.");
        }
        log.debug("Database display name is unique. Database is allowed to register.");
    }
}
