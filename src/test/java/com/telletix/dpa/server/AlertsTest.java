/*
 * Boots the program against a temporary base directory with a two-second cache expiry, seeds
 * repository rows for three databases and four alerts, and checks what AlertStatusService and the
 * template factory return from them. The fixture is static and shared: start inserts it once and
 * every test reads the same rows. cleanUp runs both before seeding and after the last test,
 * deleting by the fixture's fixed ids. Each test runs as the user installed by signIn and removed
 * by signOut. The cache checks compare a read made within EXPIRY with one made after it, or after
 * a change event.
 */
package com.telletix.dpa.server;

import static com.telletix.dpa.alert.domain.AlertStatus.*;
import static org.junit.jupiter.api.Assertions.*;

import com.telletix.dpa.alert.definition.domain.*;
import com.telletix.dpa.alert.domain.*;
import com.telletix.dpa.alert.exceptions.AlertPermissionException;
import com.telletix.dpa.alert.groups.AlertGroupChangeEvent;
import com.telletix.dpa.alert.messaging.AlertAcknowledgeEvent;
import com.telletix.dpa.alert.status.*;
import com.telletix.dpa.alert.status.current.domain.AlertCurrentStatus;
import com.telletix.dpa.alert.status.detail.domain.*;
import com.telletix.dpa.alert.status.domain.*;
import com.telletix.dpa.alert.template.domain.AlertTemplate;
import com.telletix.dpa.alert.template.factory.AlertTemplateFactory;
import com.telletix.dpa.contacts.event.ContactChangeEvent;
import com.telletix.dpa.core.messaging.*;
import com.telletix.dpa.core.messaging.EventListener;
import com.telletix.dpa.database.unregistration.event.DatabaseUnregisteredEvent;
import com.zaltadex.iwc.user.IgniteUserDetails;

import java.nio.file.Path;
import java.sql.Timestamp;
import java.time.*;
import java.util.*;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;

/** Alert templates, definitions, statuses, histories and acknowledgements, on rows the alert engine would write. */
class AlertsTest {

    /**
     * Database and alert ids share the 9909xx range, so the single IDS list matches either kind of
     * key in cleanUp; the group and rule rows also use 990901.
     */
    static final int DB1 = 990901, DB2 = 990902, DB3 = 990903, A1 = 990901, A2 = 990902, A3 = 990903, A4 = 990904;
    static final String USER = "alerts-test-user", IDS = "(990901, 990902, 990903, 990904)";
    /**
     * Base time five hours back, cut to whole seconds so stored timestamps read back equal to
     * T.plusHours(n); at(0) to at(4) then span T to one hour before now, inside the one-day window
     * the history queries use.
     */
    static final LocalDateTime T = LocalDateTime.now().withNano(0).minusHours(5);
    /**
     * Passed to the program as dpa.cache.expirySeconds; the acknowledge test sleeps EXPIRY * 1000
     * + 500 = 2500 ms to outlast it.
     */
    static final int EXPIRY = 2;

    @TempDir
    static Path base;
    static DpaServer server;
    static ApplicationContext context;
    static JdbcTemplate repository;
    static AlertStatusService alerts;

    @BeforeAll
    static void start() throws Exception {
        server = DpaServerTest.start(base, "dpa.cache.expirySeconds", String.valueOf(EXPIRY));
        context = server.getApplicationContext();
        // A JdbcTemplate over the program's repository data source, so fixture rows and direct
        // checks go around the services under test.
        repository = new JdbcTemplate(context.getBean("repositoryDataSource", javax.sql.DataSource.class));
        alerts = context.getBean(AlertStatusService.class);
        // Clearing first removes rows an interrupted earlier run may have left, which would
        // otherwise clash with the inserts below.
        cleanUp();
        // Database 3 has status 'U' instead of 'A': alert 1's row for it still appears among the
        // definition's assignments but is expected to be missing from the current statuses.
        sql("INSERT INTO COND (ID, NAME, DBTYPE, STATUS) VALUES (990901, 'alerts-test db1', 'ORACLE', 'A'),"
                + " (990902, 'alerts-test db2', 'ORACLE', 'A'), (990903, 'alerts-test db3', 'ORACLE', 'U')");
        // Alert 1 carries the comment and STATUS_CHANGED policy the definition test checks; alert
        // 4 has no CON_ALERT_DB row and takes its databases from the rule assigned below.
        sql("INSERT INTO CON_ALERT VALUES (990901, 'alerts-test wait', 1, 'check it', 10, 1, 'STATUS_CHANGED', NULL),"
                + " (990902, 'alerts-test custom', 1, NULL, 5, 5, NULL, 7), (990903, 'alerts-test up', 1, NULL, 1, 2, NULL, NULL),"
                + " (990904, 'alerts-test ruled', 1, NULL, 10, 1, NULL, NULL)");
        sql("INSERT INTO CON_RULE_DEFINITION VALUES (990901, 'alerts-test rule', NULL, 'database ''Version'' >= ''8''')");
        // Entity type 'A' ties rule 990901 to alert 990904, which makes that definition
        // rule-based.
        sql("INSERT INTO CON_RULE_ASSIGNMENT VALUES ('A', 990904, 990901, ?)", USER);
        // Only alert 1's HIGH level carries 990901, matching AlertLevel(HIGH, 990901) in the
        // definition test; its MEDIUM level has none.
        sql("INSERT INTO CON_ALERT_LEVEL VALUES (990901, 'HIGH', 990901), (990901, 'MEDIUM', NULL), (990903, 'HIGH', NULL)");
        // Gives alert 2 the unit 'rows' reported by its return value.
        sql("INSERT INTO CON_ALERT_PRM VALUES (990902, 'UNITS', 'rows')");
        sql("INSERT INTO CON_ALERT_GROUP VALUES (990901, 'alerts-test group')");
        sql("INSERT INTO CON_ALERT_GROUP_ALERTS VALUES (990901, 990901)");
        sql("INSERT INTO CON_ALERT_GROUP_DBS VALUES (990901, 990901)");
        // Current status rows, each with two timestamps from at(); alert 1 on database 1 is HIGH
        // with value '14' and description 'slow', and alert 3 on database 2 is the HIGH row the
        // acknowledge test acts on.
        sql("INSERT INTO CON_ALERT_DB VALUES (990901, 990901, 'HIGH', ?, ?, NULL, '14', 'slow'),"
                + " (990901, 990902, 'NORMAL', ?, ?, NULL, '1', NULL), (990901, 990903, 'HIGH', ?, ?, NULL, '9', NULL),"
                + " (990902, 990901, 'MEDIUM', ?, ?, NULL, NULL, NULL), (990903, 990902, 'HIGH', ?, ?, NULL, 'false', NULL)",
                at(4), at(1), at(4), at(0), at(4), at(1), at(2), at(2), at(3), at(3));
        // Per-item current results of the multi-value alert 2 on database 1, read back as
        // CurrentMultiResult entries.
        sql("INSERT INTO CON_ALERT_DB_RESULTS VALUES (990902, 990901, 'orders', '120', 'MEDIUM', 'many'),"
                + " (990902, 990901, 'users', '3', 'NORMAL', NULL)");
        // alert 1 on db1: NORMAL, HIGH, (acknowledged) HIGH, HIGH; alert 2 on db1: two runs of two items each
        sql("INSERT INTO CON_ALERT_HISTORY VALUES (99090101, 990901, 990901, ?, 'NORMAL', '0.5', NULL, NULL),"
                + " (99090102, 990901, 990901, ?, 'HIGH', '12.5', 'slow', 'HIGH: a@x.org,b@x.org'),"
                + " (99090103, 990901, 990901, ?, 'HIGH', '13', NULL, NULL), (99090104, 990901, 990901, ?, 'HIGH', '14', NULL,"
                + " 'HIGH: c@x.org'), (99090201, 990902, 990901, ?, 'MEDIUM', NULL, NULL, NULL),"
                + " (99090202, 990902, 990901, ?, 'MEDIUM', NULL, NULL, NULL)", at(0), at(1), at(3), at(4), at(1), at(2));
        // Item results for alert 2's two history runs: 'orders' moves from 110 to 120, which the
        // multi-result history returns newest first as 120, 110.
        sql("INSERT INTO CON_ALERT_HISTORY_RESULTS VALUES (99090201, 'orders', 'MEDIUM', '110', NULL),"
                + " (99090201, 'users', 'NORMAL', '2', NULL), (99090202, 'orders', 'MEDIUM', '120', NULL),"
                + " (99090202, 'users', 'NORMAL', '3', NULL)");
        // This acknowledgement at hour 2 falls between the HIGH rows at hours 1 and 3, so the
        // history expects the hour-1 HIGH as its own event and hours 3 and 4 merged into one HIGH
        // event with count 2 that carries the note 'seen'.
        sql("INSERT INTO CON_ALERT_ACK VALUES (99090101, 990901, 990901, ?, 'someone', 'A', 'seen')", at(2));
    }

    @AfterAll
    static void stop() throws Exception {
        cleanUp();
        server.stop();
    }

    /**
     * History results are keyed only by history id, so they are removed first by the fixture's id
     * range; dependent tables are then cleared by alert id, before the alert, group, database and
     * rule rows, and last the audit rows the acknowledge test writes under USER.
     */
    static void cleanUp() {
        sql("DELETE FROM CON_ALERT_HISTORY_RESULTS WHERE HISTORYID BETWEEN 99090100 AND 99090299");
        for (String table : List.of("CON_ALERT_HISTORY", "CON_ALERT_LEVEL", "CON_ALERT_PRM", "CON_ALERT_ACK",
                "CON_ALERT_DB", "CON_ALERT_DB_RESULTS", "CON_ALERT_GROUP_ALERTS")) {
            // CON_ALERT_GROUP_ALERTS names its column ALERT_ID while the other tables use ALERTID,
            // hence the suffix check.
            sql("DELETE FROM " + table + (table.endsWith("ALERTS") ? " WHERE ALERT_ID IN " : " WHERE ALERTID IN ") + IDS);
        }
        sql("DELETE FROM CON_ALERT_GROUP_DBS WHERE DB_ID IN " + IDS);
        sql("DELETE FROM CON_RULE_ASSIGNMENT WHERE ENTITY_TYPE = 'A' AND ENTITY_ID IN " + IDS);
        for (String table : List.of("CON_ALERT", "CON_ALERT_GROUP", "COND", "CON_RULE_DEFINITION")) {
            sql("DELETE FROM " + table + " WHERE ID IN " + IDS);
        }
        sql("DELETE FROM CON_AUDIT WHERE USERNAME = ?", USER);
    }

    static void sql(String sql, Object... args) {
        repository.update(sql, args);
    }

    /**
     * Timestamp a number of hours after T; at(3), for example, is two hours before now.
     */
    static Timestamp at(int hours) {
        return Timestamp.valueOf(T.plusHours(hours));
    }

    /**
     * Maps a collection to a list in its iteration order, so projections of results can be
     * compared with List.of.
     */
    static <T, R> List<R> map(Collection<T> items, Function<T, R> f) {
        return items.stream().map(f).collect(Collectors.toList());
    }

    @Test
    void templatesAndDefinitions() {
        // toMap throws on a repeated key, so building the map also checks that template ids are
        // unique.
        Map<Integer, AlertTemplate> templates = context.getBean(AlertTemplateFactory.class).getAllTemplates().stream()
                .collect(Collectors.toMap(AlertTemplate::getId, t -> t));
        assertEquals(Set.of(1, 2, 3, 4, 5, 6), templates.keySet());
        assertEquals(AlertCategoryType.RESOURCE, templates.get(6).getCategory());
        assertEquals(AlertReturnType.ALARM_LEVEL, templates.get(6).getExecutable().getReturnValue().getReturnType());

        // Type, category and unit are not among the fixture's CON_ALERT values, so they come from
        // outside that row.
        AlertDefinition wait = alerts.getAlertDefinition(A1);
        AlertReturnValue value = wait.getExecutable().getReturnValue();
        assertEquals(List.of("alerts-test wait", "Average Wait Time", AlertCategoryType.WAIT, "check it", "seconds",
                AlertReturnCardinality.SINGLE, AlertNotificationPolicy.STATUS_CHANGED), List.of(wait.getName(), wait.getType(),
                wait.getCategory(), wait.getComment(), value.getUnit(), value.getCardinality(), wait.getNotificationPolicy()));
        assertEquals(Map.of(HIGH, new AlertLevel(HIGH, 990901), MEDIUM, new AlertLevel(MEDIUM, null)), wait.getLevels());
        // Assignments are expected in database id order 1, 2, 3, including database 3 despite its
        // 'U' status.
        List<AlertDatabaseInstance> databases = wait.getDatabaseAssignments();
        assertEquals(List.of(DB1, DB2, DB3), map(databases, AlertDatabaseInstance::getDbId));
        // Only database 1 is in group 990901 through CON_ALERT_GROUP_DBS, so database 2's list is
        // empty.
        assertEquals(List.of(new AlertGroup(990901, "alerts-test group")), databases.get(0).getAssignedAlertGroups());
        assertEquals(List.of(), databases.get(1).getAssignedAlertGroups());
        assertFalse(wait.isRuleBased());

        value = alerts.getAlertDefinition(A2).getExecutable().getReturnValue();
        assertEquals(List.of(AlertReturnCardinality.MULTI, "rows", "Name"),
                List.of(value.getCardinality(), value.getUnit(), value.getCategoryLabel()));
        // An id with no CON_ALERT row gives null rather than an exception.
        assertNull(alerts.getAlertDefinition(990999));

        AlertDefinition ruled = alerts.getAlertDefinition(A4); // no database of its own: its rule picks them
        assertTrue(ruled.isRuleBased());
        assertEquals(List.of(), ruled.getDatabaseAssignments());
        // The rename goes straight to the table; compare the definition-cache test, where the same
        // kind of update stays hidden until a change event is published.
        sql("UPDATE CON_ALERT SET ALERTNAME = 'alerts-test ruled again' WHERE ID = 990904");
        assertEquals("alerts-test ruled again", alerts.getAlertDefinition(A4).getName()); // rule-based: not cached
    }

    @Test
    void statusesDetailsHistoriesAndCounts() {
        // Keeps alert ids 990900 to 990909 (integer division by 10), dropping other alerts in the
        // shared repository; each entry joins alert id, database id and status, as in
        // "990901@990901HIGH". Alert 1 on database 3 is absent although its row is HIGH.
        assertEquals(Set.of(A1 + "@" + DB1 + HIGH, A1 + "@" + DB2 + NORMAL, A2 + "@" + DB1 + MEDIUM, A3 + "@" + DB2 + HIGH),
                alerts.getCurrentAlertStatuses().stream().filter(s -> s.getAlertId() / 10 == A1 / 10)
                        .map(s -> s.getAlertId() + "@" + s.getDatabaseInstance().getDbId() + s.getStatus())
                        .collect(Collectors.toSet()));
        // Alert 2 is also on database 1 but MEDIUM, so the HIGH filter leaves alert 1 alone.
        assertEquals(List.of(A1), map(alerts.getCurrentAlertStatuses(Set.of(DB1), Set.of(HIGH)), s -> s.getAlertId()));

        // A single-value alert reports its value directly and a null multi-value list.
        AlertStatusDetail single = alerts.getAlertStatusDetail(A1, DB1);
        assertEquals(Arrays.asList(HIGH, "14", "slow", "alerts-test db1", null), Arrays.asList(single.getStatus(),
                single.getValue(), single.getDescription(), single.getDbName(), single.getMultiValue()));
        AlertStatusDetail multi = alerts.getAlertStatusDetail(A2, DB1);
        assertNull(multi.getValue());
        assertEquals(Set.of(new CurrentMultiResult("orders", "120", "many", MEDIUM),
                new CurrentMultiResult("users", "3", null, NORMAL)), new HashSet<>(multi.getMultiValue()));

        // The total counts all four history rows, while status events merge consecutive equal
        // statuses and break where an acknowledgement falls between them.
        HistoryEvents history = alerts.getAlertEventHistory(A1, DB1, false);
        assertEquals(4, history.getAllEventsTotalCount());
        assertEquals(List.of("seen"), map(history.getAcknowledgeEvents(), e -> e.getDetail().getNote()));
        List<StatusEventDetail> events = map(history.getStatusEvents(), e -> e.getDetail());
        assertEquals(List.of(NORMAL, HIGH, HIGH), map(events, StatusEventDetail::getAlertStatus));
        assertEquals(List.of(1, 1, 2), map(events, StatusEventDetail::getCount));
        // The notified addresses are parsed from the history row's text into a map from status to
        // address set.
        assertEquals(Map.of(HIGH, Set.of("a@x.org", "b@x.org")), events.get(1).getEmails());
        assertNull(events.get(1).getAcknowledge());
        assertEquals("seen", events.get(2).getAcknowledge().getNote());
        // The merged event starts at its first row, hour 3, not at the acknowledgement at hour 2.
        assertEquals(T.plusHours(3), events.get(2).getFrom().toLocalDateTime());

        // A day back to a minute ahead covers T to T+4, since T is five hours ago.
        ZonedDateTime from = ZonedDateTime.now().minusDays(1), to = ZonedDateTime.now().plusMinutes(1);
        // Values come back newest first and as numbers: the stored '14' becomes 14.0.
        assertEquals(List.of(14.0, 13.0, 12.5, 0.5), map(alerts.getAlertSingleResultHistory(from, to, A1, DB1, false)
                .getResults(), r -> r.getValue().getValue()));
        assertEquals(List.of(120.0, 110.0), map(alerts.getAlertMultiResultHistory(from, to, A2, DB1, false).getResults(),
                r -> r.getValues().get("orders").getValue()));

        // Counts group alert ids by status for one database.
        assertEquals(Map.of(HIGH, Set.of(A1), MEDIUM, Set.of(A2)), alerts.getCountOfDatabaseAlertStatuses(DB1).getStatuses());
        // Removes the user set by signIn so the call runs unauthenticated.
        SecurityContextHolder.clearContext();
        assertThrows(AlertPermissionException.class, () -> alerts.getAlertStatusDetail(A1, DB1));
        // An anonymous token is refused as well, so being authenticated by any token is not
        // enough.
        SecurityContextHolder.getContext().setAuthentication(new AnonymousAuthenticationToken("anonymous",
                "anonymousUser", List.of(new SimpleGrantedAuthority("ROLE_ANONYMOUS"))));
        assertThrows(AlertPermissionException.class, () -> alerts.getAlertStatusDetail(A1, DB1));
    }

    @Test
    @SuppressWarnings("unchecked")
    void acknowledgeAndUnacknowledge() throws Exception {
        // Collects every event the acknowledgement publisher sends while this listener is
        // subscribed.
        List<AlertAcknowledgeEvent> published = new ArrayList<>();
        EventListener<AlertAcknowledgeEvent> listener = published::add;
        MessagePublisher<AlertAcknowledgeEvent> publisher = context.getBean("alertAcknowledgeEventPublisher", MessagePublisher.class);
        publisher.subscribe(listener);
        // Reads the acknowledgement linked from alert 3's status on database 2 through
        // CON_ALERT_DB.ACKID.
        String current = "SELECT A.ACK, A.USERNAME, A.NOTE FROM CON_ALERT_ACK A JOIN CON_ALERT_DB D ON D.ACKID = A.ID"
                + " WHERE D.ALERTID = 990903 AND D.DBID = 990902";
        String audit = "SELECT DESCRIPTION FROM CON_AUDIT WHERE USERNAME = ? AND ENTITY_ID = 990902 AND ACTIVITY_TYPE = ?";
        // Finds alert 3 on database 2 among current statuses; orElseThrow fails the test with
        // NoSuchElementException if the row is missing.
        Function<List<AlertCurrentStatus>, AcknowledgeDetail> a3OnDb2 = statuses -> statuses.stream()
                .filter(s -> s.getAlertId() == A3 && s.getDatabaseInstance().getDbId() == DB2).findAny().orElseThrow()
                .getAcknowledgeDetail();
        try {
            assertNull(a3OnDb2.apply(alerts.getCurrentAlertStatuses())); // both now cached
            // Before acknowledging, alert 3 counts as HIGH on database 2.
            assertEquals(Set.of(A3), alerts.getCountOfDatabaseAlertStatuses(DB2).getStatuses().get(HIGH));
            AcknowledgeDetail detail = alerts.acknowledge(A3, DB2, AcknowledgeType.ACKNOWLEDGE, "on it", USER);
            // Values are compared in the SELECT list's order, which the map returned by
            // queryForMap keeps.
            assertEquals(List.of("A", USER, "on it"), new ArrayList<>(repository.queryForMap(current).values()));
            // The audit description joins the alert id and the note.
            assertEquals(List.of("Alert ID: 990903; Note: on it"),
                    repository.queryForList(audit, String.class, USER, "ALERT_ACKNOWLEDGED"));
            assertEquals(List.of(new AlertAcknowledgeEvent(A3, DB2, HIGH, detail)), published);
            // Waits past the two-second expiry so the next reads reload rather than return what
            // the two reads above cached.
            Thread.sleep(EXPIRY * 1000 + 500);
            assertEquals("on it", a3OnDb2.apply(alerts.getCurrentAlertStatuses()).getNote());
            // Once acknowledged, alert 3 no longer counts; as the only HIGH alert on database 2,
            // the HIGH key disappears entirely.
            assertNull(alerts.getCountOfDatabaseAlertStatuses(DB2).getStatuses().get(HIGH));

            // A second acknowledgement is refused, and the exception names the user who already
            // holds it.
            assertEquals(USER, assertThrows(AlertAlreadyAcknowledgedException.class,
                    () -> alerts.acknowledge(A3, DB2, AcknowledgeType.ACKNOWLEDGE, null, USER)).getUser());
            // Alert 1 is NORMAL on database 2, and acknowledging it is expected to fail with
            // IllegalStateException.
            assertThrows(IllegalStateException.class, () -> alerts.acknowledge(A1, DB2, AcknowledgeType.ACKNOWLEDGE, null, USER));

            // Unacknowledging leaves a linked row but sets its ACK flag to 'U' and writes its own
            // audit entry.
            alerts.acknowledge(A3, DB2, AcknowledgeType.UNACKNOWLEDGED, null, USER);
            assertEquals("U", repository.queryForMap(current).get("ACK"));
            assertEquals(1, repository.queryForList(audit, String.class, USER, "ALERT_UNACKNOWLEDGED").size());
            // Exactly two events in order, so the two refused attempts published nothing.
            assertEquals(List.of(AcknowledgeType.ACKNOWLEDGE, AcknowledgeType.UNACKNOWLEDGED),
                    map(published, e -> e.getAcknowledgeDetail().getAcknowledge()));
        } finally {
            // Unsubscribing in finally stops the local list from collecting events after this
            // test, whether it passed or not.
            publisher.unsubscribe(listener);
        }
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void changeEventsClearTheDefinitionCache() {
        // One event per publisher bean name; each is expected to evict the cached definitions.
        Map<String, Event> events = Map.of("contactChangeEventPublisher", new ContactChangeEvent(),
                "alertGroupChangeEventPublisher", new AlertGroupChangeEvent(),
                "databaseUnregisteredEventPublisher", new DatabaseUnregisteredEvent());
        // Starting from an empty cache gives the first read below a full EXPIRY of lifetime, so
        // the second read in the same iteration is served from cache.
        context.getBean(org.springframework.cache.CacheManager.class).getCache("alertDefinition").clear(); // not near its expiry
        for (Map.Entry<String, Event> event : events.entrySet()) {
            // Caches alert 3's definition; from the second iteration on, this is the name set by
            // the previous one.
            String before = alerts.getAlertDefinition(A3).getName();
            sql("UPDATE CON_ALERT SET ALERTNAME = ? WHERE ID = 990903", "alerts-test " + event.getKey());
            // Still the cached name: the direct update alone does not reach the service.
            assertEquals(before, alerts.getAlertDefinition(A3).getName());
            // Publishing the event evicts the cache, so the reread sees the updated name.
            context.getBean(event.getKey(), MessagePublisher.class).publish(event.getValue());
            assertEquals("alerts-test " + event.getKey(), alerts.getAlertDefinition(A3).getName());
        }
    }

    /** The signed-in user (a test input). */
    static class SignedInUser extends User implements IgniteUserDetails {
        /**
         * A principal named USER with ROLE_USER and an empty password, used as the principal of
         * the token signIn installs.
         */
        SignedInUser() {
            super(USER, "", List.of(new SimpleGrantedAuthority("ROLE_USER")));
        }

        public boolean isLdapUser() {
            return false;
        }
    }

    /**
     * Each test starts authenticated as USER; the status test clears this itself to check
     * refusals.
     */
    @BeforeEach
    void signIn() {
        SignedInUser user = new SignedInUser();
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities()));
    }

    @AfterEach
    void signOut() {
        SecurityContextHolder.clearContext();
    }
}
