/*
 * Starts one server for the class and checks validation and registration of PostgreSQL on 5432 and
 * MySQL on 3307, with the MariaDB on 3306 used to show a MySQL request being rejected. Setup
 * deletes MySQL and PostgreSQL rows from COND and recreates two PostgreSQL login roles, only one
 * of which gets pg_read_all_stats. Tests call the validation and registration beans from the
 * server's context. The certificate test passes the certificate returned by a failed VERIFY_CA
 * validation back into a second validation. The MySQL test creates its own user on both 3306 and
 * 3307.
 */
package com.telletix.dpa.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telletix.dpa.database.mysql.properties.domain.MySqlDatabaseProperties;
import com.telletix.dpa.database.mysql.properties.domain.builder.MySqlDatabasePropertiesBuilder;
import com.telletix.dpa.database.mysql.validation.PerformanceSchemaState;
import com.telletix.dpa.database.postgres.properties.domain.builders.PostgreSqlDatabasePropertiesBuilder;
import com.telletix.dpa.database.properties.domain.DatabaseProperties;
import com.telletix.dpa.database.properties.domain.enums.SslMode;
import com.telletix.dpa.database.registration.DatabaseRegistrationService;
import com.telletix.dpa.database.registration.domain.DatabaseRegistrationProperties;
import com.telletix.dpa.database.validation.DatabaseMonitorValidationService;
import com.telletix.dpa.database.validation.domain.DatabaseValidationResult;
import com.telletix.dpa.database.validation.domain.MonitorRequirement;
import com.telletix.dpa.database.validation.domain.enums.DatabaseStatus;
import com.telletix.dpa.database.validation.domain.enums.UserStatus;
import com.telletix.dpa.database.validation.domain.enums.ValidationContextCategory;
import com.telletix.dpa.database.validation.exceptions.DatabaseMonitorValidationException;
import com.telletix.dpa.database.validation.handlers.exceptions.DatabaseMonitorValidationExceptionManager;

import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/** MySQL (on the MariaDB stand-in with a MySQL version, port 3307) and PostgreSQL (5432, ssl on), as .ci/run starts them. */
class MySqlPostgreSqlRegistrationTest {

    @TempDir
    static Path base;
    static DpaServer server;
    static ApplicationContext context;
    static JdbcTemplate repository;

    @BeforeAll
    static void start() throws Exception {
        server = DpaServerTest.start(base);
        context = server.getApplicationContext();
        repository = new JdbcTemplate(context.getBean("repositoryDataSource", javax.sql.DataSource.class));
        // Clearing these rows first makes the registrations below new ones even after an earlier
        // run.
        repository.update("DELETE FROM COND WHERE DBTYPE IN ('MYSQL', 'POSTGRESQL')");
        // Connects to PostgreSQL directly as its admin role, outside the program, to manage the
        // test roles.
        JdbcTemplate postgres = new JdbcTemplate(new DriverManagerDataSource(
                "jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "postgres"));
        for (String role : new String[] {"dpa_pg_ok", "dpa_pg_plain"}) {
            // Dropping and recreating each role means every run starts from a role with no grants.
            postgres.execute("DROP ROLE IF EXISTS " + role);
            postgres.execute("CREATE ROLE " + role + " LOGIN PASSWORD 'monitor'");
        }
        // Only dpa_pg_ok gets the stats role; dpa_pg_plain lacks it and so misses mandatory
        // requirements.
        postgres.execute("GRANT pg_read_all_stats TO dpa_pg_ok");
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    static Pair<DatabaseValidationResult, DatabaseProperties> validate(DatabaseProperties properties) {
        return context.getBean("databaseMonitorValidationService", DatabaseMonitorValidationService.class)
                .validateDatabaseForMonitoring(properties);
    }

    /**
     * Registers with no alert groups and returns the result, whose positive id shows a row was
     * written.
     */
    static DatabaseValidationResult register(DatabaseProperties properties, String displayName) {
        return context.getBean(DatabaseRegistrationService.class).registerDatabase(new DatabaseRegistrationProperties
                .Builder().withDatabaseProperties(properties).withDisplayName(displayName).withAlertGroupIds(Set.of()).build());
    }

    /**
     * Returns the builder instead of built properties, so callers can add an SSL mode or
     * certificate before build.
     */
    static PostgreSqlDatabasePropertiesBuilder postgres(String user, String password, String database) {
        return new PostgreSqlDatabasePropertiesBuilder().withHost("127.0.0.1").withPort(5432).withMonitoringUser(user)
                .withPassword(password.toCharArray()).withDatabaseName(database);
    }

    /**
     * Uses getName, so the set holds PostgreSQL object names such as pg_read_all_stats.
     */
    static Set<String> missing(DatabaseValidationResult result) {
        return result.getMissingMonitorRequirements().stream().map(MonitorRequirement::getName).collect(Collectors.toSet());
    }

    @Test
    void validatesAndRegistersPostgreSql() {
        // Registration returns validation statuses: it counts as VALID even though some optional
        // requirements are missing.
        DatabaseValidationResult valid = register(postgres("dpa_pg_ok", "monitor", "postgres").build(), "PostgreSQL under test");
        assertEquals(DatabaseStatus.VALID, valid.getDatabaseValidationStatus());
        assertEquals(UserStatus.MISSING_OPTIONAL_MONITOR_REQUIREMENTS, valid.getMonitoringUserValidationStatus());
        assertTrue(valid.getMissingMonitorRequirements().stream().noneMatch(MonitorRequirement::isMandatory));
        assertTrue(valid.getDbId() > 0);

        DatabaseValidationResult plain = validate(postgres("dpa_pg_plain", "monitor", "postgres").build()).getKey();
        assertEquals(UserStatus.MISSING_MANDATORY_MONITOR_REQUIREMENTS, plain.getMonitoringUserValidationStatus());
        // containsAll allows other missing requirements too; on failure the supplier prints the
        // whole set.
        assertTrue(missing(plain).containsAll(Set.of("pg_read_all_stats", "pg_catalog.pg_stat_activity")), missing(plain)::toString);

        // A database name of a single space is reported as an invalid connection property in the
        // status, not thrown.
        assertEquals(DatabaseStatus.INVALID_CONNECTION_PROPERTY,
                validate(postgres("dpa_pg_ok", "monitor", " ").build()).getKey().getDatabaseValidationStatus());

        // A wrong password is thrown and becomes the invalid-user API error.
        RuntimeException wrongPassword = assertThrows(RuntimeException.class,
                () -> validate(postgres("dpa_pg_ok", "wrong", "postgres").build()));
        DatabaseMonitorValidationException apiError = assertThrows(DatabaseMonitorValidationException.class,
                () -> context.getBean(DatabaseMonitorValidationExceptionManager.class).handleException(wrongPassword));
        assertEquals("error.invalid.user", apiError.getMessageKey());
    }

    @Test
    void untrustedPostgreSqlCertificateComesBackAndConnectsOnceGiven() {
        // VERIFY_CA with no certificate given makes the server's certificate untrusted, and the
        // result carries the certificates the server presented.
        DatabaseValidationResult untrusted = validate(postgres("dpa_pg_ok", "monitor", "postgres")
                .withSslMode(SslMode.VERIFY_CA).build()).getKey();
        assertEquals(DatabaseStatus.SSL_CERTIFICATE_NOT_TRUSTED, untrusted.getDatabaseValidationStatus());
        // The last certificate in the returned list is passed back as the trusted one, after which
        // the same validation succeeds.
        String certificate = untrusted.getCertificates().get(untrusted.getCertificates().size() - 1).getCertificate();

        DatabaseValidationResult trusted = validate(postgres("dpa_pg_ok", "monitor", "postgres")
                .withSslMode(SslMode.VERIFY_CA).withCertificate(certificate).build()).getKey();
        assertEquals(DatabaseStatus.VALID, trusted.getDatabaseValidationStatus());
    }

    @Test
    void validatesAndRegistersMySql() {
        // The user is also created on 3306, so the validation against 3306 below fails on the
        // server type rather than the login.
        repository.execute("CREATE USER IF NOT EXISTS 'dpa_my_ok'@'%' IDENTIFIED BY 'monitor'");
        repository.execute("GRANT SELECT, PROCESS ON *.* TO 'dpa_my_ok'@'%'");
        // The 3307 server is reached directly with the MariaDB JDBC driver and the dpa account.
        JdbcTemplate mysql = new JdbcTemplate(new DriverManagerDataSource("jdbc:mariadb://127.0.0.1:3307/", "dpa", "dpa"));
        mysql.execute("CREATE USER IF NOT EXISTS 'dpa_my_ok'@'%' IDENTIFIED BY 'monitor'");
        mysql.execute("GRANT SELECT, PROCESS ON *.* TO 'dpa_my_ok'@'%'");

        MySqlDatabaseProperties onStandIn = new MySqlDatabasePropertiesBuilder().withHost("127.0.0.1").withPort(3307)
                .withMonitoringUser("dpa_my_ok").withPassword("monitor".toCharArray()).withSslMode(SslMode.DISABLE).build();
        Pair<DatabaseValidationResult, DatabaseProperties> valid = validate(onStandIn);
        assertEquals(DatabaseStatus.VALID, valid.getKey().getDatabaseValidationStatus());
        MySqlDatabaseProperties validated = (MySqlDatabaseProperties) valid.getValue();
        // Parsed version 5.7.19 and a raw string without MariaDB show that the 3307 server reports
        // a MySQL version.
        assertEquals("5.7.19", validated.getVersion().getParsedVersion());
        assertFalse(validated.getVersion().getRawVersion().contains("MariaDB"));
        assertEquals(PerformanceSchemaState.ENABLED, validated.getPerformanceSchemaState());
        // The same properties register with a positive id.
        assertTrue(register(onStandIn, "MySQL under test").getDbId() > 0);

        // MySQL properties aimed at the MariaDB server on 3306.
        DatabaseValidationResult onMariaDb = validate(new MySqlDatabasePropertiesBuilder().withHost("127.0.0.1")
                .withPort(3306).withMonitoringUser("dpa_my_ok").withPassword("monitor".toCharArray()).withSslMode(SslMode.DISABLE)
                .build()).getKey();
        assertEquals(DatabaseStatus.INVALID_CONNECTION_PROPERTY, onMariaDb.getDatabaseValidationStatus());
        // The rejection reason is stored in the context parameters under the HOST category.
        assertEquals("Host name is not of MySQL",
                onMariaDb.getContextInfo().getValidationContextParameters().get(ValidationContextCategory.HOST));
    }
}
