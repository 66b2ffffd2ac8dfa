/*
 * Exercises SQL Server monitoring-user validation, with mocked server-info, availability-group and
 * permission DAOs wrapped in the real services, and checks the missing requirements, the display
 * name and the returned properties. Before each test, every collaborator is wired through setters,
 * and the mocks answer with a version, a server identity and one availability-group listener.
 * Sysadmin and non-sysadmin users take different paths, and the tests also verify which DAO calls
 * are skipped. The last test runs the real permission DAO over a mocked JdbcTemplate to pin down
 * the SQL text and the order of bind parameters.
 */
package com.telletix.dpa.database.sqlserver.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.contains;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.zaltadex.ignite.common.parameters.service.ParameterService;
import com.zaltadex.ignite.common.parameters.service.ParameterValue;
import com.telletix.dpa.RepositoryProps;
import com.telletix.dpa.core.domain.VersionImpl;
import com.telletix.dpa.credentials.bootstrap.CredentialsInitializer;
import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.properties.domain.enums.SecurityModel;
import com.telletix.dpa.database.serverinfo.domain.DatabaseServerInfo;
import com.telletix.dpa.database.sqlserver.properties.SqlServerAvailabilityGroupPropertiesService;
import com.telletix.dpa.database.sqlserver.properties.SqlServerDatabasePropertiesServiceImpl;
import com.telletix.dpa.database.sqlserver.properties.domain.SqlServerDatabaseProperties;
import com.telletix.dpa.database.sqlserver.properties.domain.builders.SqlServerDatabasePropertiesBuilder;
import com.telletix.dpa.database.sqlserver.serverinfo.SqlServerAvailabilityGroupInfoDao;
import com.telletix.dpa.database.sqlserver.serverinfo.SqlServerAvailabilityGroupInfoService;
import com.telletix.dpa.database.sqlserver.serverinfo.SqlServerDatabaseServerInfoDao;
import com.telletix.dpa.database.sqlserver.serverinfo.SqlServerDatabaseServerInfoService;
import com.telletix.dpa.database.sqlserver.serverinfo.domain.AgListener;
import com.telletix.dpa.database.sqlserver.validation.permissions.dao.SqlServerUserPermissionsValidationDao;
import com.telletix.dpa.database.sqlserver.validation.permissions.dao.SqlServerUserPermissionsValidationDaoImpl;
import com.telletix.dpa.database.sqlserver.validation.permissions.domain.SqlServerObjectRequirement;
import com.telletix.dpa.database.validation.domain.DatabaseValidationResult;
import com.telletix.dpa.database.validation.domain.MonitorRequirement;
import com.telletix.dpa.repository.dao.SqlServerRepositoryServerInfoDao;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** The SQL Server validation over server answers supplied at the DAOs, and the permission DAO at the JdbcTemplate. */
class SqlServerMonitorValidationServiceImplTest {

    private final SqlServerDatabaseServerInfoDao serverInfo = mock(SqlServerDatabaseServerInfoDao.class);
    private final SqlServerAvailabilityGroupInfoDao availabilityGroups = mock(SqlServerAvailabilityGroupInfoDao.class);
    /**
     * Permission answers are stubbed per test; unstubbed boolean methods answer false and
     * unstubbed maps and lists are empty, which the tests rely on for missing grants.
     */
    private final SqlServerUserPermissionsValidationDao permissions = mock(SqlServerUserPermissionsValidationDao.class);
    private final SqlServerMonitorValidationServiceImpl service = new SqlServerMonitorValidationServiceImpl();
    /**
     * The host is the stubbed listener name AGL1 in lower case with a domain suffix, and the
     * sysadmin test expects the display name to mention that listener.
     */
    private final SqlServerDatabaseProperties monitored = new SqlServerDatabasePropertiesBuilder().withHost("agl1.corp")
            .withPort(1433).withMonitoringUser("dpa_m").build();

    @BeforeEach
    void answers() {
        // One service instance fills both setters, so the generic and the SQL Server-specific
        // lookups read the same mocked DAO.
        SqlServerDatabaseServerInfoService info = new SqlServerDatabaseServerInfoService(serverInfo);
        service.setDatabaseServerInfoService(info);
        service.setSqlServerDatabaseServerInfoService(info);
        service.setSqlServerAvailabilityGroupInfoService(new SqlServerAvailabilityGroupInfoService(availabilityGroups));
        service.setSqlServerUserPermissionsValidationDao(permissions);
        service.setDatabasePropertiesService(new SqlServerDatabasePropertiesServiceImpl(new SqlServerAvailabilityGroupPropertiesService()));
        service.setSqlServerRepositoryServerInfoDao(mock(SqlServerRepositoryServerInfoDao.class));
        service.setCredentialsInitializer(mock(CredentialsInitializer.class));
        ParameterService parameters = mock(ParameterService.class);
        // Every repository parameter reads as "false", whatever name is asked for.
        when(parameters.getRepositoryParameterValueByName(anyString())).thenReturn(new ParameterValue("false"));
        service.setParameterService(parameters);
        RepositoryProps repository = mock(RepositoryProps.class);
        when(repository.getRepositoryDatabaseType()).thenReturn(DatabaseType.MYSQL);
        service.setRepositoryProps(repository);

        when(serverInfo.getDatabaseVersion()).thenReturn(new VersionImpl("15.0.2000.5"));
        when(serverInfo.getDatabaseServerInfo(any())).thenReturn(new DatabaseServerInfo.Builder().withServerName("SQL1")
                .withComputerName("HOST1").withEdition("Developer Edition (64-bit)").build());
        // One listener, AGL1 in group AG1, on port 1433, the same port as the monitored
        // properties.
        when(availabilityGroups.getAgListeners(anyBoolean())).thenReturn(List.of(new AgListener("AGL1", "AG1", 1433, "10.0.0.5", false)));
    }

    /**
     * Reduces the missing requirements to their enum names, so tests compare plain string sets
     * without regard to order.
     */
    private static Set<String> missing(DatabaseValidationResult result) {
        return result.getMissingMonitorRequirements().stream().map(MonitorRequirement::enumName).collect(Collectors.toSet());
    }

    @Test
    void sysadminNeedsNothingMore() {
        // With sysadmin true, nothing is reported missing and the login-permission query is never
        // made, as verified below.
        when(permissions.isSysadmin("dpa_m")).thenReturn(true);
        Pair<DatabaseValidationResult, SqlServerDatabaseProperties> sysadmin = service.validateDatabase(monitored);
        assertEquals(Set.of(), missing(sysadmin.getKey()));
        assertEquals("SQL1 via AGL1", sysadmin.getKey().getDisplayName());
        // isServerWindowsAuthenticationOnly is not yet stubbed and so answers false, which gives
        // MIXED; stubbing it true below switches the model to OPERATING_SYSTEM.
        assertEquals(SecurityModel.MIXED, sysadmin.getValue().getSecurityModel());
        assertEquals("Developer Edition (64-bit)", sysadmin.getValue().getEdition());
        verify(permissions, never()).getLoginPermissions(anyString());

        when(serverInfo.isServerWindowsAuthenticationOnly()).thenReturn(true);
        assertEquals(SecurityModel.OPERATING_SYSTEM, service.validateDatabase(monitored).getValue().getSecurityModel());
        // A monitoring user named SA, in upper case, is reported as SHOULD_NOT_BE_SA.
        assertEquals(Set.of("SHOULD_NOT_BE_SA"), missing(service.isMonitoringUserSystemAdministrator(
                new SqlServerDatabasePropertiesBuilder().withMonitoringUser("SA").build())));
    }

    @Test
    void permissionsOfAUserThatIsNotSysadmin() {
        // VIEW ANY DEFINITION is denied and ALTER ANY EVENT SESSION is absent, so both are
        // reported below; GRANT_WITH_GRANT_OPTION is accepted for VIEW ANY DATABASE, which is not
        // reported.
        when(permissions.getLoginPermissions("dpa_m")).thenReturn(Map.of("VIEW SERVER STATE", "GRANT",
                "VIEW ANY DATABASE", "GRANT_WITH_GRANT_OPTION", "VIEW ANY DEFINITION", "DENY", "CONNECT ANY DATABASE", "GRANT"));
        // The user exists only in master; the msdb lookup is unstubbed and answers false, which
        // yields MSDB in the missing set.
        when(permissions.isExistingDatabaseUser("dpa_m", "master")).thenReturn(true);
        when(permissions.isServerRoleMember("dpa_m", "processadmin")).thenReturn(true);
        when(permissions.isObjectRequirementFulfilled(any())).thenReturn(true);
        // This more specific stub overrides the any() stub above for XP_READERRORLOG only.
        when(permissions.isObjectRequirementFulfilled(SqlServerObjectRequirement.XP_READERRORLOG)).thenReturn(false);

        Pair<DatabaseValidationResult, SqlServerDatabaseProperties> result = service.validateDatabase(monitored);
        assertEquals(Set.of("SYSADMIN", "VIEW_ANY_DEFINITION", "ALTER_ANY_EVENT_SESSION", "MSDB", "XP_READERRORLOG"),
                missing(result.getKey()));
        // SYSADMIN and the other four missing items are all optional here, so the mandatory flag
        // stays false.
        assertFalse(result.getKey().isMissingMandatoryRequirements());
        // objects of msdb, where the user is missing, are not asked for; nor AG listeners without VIEW ANY DEFINITION
        verify(permissions, never()).isObjectRequirementFulfilled(SqlServerObjectRequirement.MSDB_SYSJOBS);
        // Without VIEW ANY DEFINITION the listeners are never queried, so the display name is the
        // bare server name.
        verify(availabilityGroups, never()).getAgListeners(anyBoolean());
        assertEquals("SQL1", result.getKey().getDisplayName());

        // With no login permissions at all, at least one mandatory requirement is reported
        // missing.
        when(permissions.getLoginPermissions("dpa_m")).thenReturn(Map.of());
        assertTrue(service.validateDatabase(monitored).getKey().isMissingMandatoryRequirements());
    }

    @Test
    void permissionQueriesTakeTheCallersArgumentOrder() {
        JdbcTemplate jdbc = mock(JdbcTemplate.class);
        SqlServerUserPermissionsValidationDaoImpl dao = new SqlServerUserPermissionsValidationDaoImpl();
        dao.setJdbcTemplate(jdbc);
        // IS_SRVROLEMEMBER takes the role first and the login second, the reverse of the DAO
        // method's argument order.
        when(jdbc.queryForList("SELECT IS_SRVROLEMEMBER(?, ?)", Integer.class, "processadmin", "dpa_m")).thenReturn(List.of(1));
        // isSysadmin goes through the same query with role sysadmin, and an answer of 0 means
        // false.
        when(jdbc.queryForList("SELECT IS_SRVROLEMEMBER(?, ?)", Integer.class, "sysadmin", "dpa_m")).thenReturn(List.of(0));
        assertTrue(dao.isServerRoleMember("dpa_m", "processadmin"));
        assertFalse(dao.isSysadmin("dpa_m"));

        // The database name is written into the SQL as [msdb], while the login stays a bind
        // parameter.
        when(jdbc.queryForObject(contains("FROM [msdb].sys.database_principals"), eq(Integer.class), eq("dpa_m"))).thenReturn(1);
        assertTrue(dao.isExistingDatabaseUser("dpa_m", "msdb"));
        // The role name is bound before the login in the database-role query.
        when(jdbc.queryForObject(contains("r.name = ? AND m.sid = SUSER_SID(?)"), eq(Integer.class), eq("db_datareader"),
                eq("dpa_m"))).thenReturn(1);
        assertTrue(dao.isDatabaseRoleMember("dpa_m", "db_datareader", DeploymentLocationType.ON_PREMISE));

        // The object name and the permission are bound in that order; MSDB_SYSJOBS has no stub, so
        // its empty result list counts as not fulfilled.
        when(jdbc.queryForList("SELECT HAS_PERMS_BY_NAME(?, 'OBJECT', ?)", Integer.class, "master..xp_readerrorlog", "EXECUTE"))
                .thenReturn(List.of(1));
        assertTrue(dao.isObjectRequirementFulfilled(SqlServerObjectRequirement.XP_READERRORLOG));
        assertFalse(dao.isObjectRequirementFulfilled(SqlServerObjectRequirement.MSDB_SYSJOBS));
    }
}
