/*
 * Decides whether a database can be monitored and turns each outcome into a
 * DatabaseValidationResult paired with the properties to keep. The flow runs in this order:
 * validate the input, resolve credentials through the subclass, run the subclass's
 * system-administrator check, then connect through the subclass unless mandatory requirements are
 * missing and the override parameter is off. Missing requirements from each step are merged into
 * one result, and that result's contents set the monitoring-user status. Known failures become
 * DatabaseStatus values, while an unrecognised SQLException is rethrown wrapped in
 * DatabaseSqlException. The injected services are read without null checks, so their setters must
 * run before any validation.
 */
package com.telletix.dpa.database.validation;

import static com.telletix.dpa.database.validation.domain.enums.DatabaseStatus.COULD_NOT_RETRIEVE_INSTANCE_LICENSE_INFORMATION;
import static com.telletix.dpa.database.validation.domain.enums.DatabaseStatus.FAILED_TO_RETRIEVE_CREDENTIALS;
import static com.telletix.dpa.database.validation.domain.enums.DatabaseStatus.INVALID_CONNECTION_PROPERTY;
import static com.telletix.dpa.database.validation.domain.enums.DatabaseStatus.MISSING_CONFIGURATION_FOR_ORACLE_NAME_RESOLUTION;
import static com.telletix.dpa.database.validation.domain.enums.DatabaseStatus.SQLSERVER_SSO_MISSING_AUTHENTICATION_LIBRARY;
import static com.telletix.dpa.database.validation.domain.enums.DatabaseStatus.SSL_CERTIFICATE_NOT_TRUSTED;
import static com.telletix.dpa.database.validation.domain.enums.DatabaseStatus.UNABLE_TO_PARSE_CERTIFICATE;
import static com.telletix.dpa.database.validation.domain.enums.DatabaseStatus.UNSUPPORTED_AMAZON_RDS_VERSION;
import static com.telletix.dpa.database.validation.domain.enums.DatabaseStatus.UNSUPPORTED_VERSION;
import static com.telletix.dpa.database.validation.domain.enums.DatabaseStatus.VALID;
import static com.telletix.dpa.database.validation.domain.enums.ValidationContextCategory.AUTH_LIBRARIES;
import static com.telletix.dpa.database.validation.domain.enums.ValidationContextCategory.CREDENTIALS;
import static com.telletix.dpa.database.validation.domain.enums.ValidationContextCategory.DB_VERSION;
import static com.telletix.dpa.database.validation.domain.enums.ValidationContextCategory.ORACLE_NAME_RESOLUTION;

import com.zaltadex.ignite.common.parameters.service.ParameterService;
import com.telletix.dpa.connection.ssl.exceptions.CertificateNotTrustedException;
import com.telletix.dpa.connection.ssl.utils.CertificateUtils;
import com.telletix.dpa.core.domain.VersionImpl;
import com.telletix.dpa.credentials.bootstrap.CredentialsInitializer;
import com.telletix.dpa.credentials.domain.Credentials;
import com.telletix.dpa.credentials.domain.CredentialsException;
import com.telletix.dpa.credentials.domain.CredentialsImpl;
import com.telletix.dpa.credentials.domain.CredentialsType;
import com.telletix.dpa.credentials.service.CredentialsService;
import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.properties.domain.DatabaseProperties;
import com.telletix.dpa.database.serverinfo.DatabaseServerInfoService;
import com.telletix.dpa.database.serverinfo.domain.DatabaseServerInfo;
import com.telletix.dpa.database.validation.constrains.DatabaseConstrainsValidationService;
import com.telletix.dpa.database.validation.domain.DatabaseValidationResult;
import com.telletix.dpa.database.validation.domain.MonitorRequirement;
import com.telletix.dpa.database.validation.domain.enums.UserStatus;
import com.telletix.dpa.database.validation.exceptions.ConfigurationNotFoundException;
import com.telletix.dpa.database.validation.exceptions.DatabaseSqlException;
import com.telletix.dpa.database.validation.exceptions.InvalidConnectionPropertyException;
import com.telletix.dpa.database.validation.exceptions.InvalidDatabaseVersionException;
import com.telletix.dpa.database.validation.exceptions.UnavailableLicenseInformationException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.List;

import javax.net.ssl.SSLException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Database monitor validation service. It validates database monitor input and database connection.
 *
 * @param <T> database properties.
 */
public abstract class AbstractDatabaseMonitorValidationService<T extends DatabaseProperties> implements
        DatabaseMonitorValidationService, DatabaseConstrainsValidationService<T> {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractDatabaseMonitorValidationService.class);

    /** Parameter service used to read the monitor validation override. */
    protected ParameterService parameterService;

    /** Database server info service. */
    protected DatabaseServerInfoService databaseServerInfoService;

    /**
     * Consulted by requiresUsernameReset and resolveCredentials to learn whether CyberArk supplies
     * database credentials.
     */
    protected CredentialsInitializer credentialsInitializer;

    /**
     * Used only when CyberArk is enabled, to fetch credentials for the properties' credentials
     * request.
     */
    protected CredentialsService credentialsService;

    /**
     * Setter injection: the fields set here are dereferenced directly by the validation methods,
     * so each must be set before they run.
     */
    public void setDatabaseServerInfoService(DatabaseServerInfoService databaseServerInfoService) {
        this.databaseServerInfoService = databaseServerInfoService;
    }

    public void setParameterService(ParameterService parameterService) {
        this.parameterService = parameterService;
    }

    public void setCredentialsInitializer(CredentialsInitializer credentialsInitializer) {
        this.credentialsInitializer = credentialsInitializer;
    }

    public void setCredentialsService(
            CredentialsService credentialsService) {
        this.credentialsService = credentialsService;
    }

    /**
     * The returned properties are the credentialed copy only on the normal path; after a caught
     * failure the caller gets back the properties it passed in.
     */
    @Override
    public Pair<DatabaseValidationResult, DatabaseProperties> validateDatabaseForMonitoring(DatabaseProperties
            dbProperties) {

        LOGGER.debug("AbstractDatabaseMonitorValidationService validateDatabaseForMonitoring (dbProperties = [{}])",
                dbProperties);

        DatabaseValidationResult databaseValidationResult = validateInput((T) dbProperties);

        // Any input status other than VALID returns at once, before credentials are resolved or a
        // connection is tried.
        if (databaseValidationResult.getDatabaseValidationStatus() != VALID) {
            return new ImmutablePair<>(databaseValidationResult, dbProperties);
        }

        try {
            // A failure to obtain credentials surfaces here as CredentialsException and is
            // reported as FAILED_TO_RETRIEVE_CREDENTIALS below.
            T dbPropertiesWithCredentials = setCredentialsForMonitoringUser((T) dbProperties);

            DatabaseValidationResult userSysAdminValidation =
                    isMonitoringUserSystemAdministrator(dbPropertiesWithCredentials);

            // Requirements reported by the administrator check are merged into the input result,
            // so the skip decision below sees both sets.
            userSysAdminValidation.getMissingMonitorRequirements()
                    .forEach(databaseValidationResult::addMissingMonitorRequirement);

            Pair<DatabaseValidationResult, T> databaseValidationResultPair;

            LOGGER.debug("AbstractDatabaseMonitorValidationService validateDatabaseForMonitoring " +
                            "isMissingMandatoryRequirements[{}] isIgnoreMissingMandatoryPermissions {}",
                    databaseValidationResult.isMissingMandatoryRequirements(),
                    isIgnoreMissingMandatoryPermissions());
            // With a mandatory requirement missing and the override off, connect is skipped and
            // the merged result is returned with the credentialed properties.
            if (databaseValidationResult.isMissingMandatoryRequirements() && !isIgnoreMissingMandatoryPermissions()) {
                databaseValidationResultPair = new ImmutablePair<>(databaseValidationResult,
                        dbPropertiesWithCredentials);
            } else {
                // connect builds its own result, so the requirements gathered so far are copied
                // onto it next; without that copy they would be lost.
                databaseValidationResultPair = connect(dbPropertiesWithCredentials);
                LOGGER.debug("AbstractDatabaseMonitorValidationService validateDatabaseForMonitoring " +
                        "databaseValidationResultPair {})", databaseValidationResultPair);

                databaseValidationResult.getMissingMonitorRequirements()
                        .forEach(databaseValidationResultPair.getKey()::addMissingMonitorRequirement);
            }

            // Recomputed from the final result because connect may have added requirements of its
            // own.
            boolean mandatoryPermissionsMissing = databaseValidationResultPair.getKey().getMissingMonitorRequirements()
                    .stream()
                    .anyMatch(MonitorRequirement::isMandatory);

            boolean missingPermissions = !databaseValidationResultPair.getKey().getMissingMonitorRequirements()
                    .isEmpty();

            LOGGER.debug("AbstractDatabaseMonitorValidationService validateDatabaseForMonitoring " +
                            "mandatoryPermissionsMissing {} missingPermissions {}",
                    mandatoryPermissionsMissing,
                    missingPermissions);

            // Status precedence, for example: one optional requirement missing with the override
            // off gives MISSING_OPTIONAL; a mandatory one missing with the override on also gives
            // MISSING_OPTIONAL; with nothing missing, the status connect set is left as it is.
            if (mandatoryPermissionsMissing
                    && !isIgnoreMissingMandatoryPermissions()) {
                databaseValidationResultPair.getKey().setMonitoringUserValidationStatus(
                        UserStatus.MISSING_MANDATORY_MONITOR_REQUIREMENTS);
                LOGGER.debug("Provided monitoring user has mandatory permissions missing."
                        + " Database is not valid for monitoring.");
            } else if (missingPermissions) {
                databaseValidationResultPair.getKey().setMonitoringUserValidationStatus(
                        UserStatus.MISSING_OPTIONAL_MONITOR_REQUIREMENTS);
            }

            return new ImmutablePair<>(databaseValidationResultPair.getKey(), databaseValidationResultPair.getValue());

        } catch (CertificateNotTrustedException ex) {
            LOGGER.error("Server certificate is not trusted.", ex);
            // The chain from the exception is ordered root to leaf before being attached to the
            // result, next to the SSL_CERTIFICATE_NOT_TRUSTED status.
            final List<X509Certificate> certificates = CertificateUtils.sortCertificatesFromRootToLeaf(
                    ex.getCertificateChain().toArray(new X509Certificate[0]));
            databaseValidationResult.setCertificates(certificates);
            databaseValidationResult.setDatabaseValidationStatus(SSL_CERTIFICATE_NOT_TRUSTED);
        } catch (UnavailableLicenseInformationException ex) {
            LOGGER.error("Unable to retrieve instance information for licensing.");
            databaseValidationResult.setDatabaseValidationStatus(COULD_NOT_RETRIEVE_INSTANCE_LICENSE_INFORMATION);
        } catch (InvalidDatabaseVersionException ex) {
            VersionImpl dbVersion = ex.getDbVersion();
            LOGGER.error("Unsupported database version detected dbVersion = [{}].", dbVersion);

            // Returns a fresh result, so requirements and context gathered before the version
            // failure are dropped.
            return handleInvalidDatabaseVersionException(dbVersion, dbProperties);
        } catch (CertificateException | IOException ex) {
            // Any IOException reaching this point, not only one from reading a certificate, is
            // reported as UNABLE_TO_PARSE_CERTIFICATE.
            LOGGER.error("Provided server certificate is not readable.", ex);
            databaseValidationResult.setDatabaseValidationStatus(UNABLE_TO_PARSE_CERTIFICATE);
        } catch (InvalidConnectionPropertyException ex) {
            LOGGER.error("Invalid database connection properties were provided.", ex);
            databaseValidationResult.setDatabaseValidationStatus(INVALID_CONNECTION_PROPERTY);
            databaseValidationResult.addValidationContext(ex.getValidationContext());
        } catch (CredentialsException ex) {
            LOGGER.error("Failed to retrieve credentials", ex);
            Throwable cause = ex.getCause();
            String message;

            // A timeout shows up either as a SocketTimeoutException cause or as an SSLException
            // whose message contains "Read timed out"; both get a fixed message, and any other
            // cause keeps the exception's own message as context.
            if (cause instanceof SocketTimeoutException
                    || (cause instanceof SSLException && cause.getMessage() != null && cause.getMessage()
                    .contains("Read timed out"))) {
                message = "Connection timed out.";
            } else {
                message = ex.getMessage();
            }

            databaseValidationResult.setDatabaseValidationStatus(FAILED_TO_RETRIEVE_CREDENTIALS);
            databaseValidationResult.addValidationContext(CREDENTIALS, message);
        } catch (SQLException ex) {
            // Only an UnsatisfiedLinkError naming the mssql-jdbc_auth library is treated as a
            // missing SQL Server SSO library; every other SQLException leaves this method wrapped
            // with the database type and deployment location.
            if (ex.getCause() != null
                    && ex.getCause() instanceof UnsatisfiedLinkError
                    && ex.getCause().getMessage() != null
                    && ex.getCause().getMessage().contains("mssql-jdbc_auth")) {

                databaseValidationResult.setDatabaseValidationStatus(SQLSERVER_SSO_MISSING_AUTHENTICATION_LIBRARY);
                databaseValidationResult.addValidationContext(AUTH_LIBRARIES,
                        ex.getCause().getMessage());

            } else {
                throw new DatabaseSqlException(dbProperties.getType(),
                        dbProperties.getDeploymentLocationType(), ex);
            }
        } catch (ConfigurationNotFoundException ex) {
            LOGGER.error("Configuration for TNS/LDAP name resolution is missing.", ex);
            databaseValidationResult.setDatabaseValidationStatus(MISSING_CONFIGURATION_FOR_ORACLE_NAME_RESOLUTION);
            databaseValidationResult.addValidationContext(ORACLE_NAME_RESOLUTION, ex.getMessage());
        }

        // Reached only after a caught failure that did not return or rethrow.
        return new ImmutablePair<>(databaseValidationResult, dbProperties);
    }

    /**
     * Subclasses open the connection here and return their result with the properties to keep; the
     * checked exceptions they throw map to the catch blocks above.
     */
    protected abstract Pair<DatabaseValidationResult, T> connect(T dbProperties) throws CertificateException,
            SQLException, IOException;

    public abstract Pair<DatabaseValidationResult, T> validateDatabase(T dbProperties);

    /**
     * @param dbProperties the database properties.
     * @return the database server version; throws InvalidDatabaseVersionException if it is not supported.
     */
    public VersionImpl validateDatabaseVersion(DatabaseProperties dbProperties) {

        LOGGER.trace("validateDatabaseVersion(dbProperties = [{}])", dbProperties);

        DatabaseType dbType = dbProperties.getType();

        // The version is looked up by database type alone; the properties add only the deployment
        // location to the support check.
        VersionImpl dbVersion = databaseServerInfoService.getDatabaseVersion(dbType);

        LOGGER.debug("Database Server version is [{}]", dbVersion);

        // Validation maps this exception to UNSUPPORTED_VERSION, or UNSUPPORTED_AMAZON_RDS_VERSION
        // for Amazon RDS, when it reaches validateDatabaseForMonitoring.
        if (!isSupportedVersionForMonitoring(dbVersion, dbProperties.getDeploymentLocationType())) {
            throw new InvalidDatabaseVersionException(dbVersion, "Invalid version for monitoring provided.");
        }

        return dbVersion;
    }

    public DatabaseServerInfo retrieveInformationForLicensing(DatabaseProperties dbProperties) {
        LOGGER.trace("retrieveInformationForLicensing(dbProperties = [{}])", dbProperties);

        DatabaseServerInfo databaseServerInfo = databaseServerInfoService.getDatabaseServerInfo(dbProperties);

        String edition = databaseServerInfo.getEdition();

        // A null, empty or whitespace-only edition counts as missing licensing data; validation
        // maps the exception to COULD_NOT_RETRIEVE_INSTANCE_LICENSE_INFORMATION.
        if (StringUtils.isBlank(edition)) {
            throw new UnavailableLicenseInformationException("Unable to retrieve instance information for licensing.");
        }

        return databaseServerInfo;
    }

    /**
     * True only when CyberArk is enabled for database credentials and a non-blank credentials
     * request is present.
     */
    protected boolean requiresUsernameReset(T databaseProperties) {
        if (credentialsInitializer.isCyberArkEnabled(CredentialsType.DATABASE)
                && StringUtils.isNotBlank(databaseProperties.getCredentialsRequest())) {
            return true;
        }

        return false;
    }

    public abstract T setCredentialsForMonitoringUser(T dbProperties);

    public abstract DatabaseValidationResult isMonitoringUserSystemAdministrator(T dbProperties);

    protected Credentials resolveCredentials(DatabaseProperties dbProperties) {
        LOGGER.trace("resolveCredentials(dbProperties = [{}])", dbProperties);

        // With CyberArk enabled, a blank request fails at once, and validation reports
        // "Credentials not provided" as the credentials context.
        if (credentialsInitializer.isCyberArkEnabled(CredentialsType.DATABASE)
                && StringUtils.isBlank(dbProperties.getCredentialsRequest())) {
            throw new CredentialsException("Credentials not provided");
        }

        if (credentialsInitializer.isCyberArkEnabled(CredentialsType.DATABASE)) {
            return credentialsService.getCredentials(dbProperties.getCredentialsRequest());
        } else {
            // Without CyberArk the properties' own user and password are used, with null replaced
            // by empty, so CredentialsImpl never receives null.
            String userName = dbProperties.getMonitoringUser() != null ? dbProperties.getMonitoringUser() : "";
            char[] password = dbProperties.getPassword() != null ? dbProperties.getPassword() : "".toCharArray();
            return new CredentialsImpl(userName, password);
        }
    }

    /**
     * Amazon RDS gets its own status so the two unsupported cases can be told apart; both attach
     * the parsed version as DB_VERSION context.
     */
    private Pair<DatabaseValidationResult, DatabaseProperties> handleInvalidDatabaseVersionException(
            VersionImpl dbVersion, DatabaseProperties databaseProperties) {
        DatabaseType dbType = databaseProperties.getType();
        DatabaseValidationResult databaseValidationResult = new DatabaseValidationResult();

        if (databaseProperties.isAmazonRds()) {
            LOGGER.debug("Database version is not supported for monitoring on Amazon RDS [dbType = {}, version = {}]",
                    dbType, dbVersion);
            databaseValidationResult.setDatabaseValidationStatus(UNSUPPORTED_AMAZON_RDS_VERSION);
        } else {
            LOGGER.debug("Database version is not supported for monitoring [dbType = {}, version = {}]",
                    dbType, dbVersion);
            databaseValidationResult.setDatabaseValidationStatus(UNSUPPORTED_VERSION);
        }
        databaseValidationResult.addValidationContext(DB_VERSION, dbVersion.getParsedVersion());

        return new ImmutablePair<>(databaseValidationResult, databaseProperties);
    }

    private boolean isIgnoreMissingMandatoryPermissions() {
        // Read from the repository parameter on every call, so a change applies to the next check;
        // true lets validation go on despite missing mandatory requirements.
        return parameterService.getRepositoryParameterValueByName("MONITOR_VALIDATION_OVERRIDE").getBoolean();
    }
}
