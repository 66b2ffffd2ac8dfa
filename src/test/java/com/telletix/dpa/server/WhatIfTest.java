/*
 * Checks that the what-if job of each tested database type turns monitoring rows into one
 * recommended index. Each test registers a database, either through the registration service or
 * through the registration executor followed by its listeners. It then writes rows into tables
 * whose names end with the new database id. recommendsOnce runs the job for DAY and checks the
 * stored index statement and its source statement. It then shows that an existing covering index,
 * or a wait limit above the recorded wait, leaves the result tables empty.
 */
package com.telletix.dpa.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telletix.dpa.database.mysql.indexadvisor.MySQLPredicateParser;
import com.telletix.dpa.database.mysql.properties.domain.builder.MySqlDatabasePropertiesBuilder;
import com.telletix.dpa.database.oracle.properties.domain.builders.OracleDatabasePropertiesBuilder;
import com.telletix.dpa.database.postgres.properties.domain.builders.PostgreSqlDatabasePropertiesBuilder;
import com.telletix.dpa.database.properties.domain.DatabaseProperties;
import com.telletix.dpa.database.properties.domain.enums.SslMode;
import com.telletix.dpa.database.registration.DatabaseRegistrationExecutorService;
import com.telletix.dpa.database.registration.DatabaseRegistrationService;
import com.telletix.dpa.database.registration.domain.DatabaseRegistrationProperties;
import com.telletix.dpa.database.sqlserver.properties.domain.builders.SqlServerDatabasePropertiesBuilder;
import com.telletix.dpa.database.whatif.WhatIfJobService;
import com.telletix.dpa.database.whatif.WhatIfJobServiceFactory;

import java.nio.file.Path;
import java.sql.Timestamp;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/** Index advisor (what-if) jobs of registered databases, on monitoring rows the test writes as the collector would. */
class WhatIfTest {

    /**
     * Rows are stamped at DAY and one hour later, and the job is run for the same DAY.
     */
    static final ZonedDateTime DAY = ZonedDateTime.of(2026, 12, 1, 0, 0, 0, 0, ZoneId.systemDefault());
    /**
     * A predicate in the form getPredicateColumns reads; monitoringRows stores it as the FILTER
     * predicate of plan 21, step 1.
     */
    static final String FILTER = "(100 < amount)";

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
        // Deleting every database of the four tested types leaves no earlier registration of these
        // types in the shared repository.
        repository.update("DELETE FROM COND WHERE DBTYPE IN ('MYSQL', 'POSTGRESQL', 'ORACLE', 'SQLSERVER')");
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    /**
     * The registration service returns properties holding the new id; a positive id shows the
     * registration succeeded.
     */
    static int register(DatabaseProperties properties, String name) {
        int id = context.getBean(DatabaseRegistrationService.class).registerDatabase(new DatabaseRegistrationProperties
                .Builder().withDatabaseProperties(properties).withDisplayName(name).withAlertGroupIds(Set.of()).build())
                .getDbId();
        assertTrue(id > 0);
        return id;
    }

    /** One inefficient plan step of statement 11 (plan 21, step 1) on shop/public.orders, waiting {@code wait} s. */
    static void monitoringRows(int id, String planTable, String stepColumn, String schema, long wait) {
        // The object row names table 'orders' in the given schema, which the expected index
        // statements name.
        repository.update("INSERT INTO CON_FQ_OBJECT_" + id + " VALUES (1, 'T', ?, 'orders', NULL)", schema);
        repository.update("INSERT INTO CON_INDEX_ANALYSIS_" + id + " VALUES (11, 21, 1, 1, ?)", Timestamp.from(DAY.toInstant()));
        repository.update("INSERT INTO CON_PLAN_PREDICATES_" + id + " VALUES (21, 1, 'FILTER', ?)", FILTER);
        // Two steps of plan 21, the second cheaper; the plan table and its step column differ per
        // type, hence the parameters.
        repository.update("INSERT INTO " + planTable + id + " (PLAN_HASH_VALUE, " + stepColumn + ", COST) VALUES (21, 0, 100), (21, 1, 80)");
        // The statement's recorded wait, stamped one hour after DAY; recommendsOnce later sets a
        // limit of 1000, above the 500 each test writes.
        repository.update("INSERT INTO CON_STATS_SUM_" + id + " VALUES (11, ?, 10, ?)", Timestamp.from(DAY.plusHours(1).toInstant()), wait);
    }

    /** A database of a type that no server here can validate, written by the program's registration executor. */
    static int registerWithoutServer(DatabaseProperties properties, String name) {
        // Calling the executor directly skips the registration service that register() uses, so
        // the listeners are notified by hand once the id is known.
        DatabaseRegistrationExecutorService executor = context.getBean(DatabaseRegistrationExecutorService.class);
        int id = executor.registerDatabase(new DatabaseRegistrationProperties.Builder().withDatabaseProperties(properties)
                .withDisplayName(name).withAlertGroupIds(Set.of()).build());
        executor.notifyListeners(id, properties);
        return id;
    }

    /**
     * Runs the job: it recommends the index; an existing index covering the columns (when given), and a wait under
     * the limit, store nothing.
     */
    static void recommendsOnce(int id, Map<String, List<String>> planColumns, String indexSql, String existingIndex,
            List<String> existingColumns) {
        WhatIfJobService job = context.getBean(WhatIfJobServiceFactory.class).getWhatIfJobService(id);
        // queryForObject below fails unless exactly one index row was stored; the '${ID}'
        // placeholder stays in the stored statement.
        job.generateRecommendedIndexes(DAY, Map.of(), planColumns);
        assertEquals(indexSql, repository.queryForObject("SELECT RECOMMENDED_INDEX FROM CON_WHATIF_IDX_" + id, String.class));
        // The source table ties the index to statement 11.
        assertEquals(List.of(11L), repository.queryForList("SELECT SQL_HASH FROM CON_WHATIF_SRC_" + id, Long.class));

        // Both result tables are emptied so that the later runs are judged only on what they
        // write.
        repository.update("DELETE FROM CON_WHATIF_SRC_" + id);
        repository.update("DELETE FROM CON_WHATIF_IDX_" + id);
        // The existing index is keyed as schema.table.index with its columns; this run has no
        // check of its own, because the count at the end covers it and nothing is deleted in
        // between.
        if (existingIndex != null) {
            job.generateRecommendedIndexes(DAY, Map.of(existingIndex, existingColumns), planColumns);
        }
        // A per-database limit of 1000 is above the wait of 500, so this run must store no index
        // either.
        repository.update("INSERT INTO CONPRM_DB (DBID, P, V) VALUES (?, 'INDEX_ADVISORS_WAIT_LIMIT', '1000')", id);
        job.generateRecommendedIndexes(DAY, Map.of(), planColumns);
        assertEquals(0, repository.queryForObject("SELECT COUNT(*) FROM CON_WHATIF_IDX_" + id, Integer.class));
        repository.update("DELETE FROM CONPRM_DB WHERE DBID = ?", id);
    }

    @Test
    void mySqlIndexAdvisor() {
        int id = register(new MySqlDatabasePropertiesBuilder().withHost("127.0.0.1").withPort(3307).withMonitoringUser("dpa")
                .withPassword("dpa".toCharArray()).withSslMode(SslMode.DISABLE).build(), "MySQL what-if");
        monitoringRows(id, "CONMPT_", "NODE_ID", "shop", 500);
        // Only this test supplies plan columns, keyed by plan 21, statement 11, predicate type
        // FILTER and step 1 and parsed from FILTER; the expected index names the column AMOUNT.
        List<String> columns = MySQLPredicateParser.getPredicateColumns(FILTER);
        recommendsOnce(id, Map.of("21.11.FILTER.1", columns), "create index DPA_RECIDX_${ID} on shop.orders (AMOUNT)",
                "shop.orders.ix_amount", columns);
    }

    @Test
    void postgreSqlIndexAdvisor() {
        int id = register(new PostgreSqlDatabasePropertiesBuilder().withHost("127.0.0.1").withPort(5432)
                .withMonitoringUser("postgres").withPassword("postgres".toCharArray()).withDatabaseName("postgres").build(),
                "PostgreSQL what-if");
        monitoringRows(id, "CONPPT_", "NODE_ID", "public", 500);
        // No plan columns are given here, yet the index is still expected on amount, with schema
        // and table quoted.
        recommendsOnce(id, Map.of(), "create index DPA_RECIDX_${ID} on \"public\".\"orders\" (amount)",
                "public.orders.ix_amount", List.of("amount"));
    }

    @Test
    void oracleWhatIf() {
        // The last two tests register through the executor, as registerWithoutServer describes.
        int id = registerWithoutServer(new OracleDatabasePropertiesBuilder().withHost("127.0.0.1").withPort(1521)
                .withMonitoringUser("dpa").build(), "Oracle what-if");
        // These rows match the ones monitoringRows writes, but use upper-case names and a quoted
        // predicate, and the plan table CONPT_ is filled without a column list.
        repository.update("INSERT INTO CON_FQ_OBJECT_" + id + " VALUES (1, 'T', 'SHOP', 'ORDERS', NULL)");
        repository.update("INSERT INTO CON_INDEX_ANALYSIS_" + id + " VALUES (11, 21, 1, 1, ?)", Timestamp.from(DAY.toInstant()));
        repository.update("INSERT INTO CON_PLAN_PREDICATES_" + id + " VALUES (21, 1, 'FILTER', '\"O\".\"AMOUNT\">100')");
        repository.update("INSERT INTO CONPT_" + id + " VALUES (21, 0, 100), (21, 1, 80)");
        repository.update("INSERT INTO CON_STATS_SUM_" + id + " VALUES (11, ?, 10, 500)", Timestamp.from(DAY.plusHours(1).toInstant()));
        recommendsOnce(id, Map.of(), "create index DPA_RECIDX_${ID} on \"SHOP\".\"ORDERS\" (AMOUNT)",
                "SHOP.ORDERS.IX_AMOUNT", List.of("AMOUNT"));
    }

    @Test
    void sqlServerWhatIf() {
        int id = registerWithoutServer(new SqlServerDatabasePropertiesBuilder().withHost("127.0.0.1").withPort(1433)
                .withMonitoringUser("dpa").build(), "SQL Server what-if");
        // There are no object or predicate rows here: the index comes from a stored plan
        // suggestion of kind 'MI' whose placeholder name becomes DPA_RECIDX_${ID}, and the plan
        // summary ties plan 21 to statement 11.
        repository.update("INSERT INTO CONSPA_" + id + " VALUES (21, ?, 'MI')",
                "CREATE NONCLUSTERED INDEX <Name of Missing Index, sysname, > ON [dbo].[orders] ([amount])");
        repository.update("INSERT INTO CON_PLAN_SUM_" + id + " VALUES (11, 21, ?)", Timestamp.from(DAY.plusHours(1).toInstant()));
        repository.update("INSERT INTO CON_STATS_SUM_" + id + " VALUES (11, ?, 10, 500)", Timestamp.from(DAY.plusHours(1).toInstant()));
        // The existing-index run is skipped for this type.
        recommendsOnce(id, Map.of(), "CREATE NONCLUSTERED INDEX DPA_RECIDX_${ID} ON [dbo].[orders] ([amount])", null, null);
    }
}
