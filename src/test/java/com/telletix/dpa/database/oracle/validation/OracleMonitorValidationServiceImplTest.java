/*
 * Drives the Oracle monitor validation against mocked DAO answers: a healthy 19c single instance,
 * RAC, pluggable and seed containers, missing privileges, and versions read from banners. The
 * setup stubs a fully valid server, and each test changes one or two answers before calling
 * validateDatabase, which returns the validation result paired with the properties it filled in. A
 * stub set later replaces the earlier one for the same call, so the order of the when calls inside
 * a test decides which answer each validation sees.
 */
package com.telletix.dpa.database.oracle.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.startsWith;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.zaltadex.ignite.common.parameters.service.ParameterService;
import com.zaltadex.ignite.common.parameters.service.ParameterValue;
import com.telletix.dpa.RepositoryProps;
import com.telletix.dpa.core.domain.VersionImpl;
import com.telletix.dpa.credentials.bootstrap.CredentialsInitializer;
import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.oracle.properties.OracleDatabasePropertiesServiceImpl;
import com.telletix.dpa.database.oracle.properties.domain.OracleDatabaseProperties;
import com.telletix.dpa.database.oracle.properties.domain.builders.OracleDatabasePropertiesBuilder;
import com.telletix.dpa.database.oracle.serverinfo.OracleDatabaseServerInfoDao;
import com.telletix.dpa.database.oracle.serverinfo.OracleDatabaseServerInfoService;
import com.telletix.dpa.database.oracle.serverinfo.domain.DatabaseInformation;
import com.telletix.dpa.database.oracle.serverinfo.domain.InstanceInformation;
import com.telletix.dpa.database.oracle.validation.permissions.dao.OracleUserPermissionsValidationDao;
import com.telletix.dpa.database.serverinfo.domain.DatabaseServerInfo;
import com.telletix.dpa.database.validation.domain.DatabaseValidationResult;
import com.telletix.dpa.database.validation.domain.MonitorRequirement;
import com.telletix.dpa.database.validation.domain.enums.DatabaseStatus;
import com.telletix.dpa.database.validation.domain.enums.UserStatus;
import com.telletix.dpa.database.validation.exceptions.InvalidDatabaseVersionException;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** The Oracle validation over server answers supplied at the DAOs (and the version banner at the JdbcTemplate). */
class OracleMonitorValidationServiceImplTest {

    private final OracleDatabaseServerInfoDao serverInfo = mock(OracleDatabaseServerInfoDao.class);
    private final OracleUserPermissionsValidationDao permissions = mock(OracleUserPermissionsValidationDao.class);
    private final ParameterService parameters = mock(ParameterService.class);
    /**
     * Built directly and wired by setters in the setup, with no Spring context involved.
     */
    private final OracleMonitorValidationServiceImpl service = new OracleMonitorValidationServiceImpl();
    /**
     * The same connection settings go to every validation; only the server's answers vary between
     * cases.
     */
    private final OracleDatabaseProperties monitored = new OracleDatabasePropertiesBuilder().withHost("db1").withPort(1521)
            .withServiceName("orcl").withMonitoringUser("dpa_m").build();

    @BeforeEach
    void answers() {
        // One real server-info service over the mocked DAO serves both setters, so both see the
        // same answers.
        OracleDatabaseServerInfoService info = new OracleDatabaseServerInfoService(serverInfo);
        service.setDatabaseServerInfoService(info);
        service.setOracleDatabaseServerInfoService(info);
        service.setOracleUserPermissionsValidationDao(permissions);
        service.setDatabasePropertiesService(new OracleDatabasePropertiesServiceImpl());
        service.setParameterService(parameters);
        service.setCredentialsInitializer(mock(CredentialsInitializer.class));
        RepositoryProps repository = mock(RepositoryProps.class);
        when(repository.getRepositoryDatabaseType()).thenReturn(DatabaseType.MYSQL);
        service.setRepositoryProps(repository);
        // Multitenant monitoring starts allowed; multitenantOutcomes turns it off for its last
        // case.
        multitenantAllowed(true);

        when(serverInfo.getDatabaseVersion()).thenReturn(new VersionImpl("19.3.0.0.0"));
        when(serverInfo.getInstanceInformation()).thenReturn(new InstanceInformation("ORCL", 1, "HOST1"));
        // A single global instance leaves the database non-RAC.
        when(serverInfo.getGlobalInstancesInformation()).thenReturn(List.of(new InstanceInformation(1, "ORCL", 1, "HOST1")));
        when(serverInfo.getDatabaseServerInfo(any())).thenReturn(new DatabaseServerInfo.Builder()
                .withEdition("Oracle Database 19c Enterprise Edition").build());
        when(serverInfo.getDatabaseInformation(any())).thenReturn(new DatabaseInformation.Builder().withDatabaseNumber(42)
                .withDatabaseName("ORCL").build());
        // These privileges meet every user requirement; missingPrivilegesWithViewsAndSynonymsMixed
        // drops SELECT ANY DICTIONARY from them.
        when(permissions.getUserPermissions()).thenReturn(
                List.of("CREATE SESSION", "SELECT ANY DICTIONARY", "CREATE TABLE", "UNLIMITED TABLESPACE"));
        // every X$ object the user needs is a view in its own schema
        when(permissions.getObjects(any())).thenAnswer(call -> ((Set<String>) call.getArgument(0)).stream()
                .collect(Collectors.toMap(name -> name, name -> "VIEW")));
        // UTL_CON exists and is executable, so no UTL_CON requirement goes missing by default.
        when(permissions.validateUTLCONPackage()).thenReturn(true);
        when(permissions.validateUTLCONExecutePermission()).thenReturn(true);
    }

    /**
     * Stubs the parameter as the text true or false, which ParameterValue.getBoolean reads back.
     */
    private void multitenantAllowed(boolean allowed) {
        when(parameters.getRepositoryParameterValueByName("ORACLE_MULTITENANT_ALLOWED"))
                .thenReturn(new ParameterValue(String.valueOf(allowed)));
    }

    /**
     * Names each missing requirement by class and enum name, for example
     * OracleObjectRequirement.KGLCURSOR, so expectations compare as a set regardless of order.
     */
    private static Set<String> missing(DatabaseValidationResult result) {
        return result.getMissingMonitorRequirements().stream()
                .map(requirement -> requirement.getClass().getSimpleName() + "." + requirement.enumName())
                .collect(Collectors.toSet());
    }

    @Test
    void validSingleInstance() {
        Pair<DatabaseValidationResult, OracleDatabaseProperties> valid = service.validateDatabase(monitored);
        assertEquals(DatabaseStatus.VALID, valid.getKey().getDatabaseValidationStatus());
        assertEquals(UserStatus.VALID, valid.getKey().getMonitoringUserValidationStatus());
        assertEquals(Set.of(), missing(valid.getKey()));
        // The display name joins the instance name and host, ORCL and HOST1, with an underscore.
        assertEquals("ORCL_HOST1", valid.getKey().getDisplayName());
        OracleDatabaseProperties properties = valid.getValue();
        assertEquals("19.3.0.0.0", properties.getVersion().getParsedVersion());
        assertEquals("Oracle Database 19c Enterprise Edition", properties.getEdition());
        assertEquals(42, properties.getDatabaseNumber());
        // A single instance of a non-container database is neither multitenant nor RAC.
        assertEquals(false, properties.isMultitenant() || properties.isRac());

        // Two global instances turn the same database into a RAC with one node per instance.
        when(serverInfo.getGlobalInstancesInformation()).thenReturn(List.of(new InstanceInformation(1, "ORCL1", 1, "HOST1"),
                new InstanceInformation(2, "ORCL2", 2, "HOST2")));
        OracleDatabaseProperties rac = service.validateDatabase(monitored).getValue();
        // rac::toString builds the failure message only when the assertion fails.
        assertEquals(2, rac.getRacNodes().size(), rac::toString);
        assertTrue(rac.isRac());

        // A failing instance query ends in a status rather than an exception; this stub replaces
        // the earlier answer for the rest of the test.
        when(serverInfo.getInstanceInformation()).thenThrow(new IllegalStateException("no v$instance"));
        assertEquals(DatabaseStatus.COULD_NOT_RETRIEVE_INSTANCE_INFORMATION,
                service.validateDatabase(monitored).getKey().getDatabaseValidationStatus());
    }

    @Test
    void multitenantOutcomes() {
        // Shared container settings; the cases below differ only in the container id set before
        // build.
        DatabaseInformation.Builder container = new DatabaseInformation.Builder().setMultitenant(true).withContainerNumber(7)
                .withContainerName("CDB1").withCdbDbId(7).withDatabaseNumber(43).withDatabaseName("SALESPDB");
        // Container id 3 is validated as a pluggable database, shown by its own name and carrying
        // the container's DB id 7 as its cdb id.
        when(serverInfo.getDatabaseInformation(any())).thenReturn(container.withContainerId(3).build());
        Pair<DatabaseValidationResult, OracleDatabaseProperties> pdb = service.validateDatabase(monitored);
        assertEquals(DatabaseStatus.VALID, pdb.getKey().getDatabaseValidationStatus());
        assertEquals("SALESPDB", pdb.getKey().getDisplayName());
        assertTrue(pdb.getValue().isPdb() && pdb.getValue().isMultitenant());
        assertEquals(7, pdb.getValue().getCdbDbId());

        // Container id 2 gets the status for the seed container instead of being validated.
        when(serverInfo.getDatabaseInformation(any())).thenReturn(container.withContainerId(2).build());
        assertEquals(DatabaseStatus.ORACLE_DATABASE_IS_MULTI_TENANT_AND_CDBSEED,
                service.validateDatabase(monitored).getKey().getDatabaseValidationStatus());

        // With multitenant monitoring disallowed, the same pluggable database is rejected as
        // multitenant.
        multitenantAllowed(false);
        when(serverInfo.getDatabaseInformation(any())).thenReturn(container.withContainerId(3).build());
        assertEquals(DatabaseStatus.ORACLE_DATABASE_IS_MULTI_TENANT,
                service.validateDatabase(monitored).getKey().getDatabaseValidationStatus());
    }

    @Test
    void missingPrivilegesWithViewsAndSynonymsMixed() {
        // Without SELECT ANY DICTIONARY the user must reach each X$ object through its own view or
        // synonym grants.
        when(permissions.getUserPermissions()).thenReturn(List.of("CREATE SESSION", "CREATE TABLE", "UNLIMITED TABLESPACE"));
        // doReturn is needed because when(...) would run the setup's answer on the null that any()
        // passes, and streaming that null argument fails.
        doReturn(Map.of("X$KSUSE", "VIEW", "X$KGLNA1", "SYNONYM", "X$KCCCF", "SYNONYM",
                "X$KCFIO", "VIEW", "X$KCFTIO", "VIEW", "X$DBGALERTEXT", "VIEW")).when(permissions).getObjects(any());
        // Of the two synonyms only X$KGLNA1 passes the grant check, so X$KCCCF shows up as a
        // missing object privilege.
        when(permissions.getSynonymPermissions(Set.of("X$KGLNA1", "X$KCCCF"))).thenReturn(Set.of("X$KGLNA1"));
        // Lacking execute on UTL_CON adds the UTL_CON_EXECUTE requirement.
        when(permissions.validateUTLCONExecutePermission()).thenReturn(false);

        DatabaseValidationResult result = service.validateDatabase(monitored).getKey();
        assertEquals(Set.of("OracleUserPrivilegeRequirement.SELECT_ANY_DICTIONARY", "OracleObjectRequirement.KGLCURSOR",
                "OracleObjectPrivilegeRequirement.KCCCF", "OracleUtlConRequirement.UTL_CON_EXECUTE"), missing(result));
        // Of the four missing requirements only the dictionary privilege is mandatory.
        assertEquals(Set.of("SELECT ANY DICTIONARY"), result.getMissingMonitorRequirements().stream()
                .filter(MonitorRequirement::isMandatory).map(MonitorRequirement::getName).collect(Collectors.toSet()));
    }

    @Test
    void versionFromTheBanners() {
        // An unaccepted version is thrown as an exception rather than returned as a status.
        when(serverInfo.getDatabaseVersion()).thenReturn(new VersionImpl("10.2.0.5"));
        assertThrows(InvalidDatabaseVersionException.class, () -> service.validateDatabase(monitored));

        // From here the real DAO is tested over a mocked JdbcTemplate, matched on the start of the
        // SQL text.
        JdbcTemplate jdbc = mock(JdbcTemplate.class);
        OracleDatabaseServerInfoDao dao = new OracleDatabaseServerInfoDao();
        dao.setJdbcTemplate(jdbc);
        when(jdbc.queryForObject(startsWith("SELECT banner "), eq(String.class)))
                .thenReturn("Oracle Database 11g Enterprise Edition Release 11.2.0.4.0 - 64bit Production");
        // With only the classic banner answering, the version is the Release number taken from it.
        assertEquals("11.2.0.4.0", dao.getDatabaseVersion().getParsedVersion());

        when(jdbc.queryForObject(startsWith("SELECT banner "), eq(String.class)))
                .thenReturn("Oracle Database 19c Enterprise Edition Release 19.0.0.0.0 - Production");
        // Once banner_full answers with a Version line, that line's number, 19.22.0.0.0, wins over
        // the Release number 19.0.0.0.0.
        when(jdbc.queryForObject(startsWith("SELECT banner_full"), eq(String.class)))
                .thenReturn("Oracle Database 19c Enterprise Edition Release 19.0.0.0.0 - Production\nVersion 19.22.0.0.0");
        assertEquals("19.22.0.0.0", dao.getDatabaseVersion().getParsedVersion());
    }
}
