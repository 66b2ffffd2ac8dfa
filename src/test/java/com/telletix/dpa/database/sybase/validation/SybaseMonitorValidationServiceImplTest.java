/*
 * Exercises Sybase ASE monitoring-user validation, with mocked server-info and permission DAOs
 * behind the real services. Before each test, the mocks answer with a version, a server identity,
 * a configuration map, both roles and SELECT grants on each named requirement table, so the
 * unchanged setup validates with nothing missing. Each test then removes or changes some of these
 * answers and checks the missing requirement names. The last test runs the real server-info DAO
 * over a mocked JdbcTemplate to check version parsing, and that a failing configuration query
 * gives an empty map.
 */
package com.telletix.dpa.database.sybase.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.telletix.dpa.core.domain.VersionImpl;
import com.telletix.dpa.credentials.bootstrap.CredentialsInitializer;
import com.telletix.dpa.database.serverinfo.domain.DatabaseServerInfo;
import com.telletix.dpa.database.sybase.properties.SybaseDatabasePropertiesServiceImpl;
import com.telletix.dpa.database.sybase.properties.domain.SybaseDatabaseProperties;
import com.telletix.dpa.database.sybase.properties.domain.builders.SybaseDatabasePropertiesBuilder;
import com.telletix.dpa.database.sybase.serverinfo.SybaseDatabaseServerInfoDao;
import com.telletix.dpa.database.sybase.serverinfo.SybaseDatabaseServerInfoService;
import com.telletix.dpa.database.sybase.validation.permissions.dao.SybaseUserPermissionsValidationDao;
import com.telletix.dpa.database.sybase.validation.permissions.domain.SybaseUserPermission;
import com.telletix.dpa.database.sybase.validation.permissions.domain.SybaseUserPermissionRequirement;
import com.telletix.dpa.database.validation.domain.DatabaseValidationResult;
import com.telletix.dpa.database.validation.domain.MonitorRequirement;
import com.telletix.dpa.database.validation.domain.enums.UserStatus;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** The Sybase ASE validation over server answers supplied at the DAOs, and the version answers at the JdbcTemplate. */
class SybaseMonitorValidationServiceImplTest {

    private final SybaseDatabaseServerInfoDao serverInfo = mock(SybaseDatabaseServerInfoDao.class);
    private final SybaseUserPermissionsValidationDao permissions = mock(SybaseUserPermissionsValidationDao.class);
    private final SybaseMonitorValidationServiceImpl service = new SybaseMonitorValidationServiceImpl();
    private final SybaseDatabaseProperties monitored = new SybaseDatabasePropertiesBuilder().withHost("ase1").withPort(5000)
            .withMonitoringUser("dpa_m").build();
    /**
     * A mutable copy, so tests can remove or change entries; the stub returns this same instance
     * on every call, so a test's changes reach the service.
     */
    private final Map<String, Integer> configuration = new HashMap<>(Map.of("enable monitoring", 1, "enable cis", 1,
            "statement statistics active", 1, "wait event timing", 1, "SQL batch capture", 1, "max SQL text monitored", 4096,
            "per object statistics active", 1, "statement pipe active", 1, "statement pipe max messages", 10000));

    @BeforeEach
    void answers() {
        SybaseDatabaseServerInfoService info = new SybaseDatabaseServerInfoService(serverInfo);
        service.setDatabaseServerInfoService(info);
        // One service instance fills both setters, so both lookups read the same mocked DAO.
        service.setSybaseDatabaseServerInfoService(info);
        service.setSybaseUserPermissionsValidationDao(permissions);
        service.setDatabasePropertiesService(new SybaseDatabasePropertiesServiceImpl());
        service.setCredentialsInitializer(mock(CredentialsInitializer.class));
        when(serverInfo.getDatabaseVersion()).thenReturn(new VersionImpl("16.0 SP03 PL07"));
        when(serverInfo.getDatabaseVersionNumber()).thenReturn(new VersionImpl(16, 0, 3, 7));
        when(serverInfo.getDatabaseServerInfo(any())).thenReturn(new DatabaseServerInfo.Builder().withEdition("ase_server")
                .withComputerName("ASE1").build());
        // any(String[].class) matches any array of parameter names, so every configuration lookup
        // gets the whole map, whichever names it asks for.
        when(serverInfo.getDatabaseConfiguration(any(String[].class))).thenReturn(configuration);
        // Both roles are present by default; tests that need fewer restub this call.
        when(permissions.getUserRoles("dpa_m")).thenReturn(List.of("mon_role", "sa_role"));
        // SELECT on every mon*/sys* table the monitoring needs, as sp_helprotect lists them
        when(permissions.getUserPermissions("dpa_m")).thenReturn(Arrays.stream(SybaseUserPermissionRequirement.values())
                .filter(requirement -> !requirement.getName().isEmpty())
                .map(table -> new SybaseUserPermission("Grant", table.getAction(), table.getName() + " ", "All"))
                .collect(Collectors.toSet()));
    }

    /**
     * Reduces the missing requirements to their enum names, for order-free comparison.
     */
    private static Set<String> missing(DatabaseValidationResult result) {
        return result.getMissingMonitorRequirements().stream().map(MonitorRequirement::enumName).collect(Collectors.toSet());
    }

    @Test
    void configuredServerAndGrantedUser() {
        // The display name is built from the computer name and port (ASE1:5000), not from the host
        // ase1, and the parsed version keeps only 16.0 of the raw string.
        Pair<DatabaseValidationResult, SybaseDatabaseProperties> valid = service.validateDatabase(monitored);
        assertEquals(Set.of(), missing(valid.getKey()));
        assertEquals("ASE1:5000", valid.getKey().getDisplayName());
        assertEquals("16.0", valid.getValue().getVersion().getParsedVersion());
        assertEquals("ase_server", valid.getValue().getEdition());
    }

    @Test
    void configurationParametersOffTooLowOrAbsent() {
        // Covers three cases: an absent parameter, a value lowered from 4096 to 1024, and a switch
        // turned off with 0; each is reported by its enum name.
        configuration.remove("enable cis");
        configuration.put("max SQL text monitored", 1024);
        configuration.put("wait event timing", 0);
        DatabaseValidationResult result = service.validateMonitoringUser(monitored);
        assertEquals(Set.of("ENABLE_CIS", "MAX_SQL_TEXT_MONITORED", "WAIT_EVENT_TIMING"), missing(result));
        assertEquals(true, result.isMissingMandatoryRequirements());
    }

    @Test
    void rolesAndGranularPermissions() {
        // areGranularPermissionsEnabled is still unstubbed and answers false, so with no roles
        // both roles are reported missing.
        when(permissions.getUserRoles("dpa_m")).thenReturn(List.of());
        assertEquals(Set.of("MON_ROLE", "SA_ROLE"), missing(service.validateMonitoringUser(monitored)));

        // with granular permissions on 16.0, sa_role is not needed but 'kill any process' and 'use any database' are
        when(serverInfo.areGranularPermissionsEnabled()).thenReturn(true);
        // The granular-permissions stub stays in force for the rest of this test, and the user now
        // has mon_role only.
        when(permissions.getUserRoles("dpa_m")).thenReturn(List.of("mon_role"));
        assertEquals(Set.of("KILL_ANY_PROCESS", "USE_ANY_DATABASE"), missing(service.validateMonitoringUser(monitored)));

        // These properties have no host or port, and nothing is stubbed for sa, yet only
        // NON_SA_USER is reported and the status is the mandatory-missing one.
        DatabaseValidationResult sa = service.validateMonitoringUser(new SybaseDatabasePropertiesBuilder().withMonitoringUser("sa").build());
        assertEquals(Set.of("NON_SA_USER"), missing(sa));
        assertEquals(UserStatus.MISSING_MANDATORY_MONITOR_REQUIREMENTS, sa.getMonitoringUserValidationStatus());
    }

    @Test
    void versionsFromTheServerAnswers() {
        JdbcTemplate jdbc = mock(JdbcTemplate.class);
        SybaseDatabaseServerInfoDao dao = new SybaseDatabaseServerInfoDao();
        dao.setJdbcTemplate(jdbc);
        // The raw version is taken from the 16.0 SP03 PL07 field of this banner.
        when(jdbc.queryForObject("SELECT @@VERSION", String.class)).thenReturn("Adaptive Server Enterprise/16.0 SP03 PL07/EBF 29704"
                + " SMP/P/x86_64/SLES 11.1/ase160sp03pl07x/3416/64-bit/FBO/Tue Jul 21 11:03:34 2020");
        when(jdbc.queryForObject("SELECT @@VERSION_NUMBER", Integer.class)).thenReturn(15700);
        assertEquals("16.0 SP03 PL07", dao.getDatabaseVersion().getRawVersion());
        assertEquals("15.7.0.0", ((VersionImpl) dao.getDatabaseVersionNumber()).getParsedVersion());
        // A failing query for one configuration name is swallowed and returned as an empty map
        // rather than thrown.
        when(jdbc.query(any(String.class), any(org.springframework.jdbc.core.ResultSetExtractor.class), eq("enable cis")))
                .thenThrow(new IllegalStateException("no sysconfigures"));
        assertEquals(Map.of(), dao.getDatabaseConfiguration("enable cis"));
    }
}
