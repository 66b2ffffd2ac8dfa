/*
 * Starts the program once in a temporary directory and checks, through its Spring beans, how
 * Oracle, SQL Server and Sybase monitoring targets are handled without a reachable database
 * server. It covers JDBC URLs and connection properties built from connection builders, input
 * errors reported per validation category, SQL errors turned into message keys, default display
 * names, and what a closed port produces. Every helper reads the static context, so start must run
 * before any test. validate keeps only the result, and apiError passes a thrown exception to the
 * exception manager, expecting a DatabaseMonitorValidationException back. The Oracle
 * name-resolution test sets a system property that stop clears.
 */
package com.telletix.dpa.server;

import static com.telletix.dpa.database.properties.domain.enums.AuthenticationSchema.*;
import static com.telletix.dpa.database.validation.domain.enums.ValidationContextCategory.HOST;
import static com.telletix.dpa.database.validation.domain.enums.ValidationContextCategory.MONITORING_DOMAIN_USER;
import static com.telletix.dpa.database.validation.domain.enums.ValidationContextCategory.MONITORING_USER;
import static com.telletix.dpa.database.validation.domain.enums.ValidationContextCategory.ORACLE_NAME_RESOLUTION;
import static com.telletix.dpa.database.validation.domain.enums.ValidationContextCategory.SERVICE_NAME;
import static com.telletix.dpa.database.validation.domain.enums.ValidationContextCategory.SID;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaltadex.ignite.common.exceptions.ExceptionCode;
import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.oracle.config.OracleNameResolutionService;
import com.telletix.dpa.database.oracle.properties.OracleNameResolutionPath;
import com.telletix.dpa.database.oracle.properties.domain.builders.OracleDatabasePropertiesBuilder;
import com.telletix.dpa.database.oracle.validation.connection.OracleConnectionServiceImpl;
import com.telletix.dpa.database.oracle.validation.connection.domain.builders.OracleDatabaseConnectionPropertiesBuilder;
import com.telletix.dpa.database.properties.DatabasePropertiesService;
import com.telletix.dpa.database.properties.domain.DatabaseProperties;
import com.telletix.dpa.database.properties.domain.enums.AuthenticationSchema;
import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.properties.domain.enums.SslMode;
import com.telletix.dpa.database.sqlserver.properties.domain.builders.SqlServerDatabasePropertiesBuilder;
import com.telletix.dpa.database.sqlserver.validation.connection.SqlServerConnectionServiceImpl;
import com.telletix.dpa.database.sqlserver.validation.connection.domain.builders.SqlServerDatabaseConnectionPropertiesBuilder;
import com.telletix.dpa.database.sybase.properties.domain.builders.SybaseDatabasePropertiesBuilder;
import com.telletix.dpa.database.sybase.validation.connection.SybaseConnectionServiceImpl;
import com.telletix.dpa.database.sybase.validation.connection.domain.builders.SybaseDatabaseConnectionPropertiesBuilder;
import com.telletix.dpa.database.validation.DatabaseMonitorValidationService;
import com.telletix.dpa.database.validation.domain.DatabaseValidationResult;
import com.telletix.dpa.database.validation.domain.enums.DatabaseStatus;
import com.telletix.dpa.database.validation.exceptions.DatabaseMonitorValidationException;
import com.telletix.dpa.database.validation.exceptions.DatabaseSqlException;
import com.telletix.dpa.database.validation.handlers.exceptions.DatabaseMonitorValidationExceptionManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ApplicationContext;

/** Oracle, SQL Server and Sybase through the running program, as far as no server is needed (none can be had). */
class OracleSqlServerSybaseTest {

    /**
     * Password handed to the builders below; its text equals the password entry of LOGIN, so
     * expected property maps built from LOGIN carry the same secret.
     */
    static final char[] SECRET = "monitor".toCharArray();
    /**
     * User and password entries the connection services are expected to put into JDBC properties;
     * tests add driver-specific entries to it with with().
     */
    static final Map<String, String> LOGIN = Map.of("user", "dpa_m", "password", "monitor");
    /**
     * Static, so one directory serves the whole class: the server's files and the Oracle
     * configuration directory written by resolvesOracleNamesFromOraFiles both live under it.
     */
    @TempDir
    static Path base;
    static DpaServer server;
    static ApplicationContext context;

    @BeforeAll
    static void start() throws Exception {
        // One server for all tests; every helper below looks its beans up in this context.
        server = DpaServerTest.start(base);
        context = server.getApplicationContext();
    }

    @AfterAll
    static void stop() throws Exception {
        // resolvesOracleNamesFromOraFiles sets this property and leaves it set, so it is cleared
        // here to keep it out of later test classes in the same JVM.
        System.clearProperty("com.zaltadex.ignite.oracleConfigurationDirectory");
        server.stop();
    }

    /**
     * Looks the service up by bean name on each call and keeps only getKey() of the returned pair.
     * Input errors come back inside this result with a status, while failures past input checking
     * are thrown, as the tests expect.
     */
    static DatabaseValidationResult validate(DatabaseProperties properties) {
        return context.getBean("databaseMonitorValidationService", DatabaseMonitorValidationService.class)
                .validateDatabaseForMonitoring(properties).getKey();
    }

    /**
     * Yields null when validation put nothing under the given category.
     */
    static Object contextOf(DatabaseProperties properties, Object category) {
        return validate(properties).getContextInfo().getValidationContextParameters().get(category);
    }

    /** The API error that the program's exception manager makes of what validation threw. */
    static DatabaseMonitorValidationException apiError(RuntimeException thrown) {
        // handleException is expected to throw rather than return; assertThrows fails the test
        // otherwise and hands back the exception so callers can read its message key or exception
        // code.
        return assertThrows(DatabaseMonitorValidationException.class, () -> context.getBean(
                "databaseMonitorValidationExceptionManager", DatabaseMonitorValidationExceptionManager.class).handleException(thrown));
    }

    /**
     * Builds a SQLException carrying the given SQLState and vendor code, wraps it as an on-premise
     * error for the type and returns the key the manager picks; for example ORACLE with 42000 and
     * 942 gives error.unknown.sql.error.
     */
    static String sqlErrorKey(DatabaseType type, String sqlState, int errorCode) {
        return apiError(new DatabaseSqlException(type, DeploymentLocationType.ON_PREMISE, new SQLException("no", sqlState, errorCode))).getMessageKey();
    }

    /**
     * The bean name is type followed by PropertiesService, so type must be the lower-case prefix
     * used in the tests: oracle, sqlserver or sybase.
     */
    static String displayName(String type, DatabaseProperties properties) {
        return context.getBean(type + "PropertiesService", DatabasePropertiesService.class).getDefaultDisplayName(properties);
    }

    /**
     * Copies map into a new HashMap and adds more as key, value pairs, a later pair overwriting an
     * earlier key; with(LOGIN, "appName", "IgniteMonitor") gives three entries. An odd count of
     * extras makes more[i + 1] throw on the last key.
     */
    static Map<String, String> with(Map<String, String> map, String... more) {
        var all = new java.util.HashMap<>(map);
        for (int i = 0; i < more.length; i += 2) {
            all.put(more[i], more[i + 1]);
        }
        return all;
    }

    static OracleDatabasePropertiesBuilder oracle() {
        return new OracleDatabasePropertiesBuilder().withHost("127.0.0.1").withPort(1).withMonitoringUser("dpa_m")
                .withPassword(SECRET).withSslMode(SslMode.DISABLE);
    }

    /**
     * Only used for building URLs and properties; nothing connects to db1, and callers choose the
     * authentication scheme and the name fields it needs.
     */
    static OracleDatabaseConnectionPropertiesBuilder oracleConnection(AuthenticationSchema scheme) {
        return new OracleDatabaseConnectionPropertiesBuilder().withHost("db1").withPort(1521).withUsername("dpa_m")
                .withPassword(SECRET).withAuthenticationSchema(scheme).withSslMode(SslMode.DISABLE);
    }

    /**
     * Same closed local port as oracle(), so a complete target fails on connecting rather than on
     * input.
     */
    static SqlServerDatabasePropertiesBuilder sqlServer() {
        return new SqlServerDatabasePropertiesBuilder().withHost("127.0.0.1").withPort(1).withMonitoringUser("dpa_m")
                .withPassword(SECRET).withSslMode(SslMode.DISABLE);
    }

    /**
     * Same closed local port as oracle(); with the jConnect property set, validation stops at
     * loading the driver before reaching it.
     */
    static SybaseDatabasePropertiesBuilder sybase() {
        return new SybaseDatabasePropertiesBuilder().withHost("127.0.0.1").withPort(1).withMonitoringUser("dpa_m")
                .withPassword(SECRET).withSslMode(SslMode.DISABLE);
    }

    @Test
    void resolvesOracleNamesFromOraFiles() throws Exception {
        // Writes tnsnames, sqlnet and ldap ora files into a fresh directory. NAMES.DEFAULT_DOMAIN
        // lets the short alias sales stand for sales.example.com, and LDAP listed first in
        // NAMES.DIRECTORY_PATH makes LDAP the primary resolution path asserted below.
        Path ora = Files.createDirectories(base.resolve("oracle_config"));
        Files.writeString(ora.resolve("tnsnames.ora"), "SALES.EXAMPLE.COM = (DESCRIPTION = (ADDRESS = (PROTOCOL = TCP)"
                + "(HOST = db1)(PORT = 1521))(CONNECT_DATA = (SERVICE_NAME = sales)))\nBILLING.EXAMPLE.COM = (DESCRIPTION ="
                + " (ADDRESS = (PROTOCOL = TCP)(HOST = 127.0.0.1)(PORT = 1))(CONNECT_DATA = (SERVICE_NAME = billing)))\n");
        Files.writeString(ora.resolve("sqlnet.ora"), "NAMES.DIRECTORY_PATH = (LDAP, TNSNAMES)\nNAMES.DEFAULT_DOMAIN = example.com\n");
        Files.writeString(ora.resolve("ldap.ora"), "DIRECTORY_SERVERS = (ldap1:389:636, ldap2:389)\n"
                + "DEFAULT_ADMIN_CONTEXT = \"dc=example,dc=com\"\n");
        // Points the program at the new directory after the server has started; the assertions
        // below expect the files to be read from there.
        System.setProperty("com.zaltadex.ignite.oracleConfigurationDirectory", ora.toString());
        OracleConnectionServiceImpl service = context.getBean("oracleConnectionService", OracleConnectionServiceImpl.class);

        assertEquals(OracleNameResolutionPath.LDAP, context.getBean(OracleNameResolutionService.class)
                .getSqlNetProperties().orElseThrow().getPrimaryNameResolutionPath());
        // validateDatabasePropertiesForConnection is expected to accept the alias without
        // throwing; the URL then uses the alias with the default domain appended.
        var alias = oracleConnection(TNS_NAME).withTnsName("sales").build();
        service.validateDatabasePropertiesForConnection(alias);
        assertEquals("jdbc:oracle:thin:@sales.example.com", service.getJdbcConnectionUrl(alias));
        // One ldap URL per directory server, each with its first port 389 and the LDAP name placed
        // before cn=OracleContext and the admin context, the two joined by a space.
        assertEquals("jdbc:oracle:thin:@ldap://ldap1:389/sales,cn=OracleContext,dc=example,dc=com "
                + "ldap://ldap2:389/sales,cn=OracleContext,dc=example,dc=com",
                service.getJdbcConnectionUrl(oracleConnection(AD).withLdapName("sales").build()));
        // the driver finds the alias in the same tnsnames.ora and tries its address
        assertEquals("connection.rejected", apiError(assertThrows(RuntimeException.class,
                () -> validate(oracle().withAuthenticationSchema(TNS_NAME).withTnsName("billing").build()))).getMessageKey());

        // With tnsnames.ora gone the same TNS alias no longer throws; validation reports
        // MISSING_CONFIGURATION_FOR_ORACLE_NAME_RESOLUTION with a message under
        // ORACLE_NAME_RESOLUTION.
        Files.delete(ora.resolve("tnsnames.ora"));
        var noTnsNames = validate(oracle().withAuthenticationSchema(TNS_NAME).withTnsName("sales").build());
        assertEquals(DatabaseStatus.MISSING_CONFIGURATION_FOR_ORACLE_NAME_RESOLUTION, noTnsNames.getDatabaseValidationStatus());
        assertEquals("The tnsnames.ora file is missing.",
                noTnsNames.getContextInfo().getValidationContextParameters().get(ORACLE_NAME_RESOLUTION));
    }

    @Test
    void oracleUrlsPropertiesInputErrorsAndDisplayName() {
        OracleConnectionServiceImpl service = context.getBean("oracleConnectionService", OracleConnectionServiceImpl.class);
        // A service name gives the //host:port/service form, a SID the host:port:SID form.
        assertEquals("jdbc:oracle:thin:@//db1:1521/orcl",
                service.getJdbcConnectionUrl(oracleConnection(PASSWORD).withServiceName("orcl").build()));
        assertEquals("jdbc:oracle:thin:@db1:1521:ORCL", service.getJdbcConnectionUrl(oracleConnection(PASSWORD).withSid("ORCL").build()));
        // VERIFY_FULL switches to a full descriptor with PROTOCOL TCPS and SSL_SERVER_CERT_DN set
        // to CN plus the host, here CN=db1.
        var tcps = oracleConnection(PASSWORD).withServiceName("orcl").withSslMode(SslMode.VERIFY_FULL).build();
        assertEquals("jdbc:oracle:thin:@(DESCRIPTION = (ADDRESS = (PROTOCOL = TCPS)(HOST = db1)(PORT = 1521))"
                + "(CONNECT_DATA = (SERVICE_NAME = orcl))(SECURITY=(SSL_SERVER_CERT_DN=\"CN=db1\")))", service.getJdbcConnectionUrl(tcps));
        // The expected tns_admin value is read from the service rather than fixed, so this holds
        // whether or not the name-resolution test has already set the configuration directory
        // property.
        assertEquals(with(LOGIN, "oracle.net.ssl_server_dn_match", "true", "v$session.program", "IgniteMonitor",
                "oracle.jdbc.ReadTimeout", "300000", "oracle.net.tns_admin",
                context.getBean(OracleNameResolutionService.class).getConfigurationDirectory()), service.getConnectionProperties(tcps));

        // Neither service name nor SID is set, so both categories get a message and no connection
        // is tried.
        DatabaseValidationResult noService = validate(oracle().build());
        assertEquals(DatabaseStatus.INVALID_CONNECTION_PROPERTY, noService.getDatabaseValidationStatus());
        assertEquals(Map.of(SERVICE_NAME, "Service name is missing.", SID, "SID is missing."),
                noService.getContextInfo().getValidationContextParameters());

        // Each SQLState and vendor code pair is expected to select the Oracle key shown; a pair
        // without a specific mapping falls back to error.unknown.sql.error.
        assertEquals("error.invalid.user", sqlErrorKey(DatabaseType.ORACLE, "72000", 1017));
        assertEquals("oracle.error.invalid.service.name", sqlErrorKey(DatabaseType.ORACLE, "08006", 12514));
        assertEquals("error.unknown.sql.error", sqlErrorKey(DatabaseType.ORACLE, "42000", 942));

        // Instance and machine names joined by an underscore; with a container id given, the
        // database name alone is expected.
        assertEquals("ORCL_HOST1", displayName("oracle", oracle().withInstanceName("ORCL").withMachineName("HOST1").build()));
        assertEquals("SALESPDB", displayName("oracle", oracle().withContainerId(3).withDatabaseName("SALESPDB").build()));
    }

    @Test
    void sqlServerUrlsPropertiesInputErrorsAndDisplayName() {
        SqlServerConnectionServiceImpl service = context.getBean("sqlserverConnectionService", SqlServerConnectionServiceImpl.class);
        Map<String, String> program = Map.of("applicationName", "IgniteMonitor", "LANGUAGE", "us_english");
        var password = new SqlServerDatabaseConnectionPropertiesBuilder().withHost("db1").withPort(1433).withDatabaseName("master")
                .withUsername("dpa_m").withPassword(SECRET).build();
        // No SSL mode is set here, and the expected URL still has encrypt=true, with
        // trustServerCertificate=true and socketTimeout=300000.
        assertEquals("jdbc:sqlserver://db1:1433;database=master;encrypt=true;socketTimeout=300000;trustServerCertificate=true",
                service.getJdbcConnectionUrl(password));
        assertEquals(with(LOGIN, "applicationName", "IgniteMonitor", "LANGUAGE", "us_english"), service.getConnectionProperties(password));
        // Matched as a pattern because the part between encrypt and trustManagerClass is not
        // pinned; VERIFY_FULL is expected to name a hostname-verifying trust manager built with
        // the host and to set trustServerCertificate=false, and a named instance takes the place
        // of the port.
        assertTrue(service.getJdbcConnectionUrl(new SqlServerDatabaseConnectionPropertiesBuilder().withHost("db1").withInstanceName("SQL19")
                .withSslMode(SslMode.VERIFY_FULL).build()).matches("jdbc:sqlserver://db1;instanceName=SQL19;encrypt=true;.*;trustManagerClass="
                + ".*SqlServerHostnameVerifierTrustManager;trustManagerConstructorArg=db1;trustServerCertificate=false"));
        // The builder is kept unbuilt because the gMSA case below reuses it; the with calls there
        // change this same builder.
        var windows = new SqlServerDatabaseConnectionPropertiesBuilder().withHost("db1").withPort(1433).withUsername("dpa_m")
                .withDomain("CORP").withPassword(SECRET).withAuthenticationSchema(WINDOWS_AUTHENTICATION);
        assertEquals(with(program, "user", "dpa_m", "password", "monitor", "integratedSecurity", "true", "domain", "CORP",
                "authenticationScheme", "NTLM"), service.getConnectionProperties(windows.build()));
        // Clearing user, domain and password and setting gMSA leaves integrated security with
        // NativeAuthentication and no credentials in the properties.
        assertEquals(with(program, "integratedSecurity", "true", "authenticationScheme", "NativeAuthentication"), service
                .getConnectionProperties(windows.withUsername(null).withDomain(null).withPassword(null).withIsGmsaAuth(true).build()));

        // A host containing a slash is an input error reported under HOST instead of a connection
        // attempt.
        assertEquals("Host name cannot contain multiple forward slashes (/)", contextOf(sqlServer().withHost("a/b").build(), HOST));
        // Windows authentication with the monitoring user from sqlServer() has no domain part, so
        // the user is rejected under MONITORING_DOMAIN_USER.
        assertEquals("Invalid domain user name.",
                contextOf(sqlServer().withAuthenticationSchema(WINDOWS_AUTHENTICATION).build(), MONITORING_DOMAIN_USER));

        assertEquals("error.invalid.user", sqlErrorKey(DatabaseType.SQLSERVER, "S0001", 18456));
        assertEquals("error.invalid.host.or.port", sqlErrorKey(DatabaseType.SQLSERVER, "08S01", 0));

        // Server and listener names are expected in upper case, joined by via; a host with an
        // instance suffix is kept as given.
        assertEquals("SQL1\\INST via AGL1", displayName("sqlserver", sqlServer().withServerName("sql1\\inst").withAgListenerName("agl1").build()));
        assertEquals("db1\\SQL19", displayName("sqlserver", sqlServer().withHost("db1\\SQL19").build()));
    }

    @Test
    void sybaseUrlsPropertiesInputErrorsAndDisplayName() {
        SybaseConnectionServiceImpl service = context.getBean("sybaseConnectionService", SybaseConnectionServiceImpl.class);
        // Builder kept unbuilt so the driver-property case below can extend it.
        var jtds = new SybaseDatabaseConnectionPropertiesBuilder().withHost("db1").withPort(5000).withUsername("dpa_m").withPassword(SECRET);
        assertEquals("jdbc:jtds:sybase://db1:5000/master;prepareSQL=2;socketTimeout=300000", service.getJdbcConnectionUrl(jtds.build()));
        assertEquals(with(LOGIN, "appName", "IgniteMonitor"), service.getConnectionProperties(jtds.build()));
        // A prepareSQL entry in the driver properties replaces the default value 2 in the URL.
        assertEquals("jdbc:jtds:sybase://db1:5000/master;prepareSQL=0;socketTimeout=300000",
                service.getJdbcConnectionUrl(jtds.withJdbcDriverProperties(Map.of("prepareSQL", "0")).build()));

        // Switches the connection service to the jConnect URL form and properties while the
        // property is set; finally clears it so later tests get the jTDS form.
        System.setProperty("com.zaltadex.ignite.jdbc.sybase.useJConnectDriver", "true");
        try {
            var jconnect = new SybaseDatabaseConnectionPropertiesBuilder().withHost("db1").withPort(5000).withUsername("dpa_m")
                    .withPassword(SECRET).build();
            assertEquals("jdbc:sybase:Tds:db1:5000/master", service.getJdbcConnectionUrl(jconnect));
            assertEquals(with(LOGIN, "APPLICATIONNAME", "IgniteMonitor", "CHARSET", "utf8", "ENABLE_SSL", "true",
                    "SSL_TRUST_ALL_CERTS", "true"), service.getConnectionProperties(jconnect));
            // jConnect is not served: validation stops at loading its driver
            assertEquals(ExceptionCode.DRIVER_NOT_LOADED,
                    apiError(assertThrows(RuntimeException.class, () -> validate(sybase().build()))).getExceptionCode());
        } finally {
            System.clearProperty("com.zaltadex.ignite.jdbc.sybase.useJConnectDriver");
        }

        // 31 characters, one over the 30-character limit the message states.
        assertEquals("Maximum monitoring username length is 30 characters",
                contextOf(sybase().withMonitoringUser("m".repeat(31)).build(), MONITORING_USER));

        assertEquals("sybase.login.failed", sqlErrorKey(DatabaseType.SYBASE, "JZ00L", 0));
        // With a machine name set, the display name is machine and port joined by a colon.
        assertEquals("ase1:5000", displayName("sybase", sybase().withMachineName("ase1").withPort(5000).build()));
    }

    @Test
    void closedPortComesBackAsConnectionRefused() {
        // the SQL Server driver reports a refused connection by SQLState 08S01 alone, without the socket error
        Map<DatabaseProperties, String> keys = Map.of(oracle().withServiceName("orcl").build(), "connection.rejected",
                sqlServer().build(), "error.invalid.host.or.port", sybase().build(), "connection.rejected");
        // Each target is built on the closed local port 1; all three must give
        // CONN_FAILURE_INVALID_HOST_OR_PORT while their message keys differ by type, and the type
        // name is passed as the assertion message to show which one failed.
        keys.forEach((closed, key) -> {
            DatabaseMonitorValidationException refused = apiError(assertThrows(RuntimeException.class, () -> validate(closed)));
            assertEquals(ExceptionCode.CONN_FAILURE_INVALID_HOST_OR_PORT, refused.getExceptionCode(), closed.getType().toString());
            assertEquals(key, refused.getMessageKey(), closed.getType().toString());
        });
    }
}
