/*
 * Starts one server for the class, creates two monitoring users on the MariaDB server that also
 * holds the repository, and clears MariaDB rows from COND so registration starts with none. Tests
 * call the program's validation, registration, connection, server-info and properties beans
 * straight from the application context. Some problems come back as a status in the result pair. A
 * wrong password or a closed port is thrown instead, and apiError turns it into an API error
 * through the exception manager, as the program does. Registration runs twice with the same
 * properties and once with another host but the same name, to exercise both duplicate checks.
 */
package com.telletix.dpa.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.mariadb.properties.domain.MariaDBDatabaseProperties;
import com.telletix.dpa.database.mariadb.properties.domain.builder.MariaDBDatabasePropertiesBuilder;
import com.telletix.dpa.database.mariadb.validation.PerformanceSchemaState;
import com.telletix.dpa.database.properties.DatabasePropertiesService;
import com.telletix.dpa.database.properties.domain.DatabaseProperties;
import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.properties.domain.enums.SslMode;
import com.telletix.dpa.database.registration.DatabaseRegistrationService;
import com.telletix.dpa.database.registration.domain.DatabaseRegistrationProperties;
import com.telletix.dpa.database.serverinfo.DatabaseServerInfoService;
import com.telletix.dpa.database.serverinfo.domain.DatabaseServerInfo;
import com.telletix.dpa.database.validation.DatabaseMonitorValidationService;
import com.telletix.dpa.database.validation.connection.DatabaseConnectionService;
import com.telletix.dpa.database.validation.domain.DatabaseValidationResult;
import com.telletix.dpa.database.validation.domain.MonitorRequirement;
import com.telletix.dpa.database.validation.domain.enums.DatabaseStatus;
import com.telletix.dpa.database.validation.domain.enums.UserStatus;
import com.telletix.dpa.database.validation.exceptions.DatabaseMonitorValidationException;
import com.telletix.dpa.database.validation.handlers.exceptions.DatabaseMonitorValidationExceptionManager;
import com.telletix.dpa.rest.HttpStatus;
import com.zaltadex.ignite.common.exceptions.ExceptionCode;

import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/** Validation and registration of the MariaDB that .ci/run started, through the running program. */
class MariaDbRegistrationTest {

    /**
     * Static, so one folder serves the single server started for the whole class.
     */
    @TempDir
    static Path base;
    static DpaServer server;
    static ApplicationContext context;
    static JdbcTemplate repository;

    @BeforeAll
    static void start() throws Exception {
        // No extra settings, so the server runs with the defaults from DpaServerTest.start.
        server = DpaServerTest.start(base);
        context = server.getApplicationContext();
        repository = new JdbcTemplate(context.getBean("repositoryDataSource", javax.sql.DataSource.class));
        // The two users differ only in PROCESS, so the second one yields exactly one missing
        // requirement.
        createUser("dpa_mon_ok", "SELECT, PROCESS, INSERT, UPDATE, DELETE");
        createUser("dpa_mon_noproc", "SELECT, INSERT, UPDATE, DELETE");
        // COND holds the registered databases, which the registration test reads back by id and
        // name. Removing MariaDB rows lets the first registration count as new even after an
        // earlier run.
        repository.update("DELETE FROM COND WHERE DBTYPE = 'MARIADB'");
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    static void createUser(String user, String globalPrivileges) {
        // Dropping first lets a rerun recreate the user instead of failing on CREATE USER.
        repository.execute("DROP USER IF EXISTS '" + user + "'@'%'");
        repository.execute("CREATE USER '" + user + "'@'%' IDENTIFIED BY 'monitor'");
        repository.execute("GRANT " + globalPrivileges + " ON *.* TO '" + user + "'@'%'");
        // Both users get performance_schema access so it never shows up as missing.
        repository.execute("GRANT SELECT ON performance_schema.* TO '" + user + "'@'%'");
    }

    /**
     * Azure location with SSL disabled suits a plain local server. An empty password becomes an
     * empty char array, which the blank-password case relies on.
     */
    static MariaDBDatabaseProperties mariaDb(String host, int port, String user, String password) {
        return new MariaDBDatabasePropertiesBuilder().withHost(host).withPort(port).withMonitoringUser(user)
                .withPassword(password.toCharArray()).withDeploymentLocationType(DeploymentLocationType.AZURE)
                .withSslMode(SslMode.DISABLE).build();
    }

    /**
     * Returns the result paired with the validated properties, which carry server details such as
     * version and edition.
     */
    static Pair<DatabaseValidationResult, DatabaseProperties> validate(DatabaseProperties properties) {
        return context.getBean("databaseMonitorValidationService", DatabaseMonitorValidationService.class)
                .validateDatabaseForMonitoring(properties);
    }

    /** The API error that the program's exception manager makes of what validation threw. */
    static DatabaseMonitorValidationException apiError(DatabaseProperties properties) {
        // First asserts that validation throws. The exception manager must then throw rather than
        // return the API exception, and assertThrows hands it back for the field checks.
        RuntimeException thrown = assertThrows(RuntimeException.class, () -> validate(properties));
        return assertThrows(DatabaseMonitorValidationException.class, () -> context
                .getBean(DatabaseMonitorValidationExceptionManager.class).handleException(thrown));
    }

    @Test
    void validatesMariaDbForMonitoring() {
        Pair<DatabaseValidationResult, DatabaseProperties> valid = validate(mariaDb("127.0.0.1", 3306, "dpa_mon_ok", "monitor"));
        assertEquals(DatabaseStatus.VALID, valid.getKey().getDatabaseValidationStatus());
        assertEquals(UserStatus.VALID, valid.getKey().getMonitoringUserValidationStatus());
        MariaDBDatabaseProperties properties = (MariaDBDatabaseProperties) valid.getValue();
        // The raw version string comes from the server and names MariaDB; the edition equals the
        // parsed version.
        assertTrue(properties.getVersion().getRawVersion().contains("MariaDB"));
        assertEquals(properties.getVersion().getParsedVersion(), properties.getEdition());
        // Machine name and performance schema state depend on the server, so only their presence
        // is checked.
        assertNotNull(properties.getMachineName());
        assertNotNull(properties.getPerformanceSchemaState());

        DatabaseValidationResult noProcess = validate(mariaDb("127.0.0.1", 3306, "dpa_mon_noproc", "monitor")).getKey();
        assertEquals(UserStatus.MISSING_MANDATORY_MONITOR_REQUIREMENTS, noProcess.getMonitoringUserValidationStatus());
        // Exactly one requirement is missing, named by its enum name.
        assertEquals(Set.of("GRANT_GLOBAL_PROCESS"), noProcess.getMissingMonitorRequirements().stream()
                .map(MonitorRequirement::enumName).collect(Collectors.toSet()));

        // An empty password is reported in the result status instead of being thrown, unlike the
        // wrong password below.
        DatabaseValidationResult blankPassword = validate(mariaDb("127.0.0.1", 3306, "dpa_mon_ok", "")).getKey();
        assertEquals(DatabaseStatus.INVALID_CONNECTION_PROPERTY, blankPassword.getDatabaseValidationStatus());

        // A wrong password is thrown and becomes a 400 user validation error.
        DatabaseMonitorValidationException wrongPassword = apiError(mariaDb("127.0.0.1", 3306, "dpa_mon_ok", "wrong"));
        assertEquals(ExceptionCode.DATABASE_USER_VALIDATION_ERROR, wrongPassword.getExceptionCode());
        assertEquals(HttpStatus.BAD_REQUEST, wrongPassword.getHttpStatus());
        assertEquals("error.invalid.user", wrongPassword.getMessageKey());

        // Port 1 has nothing listening, so the connection is refused and maps to the invalid host
        // or port error.
        DatabaseMonitorValidationException closedPort = apiError(mariaDb("127.0.0.1", 1, "dpa_mon_ok", "monitor"));
        assertEquals(ExceptionCode.CONN_FAILURE_INVALID_HOST_OR_PORT, closedPort.getExceptionCode());
        assertEquals(HttpStatus.BAD_REQUEST, closedPort.getHttpStatus());
        assertEquals("connection.rejected", closedPort.getMessageKey());
    }

    @Test
    void registersMariaDbOnce() {
        DatabaseRegistrationService registration = context.getBean(DatabaseRegistrationService.class);
        DatabaseRegistrationProperties first = new DatabaseRegistrationProperties.Builder()
                .withDatabaseProperties(mariaDb("127.0.0.1", 3306, "dpa_mon_ok", "monitor"))
                .withDisplayName("MariaDB under test").withAlertGroupIds(Set.of()).build();

        // The result carries the new database id used in the query below.
        DatabaseValidationResult registered = registration.registerDatabase(first);
        assertEquals(DatabaseStatus.VALID, registered.getDatabaseValidationStatus());
        // queryForObject throws unless exactly one row matches the id and display name, so this
        // also proves the row was written.
        assertEquals("MARIADB", repository.queryForObject("SELECT DBTYPE FROM COND WHERE ID = ? AND NAME = ?",
                String.class, registered.getDbId(), "MariaDB under test"));

        // Registering the same properties again is stopped as already registered.
        assertEquals(DatabaseStatus.DATABASE_ALREADY_REGISTERED,
                registration.registerDatabase(first).getDatabaseValidationStatus());

        DatabaseRegistrationProperties sameName = new DatabaseRegistrationProperties.Builder()
                .withDatabaseProperties(mariaDb("localhost", 3306, "dpa_mon_ok", "monitor"))
                .withDisplayName("MariaDB under test").withAlertGroupIds(Set.of()).build();
        assertEquals(DatabaseStatus.DUPLICATE_DISPLAY_NAME,
                registration.registerDatabase(sameName).getDatabaseValidationStatus());
    }

    @Test
    @SuppressWarnings("unchecked")
    void givesServerInfoAndDefaultDisplayName() throws Exception {
        MariaDBDatabaseProperties properties = mariaDb("127.0.0.1", 3306, "dpa_mon_ok", "monitor");
        AtomicReference<DatabaseServerInfo> info = new AtomicReference<>();
        // connect runs the callback with the connected properties and expects a result pair back,
        // so an empty result is returned. The server info is kept in an AtomicReference because a
        // lambda cannot assign a local variable.
        context.getBean("databaseConnectionService", DatabaseConnectionService.class).connect(properties, connected -> {
            info.set(context.getBean("databaseServerInfoService", DatabaseServerInfoService.class)
                    .getDatabaseServerInfo((DatabaseProperties) connected));
            return ImmutablePair.of(new DatabaseValidationResult(), connected);
        });
        // Compared with values queried directly from the same server: the server name equals
        // @@hostname, and VERSION() starts with the edition.
        assertEquals(repository.queryForObject("SELECT @@hostname", String.class), info.get().getServerName());
        assertTrue(repository.queryForObject("SELECT VERSION()", String.class).startsWith(info.get().getEdition()));
        assertEquals("127.0.0.1:3306", context.getBean("databasePropertiesService", DatabasePropertiesService.class)
                .getDefaultDisplayName(properties));
        assertEquals(DatabaseType.MARIADB, properties.getType());
    }
}
