/*
 * Starts one server for the whole class with database credentials switched to remote vault
 * retrieval. The server points at a vault object seeded with two accounts and at a settings file
 * written to a temporary folder. Setup creates matching database users, one with PROCESS and one
 * without, so validation results show which vault account the server really used. Tests validate a
 * local MariaDB from a credentials request alone, check how missing or unknown requests become API
 * errors, and check that startup rewrote the settings file with encrypted passwords. Teardown
 * drops the users and stops the server before closing the vault.
 */
package com.telletix.dpa.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telletix.dpa.credentials.cyberark.CyberArkProperty;
import com.telletix.dpa.credentials.cyberark.CyberArkSettingsService;
import com.telletix.dpa.credentials.domain.CredentialsType;
import com.telletix.dpa.database.mariadb.properties.domain.builder.MariaDBDatabasePropertiesBuilder;
import com.telletix.dpa.database.properties.domain.DatabaseProperties;
import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.properties.domain.enums.SslMode;
import com.telletix.dpa.database.validation.DatabaseMonitorValidationService;
import com.telletix.dpa.database.validation.domain.DatabaseValidationResult;
import com.telletix.dpa.database.validation.domain.MonitorRequirement;
import com.telletix.dpa.database.validation.domain.enums.DatabaseStatus;
import com.telletix.dpa.database.validation.domain.enums.UserStatus;
import com.telletix.dpa.database.validation.exceptions.DatabaseMonitorValidationException;
import com.telletix.dpa.database.validation.handlers.statuses.DatabaseMonitorValidationStatusManager;
import com.telletix.dpa.rest.HttpStatus;
import com.telletix.dpa.stubs.cyberark.CyberArkVaultStandIn;
import com.zaltadex.ignite.common.exceptions.ExceptionCode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/** Monitoring credentials taken from the CyberArk vault (its stand-in) by the running program. */
class CyberArkCredentialsTest {

    /**
     * Safe name used both when seeding the vault and in every credentials request; if the two
     * differ, the vault reports the object as not found.
     */
    private static final String SAFE = "DPA_Monitoring";

    /**
     * Static, so JUnit creates one folder for the whole class; it holds both the settings file and
     * the server's "dpa" base folder.
     */
    @TempDir
    static Path base;
    /**
     * Shared by all tests and set once in start; the tests only read them.
     */
    static Path settings;
    static CyberArkVaultStandIn vault;
    static DpaServer server;
    static ApplicationContext context;
    static JdbcTemplate repository;

    @BeforeAll
    static void start() throws Exception {
        // Each hold call stores an object name with a user and password under the safe. These
        // passwords must equal the ones createUser gives the database users, or login with the
        // vault's answer fails.
        vault = new CyberArkVaultStandIn("DPA")
                .hold(SAFE, "mariadb-ark-ok", "dpa_ark_ok", "Ark-s3cret")
                .hold(SAFE, "mariadb-ark-noproc", "dpa_ark_noproc", "Ark-s3cret");
        settings = base.resolve("cyberark.properties");
        // The two password lines are written in plain text, one with spaces around '='. The
        // encryption test can then check that both forms come back as key=ENC(...) and that the
        // plain value is gone.
        Files.writeString(settings, "# CyberArk Central Credential Provider\ncyberark.url=" + vault.getUrl()
                + "\ncyberark.appId=DPA\nkeystore.password=changeit\nkey.password = changeit\n");
        // The credentials type is read from a system property during startup. It is set just
        // before start and cleared in finally, whether start succeeds or throws, so it does not
        // carry over to servers started later in the same JVM.
        System.setProperty(CredentialsType.DATABASE.getPropertyName(), "CYBERARK_REMOTE");
        try {
            // The extra arguments are one key and value pair, which DpaServerTest.start applies on
            // top of its defaults.
            server = DpaServerTest.start(base.resolve("dpa"), "dpa.cyberark.settingsFile", settings.toString());
        } finally {
            System.clearProperty(CredentialsType.DATABASE.getPropertyName());
        }
        context = server.getApplicationContext();
        repository = new JdbcTemplate(context.getBean("repositoryDataSource", DataSource.class));
        // The two users differ only in PROCESS, so the second one yields exactly one missing
        // requirement.
        createUser("dpa_ark_ok", "SELECT, PROCESS, INSERT, UPDATE, DELETE");
        createUser("dpa_ark_noproc", "SELECT, INSERT, UPDATE, DELETE");
    }

    @AfterAll
    static void stop() throws Exception {
        // If start threw, server and repository stay null and the user cleanup is skipped; the
        // vault, created first, is still closed.
        if (server != null) {
            repository.execute("DROP USER IF EXISTS 'dpa_ark_ok'@'%'");
            repository.execute("DROP USER IF EXISTS 'dpa_ark_noproc'@'%'");
            server.stop();
        }
        vault.close();
    }

    static void createUser(String user, String globalPrivileges) {
        // Dropping first lets a user left by an earlier run be recreated instead of making CREATE
        // USER fail.
        repository.execute("DROP USER IF EXISTS '" + user + "'@'%'");
        repository.execute("CREATE USER '" + user + "'@'%' IDENTIFIED BY 'Ark-s3cret'");
        repository.execute("GRANT " + globalPrivileges + " ON *.* TO '" + user + "'@'%'");
        // Both users get performance_schema read access, so PROCESS stays the only requirement
        // that tells them apart.
        repository.execute("GRANT SELECT ON performance_schema.* TO '" + user + "'@'%'");
    }

    /** Validates the local MariaDB, naming no user or password, only the credentials request. */
    static Pair<DatabaseValidationResult, DatabaseProperties> validate(String credentialsRequest) {
        // No monitoring user or password is set, so the server has to fetch both from the vault
        // through the request. Azure location and disabled SSL suit a plain local server.
        DatabaseProperties properties = new MariaDBDatabasePropertiesBuilder().withHost("127.0.0.1").withPort(3306)
                .withDeploymentLocationType(DeploymentLocationType.AZURE).withSslMode(SslMode.DISABLE)
                .withCredentialsRequest(credentialsRequest).build();
        // Returns the validation result paired with the properties as validation left them.
        return context.getBean("databaseMonitorValidationService", DatabaseMonitorValidationService.class)
                .validateDatabaseForMonitoring(properties);
    }

    /** The API error that the program's status manager makes of a failed credentials retrieval. */
    static DatabaseMonitorValidationException credentialsError(String credentialsRequest) {
        // The failure status is asserted first. handleValidationResult returns an Optional, and
        // orElseThrow fails the test if the manager makes no error from the result.
        DatabaseValidationResult result = validate(credentialsRequest).getKey();
        assertEquals(DatabaseStatus.FAILED_TO_RETRIEVE_CREDENTIALS, result.getDatabaseValidationStatus());
        DatabaseMonitorValidationException error = context.getBean("databaseMonitorValidationStatusManager",
                DatabaseMonitorValidationStatusManager.class).handleValidationResult(result).orElseThrow();
        assertEquals(ExceptionCode.CREDENTIALS_RETRIEVAL_ERROR, error.getExceptionCode());
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, error.getHttpStatus());
        assertEquals("error.credentials.not.retrieved", error.getMessageKey());
        return error;
    }

    @Test
    void validatesWithTheAccountTheVaultHolds() {
        // The request names the safe and the object in query-string form, "Safe=...&Object=...".
        Pair<DatabaseValidationResult, DatabaseProperties> valid = validate("Safe=" + SAFE + "&Object=mariadb-ark-ok");
        assertEquals(DatabaseStatus.VALID, valid.getKey().getDatabaseValidationStatus());
        assertEquals(UserStatus.VALID, valid.getKey().getMonitoringUserValidationStatus());
        // The returned properties still have no monitoring user: the vault account is used for the
        // check but is not copied into them.
        assertNull(valid.getValue().getMonitoringUser());

        // the vault's user is the one checked: this one lacks PROCESS
        DatabaseValidationResult noProcess = validate("Safe=" + SAFE + "&Object=mariadb-ark-noproc").getKey();
        assertEquals(UserStatus.MISSING_MANDATORY_MONITOR_REQUIREMENTS, noProcess.getMonitoringUserValidationStatus());
        assertEquals(Set.of("GRANT_GLOBAL_PROCESS"), noProcess.getMissingMonitorRequirements().stream()
                .map(MonitorRequirement::enumName).collect(Collectors.toSet()));
    }

    @Test
    void noRequestOrOneTheVaultRefusesFailsToRetrieveCredentials() {
        // A null request gets a fixed message parameter rather than a vault reply.
        assertEquals("Credentials not provided", credentialsError(null).getMessageParameter());

        // The vault's refusal text is carried into the message parameter. Only the object name and
        // the not-found phrase are checked, not the exact wording.
        String refused = credentialsError("Safe=" + SAFE + "&Object=mariadb-ark-unknown").getMessageParameter();
        assertTrue(refused.contains("mariadb-ark-unknown") && refused.contains("was not found"), refused);
    }

    @Test
    void encryptsThePasswordsOfTheSettingsFileInPlace() throws Exception {
        // Reading the file after startup shows what startup wrote back to it.
        String file = Files.readString(settings);
        // The comment and the non-password lines keep their text and order.
        assertTrue(file.startsWith("# CyberArk Central Credential Provider\ncyberark.url=" + vault.getUrl()
                + "\ncyberark.appId=DPA\n"), file);
        assertTrue(file.contains("\nkeystore.password=ENC(") && file.contains("\nkey.password=ENC("), file);
        assertFalse(file.contains("changeit"), file);

        CyberArkSettingsService service = context.getBean(CyberArkSettingsService.class);
        // The file is loaded again before reading; each password getter must return the written
        // plain value decrypted from its ENC(...) line.
        service.loadProperties();
        assertEquals("changeit", service.getPasswordPropertyValue(CyberArkProperty.KEYSTORE_PASSWORD));
        assertEquals("changeit", service.getPasswordPropertyValue(CyberArkProperty.KEY_PASSWORD));
    }
}
