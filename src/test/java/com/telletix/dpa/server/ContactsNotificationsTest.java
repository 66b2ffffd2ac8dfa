/*
 * Boots the program with its mail port pointed at an in-process GreenMail server and checks
 * contacts, contact groups, contact tests and notifications through the program's own service
 * beans. Results are read back where they land: repository rows through JdbcTemplate, messages in
 * GreenMail, traps on a local SNMP4J receiver and requests recorded by WebhookStandIn. Test data
 * is marked by the 'ctest-' name prefix and the fixed ids ALERT and CONFIG, which cleanUp deletes
 * before setup and after the last test. The key-generator test does not involve contacts and uses
 * its own scratch table.
 */
package com.telletix.dpa.server;

import static com.telletix.dpa.contact.management.domain.ContactStatus.*;
import static com.telletix.dpa.contact.management.webhook.domain.WebhookServiceName.*;
import static com.telletix.dpa.notification.service.model.NotificationSendResultType.OK;
import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetup;
import com.telletix.dpa.alert.domain.*;
import com.telletix.dpa.alert.messaging.AlertAcknowledgeEvent;
import com.telletix.dpa.alert.notification.model.*;
import com.telletix.dpa.alert.notification.model.result.*;
import com.telletix.dpa.alert.notification.service.AlertNotificationService;
import com.telletix.dpa.alert.status.AlertStatusService;
import com.telletix.dpa.contact.management.*;
import com.telletix.dpa.contact.management.cns.domain.CNSContact;
import com.telletix.dpa.contact.management.domain.*;
import com.telletix.dpa.contact.management.email.domain.EmailContact;
import com.telletix.dpa.contact.management.group.ContactGroupService;
import com.telletix.dpa.contact.management.snmp.domain.SnmpContact;
import com.telletix.dpa.contact.management.webhook.domain.*;
import com.telletix.dpa.core.messaging.EventListener;
import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.link.DpaLink;
import com.telletix.dpa.notification.email.DefaultEmailMessage;
import com.telletix.dpa.notification.service.NotificationService;
import com.telletix.dpa.notification.service.model.NotificationSendResult;
import com.telletix.dpa.rest.HttpStatus;
import com.telletix.dpa.stubs.webhook.WebhookStandIn;
import com.zaltadex.ignite.common.exceptions.DpaException;
import com.zaltadex.iwc.user.IgniteUserDetails;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Collectors;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;
import org.snmp4j.*;
import org.snmp4j.smi.*;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;

/** Contacts, contact tests and notifications through the running program; mail to GreenMail, webhooks to the stand-in. */
@SuppressWarnings({"unchecked", "rawtypes"})
class ContactsNotificationsTest {

    // The free port must be known before the GreenMail extension below is built from it, so it is
    // taken in a static initializer; ALERT serves as both alert id and database id.
    static final int SMTP_PORT = freePort(), ALERT = 990951, CONFIG = 990001;
    static final String OUTSIDE = "https://hooks.slack.com/services/T1/B2/c";
    @RegisterExtension
    static GreenMailExtension mail = new GreenMailExtension(new ServerSetup(SMTP_PORT, "127.0.0.1", "smtp"));
    @TempDir
    static Path base;
    static DpaServer server;
    static JdbcTemplate repository;
    static ContactManagementService contacts;
    static WebhookStandIn webhooks;

    @BeforeAll
    static void start() throws Exception {
        // Points the program's mail sender at the GreenMail port.
        server = DpaServerTest.start(base, "dpa.mail.port", String.valueOf(SMTP_PORT));
        repository = new JdbcTemplate(bean("repositoryDataSource"));
        contacts = bean("contactManagementService");
        // Records the requests sent to webhook addresses it creates; closed in stop.
        webhooks = new WebhookStandIn();
        cleanUp();
        // A CNS configuration row that the CNS contact refers to by CONFIG.
        sql("INSERT INTO CNS_CONFIG VALUES (?, 'slack', 'ctest', 'i')", CONFIG);
    }

    @AfterAll
    static void stop() throws Exception {
        cleanUp();
        webhooks.close();
        server.stop();
    }

    static void cleanUp() {
        // Contacts are removed through the service by name prefix, then the acknowledge test's
        // alert, database and configuration rows by fixed id, and the audit rows written for
        // 'ctest-' contacts or by ctest-user.
        contacts.deleteContacts(repository.queryForList("SELECT ID FROM CON_CONTACT WHERE CONTACTNAME LIKE 'ctest-%'",
                Integer.class));
        for (String table : List.of("CON_ALERT_ACK", "CON_ALERT_HISTORY", "CON_ALERT_DB", "CON_ALERT_LEVEL")) {
            sql("DELETE FROM " + table + " WHERE ALERTID = ?", ALERT);
        }
        sql("DELETE FROM CON_ALERT WHERE ID = ?", ALERT);
        sql("DELETE FROM COND WHERE ID = ?", ALERT);
        sql("DELETE FROM CNS_CONFIG WHERE CONFIG_ID = ?", CONFIG);
        sql("DELETE FROM CON_AUDIT WHERE NEW_VALUE LIKE 'Name:ctest-%' OR USERNAME = 'ctest-user'");
    }

    static void sql(String sql, Object... args) {
        repository.update(sql, args);
    }

    static int freePort() {
        // Binding port 0 lets the system choose a free port, which is released again when the
        // socket closes.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static <T> T bean(String name) {
        return (T) server.getApplicationContext().getBean(name);
    }

    // Runs the action, requires a DpaException, and returns its HTTP status for comparison.
    static HttpStatus failure(Executable action) {
        return assertThrows(DpaException.class, action).getHttpStatus();
    }

    // New email contacts pass a null id; edits pass the existing one.
    static EmailContact email(Integer id, String name, String address) {
        return new EmailContact(id, name, ACTIVE, null, address);
    }

    static WebhookContact hook(String name, WebhookServiceName service, String address) {
        return new WebhookContact(null, name, ACTIVE, null, service, address);
    }

    /** Creates the contact through the service of its type, in the group. */
    static int create(Contact contact, int groupId) {
        contact.addToGroup(new ContactGroup(groupId, "ctest-group", null));
        // Returns the new contact's id from the service that matches its type.
        return service(contact).createContact(contact);
    }

    static ContactService service(Contact contact) {
        // Bean name from the lower-cased contact type plus "ContactService", so a type EMAIL gives
        // emailContactService; CNS contacts are matched by class instead.
        return bean(contact instanceof CNSContact ? "cnsContactService" : contact.getType().name().toLowerCase() + "ContactService");
    }

    @Test
    void theFirstKeysOfATableMadeAtOnceAreDistinctAndFollowItsLargestId() throws Exception {
        // A scratch table whose largest ID is 41, so generated keys are expected to start at 42.
        sql("CREATE TABLE IF NOT EXISTS CTEST_KEYS (ID INT)");
        sql("INSERT INTO CTEST_KEYS VALUES (41)");
        // With no stored counter for this key, the generator must seed from the table itself.
        sql("DELETE FROM CON_KEYS WHERE KEY_NAME = 'CTEST_KEYS.ID'");
        com.zaltadex.iwc.core.dao.KeyGeneratorDao keys = bean("keyGeneratorDao");
        // Twelve threads wait at the barrier and call generateKey together, so the calls overlap.
        ExecutorService callers = Executors.newFixedThreadPool(12);
        CyclicBarrier together = new CyclicBarrier(12);
        try {
            List<Future<Long>> made = new ArrayList<>();
            for (int i = 0; i < 12; i++) {
                made.add(callers.submit(() -> {
                    together.await();
                    return keys.generateKey("CTEST_KEYS", "ID");
                }));
            }
            // The set collapses duplicates, so any repeated key leaves fewer than twelve entries
            // and fails the comparison with 42 to 53.
            Set<Long> ids = new TreeSet<>();
            for (Future<Long> key : made) {
                ids.add(key.get());
            }
            assertEquals(new TreeSet<>(List.of(42L, 43L, 44L, 45L, 46L, 47L, 48L, 49L, 50L, 51L, 52L, 53L)), ids);
        } finally {
            // Dropping the scratch table and its counter lets a later run start again from 41.
            callers.shutdown();
            sql("DROP TABLE CTEST_KEYS");
            sql("DELETE FROM CON_KEYS WHERE KEY_NAME = 'CTEST_KEYS.ID'");
        }
    }

    @Test
    void contactsAndGroupsAreCreatedEditedListedAndDeleted() {
        ContactGroupService groups = bean("contactGroupService");
        // Created with no members; the four contacts below join it as they are created.
        int group = groups.createContactGroup(new ContactGroup(null, "ctest-group", "on call"), List.of());
        // One contact of each kind (email, SNMP, webhook, CNS); list order is reused to pick
        // contacts by index.
        List<Integer> ids = new ArrayList<>(List.of(create(email(null, "ctest-mail", "a@example.com"), group),
                create(new SnmpContact(null, "ctest-snmp", ACTIVE, null, "127.0.0.1", 162, "public", "call"), group),
                create(hook("ctest-hook", SLACK, webhooks.createSlackWebhook()), group),
                create(new CNSContact(null, "ctest-cns", ACTIVE, null, CONFIG, null, "slack", "#dba"), group)));
        // containsAll, because the repository may hold other contacts; the group query must return
        // exactly these four.
        assertTrue(contacts.getContacts().stream().map(Contact::getId).collect(Collectors.toSet()).containsAll(ids));
        assertEquals(Set.copyOf(ids), contacts.getContacts(group).stream().map(Contact::getId).collect(Collectors.toSet()));
        assertTrue(groups.getContactGroups().stream().anyMatch(g -> g.getId() == group && g.getName().equals("ctest-group")));

        // Edits carry the whole contact and its group again; the email address and the CNS channel
        // change.
        Contact mailEdit = email(ids.get(0), "ctest-mail", "b@example.com");
        Contact cnsEdit = new CNSContact(ids.get(3), "ctest-cns", ACTIVE, null, CONFIG, "i", "slack", "#ops");
        for (Contact edit : List.of(mailEdit, cnsEdit)) {
            edit.addToGroup(new ContactGroup(group, "ctest-group", null));
            service(edit).editContact(edit);
        }
        assertEquals("b@example.com", ((EmailContact) contacts.getContacts(ids.get(0)).get(0)).getEmail());
        assertEquals("#ops", ((CNSContact) contacts.getContacts(ids.get(3)).get(0)).getChannelName());
        // A group given without an id is rejected, and the membership check after it shows the
        // contact stayed in the group.
        Contact noGroupId = email(ids.get(0), "ctest-mail", "c@example.com");
        noGroupId.addToGroup(new ContactGroup(null, "ctest-group", null));
        assertEquals(HttpStatus.BAD_REQUEST, failure(() -> service(noGroupId).editContact(noGroupId)));
        assertEquals(Set.copyOf(ids), contacts.getContacts(group).stream().map(Contact::getId).collect(Collectors.toSet()));

        // The name is already used by the SNMP contact, so a new email contact with it conflicts
        // even across types.
        assertEquals(HttpStatus.CONFLICT, failure(() -> create(email(null, "ctest-snmp", "c@example.com"), group)));
        assertEquals(HttpStatus.BAD_REQUEST, failure(() -> create(email(null, "ctest-bad", "not-an-address"), group)));
        assertEquals(HttpStatus.BAD_REQUEST, failure(() -> create(hook("ctest-bad", SLACK, OUTSIDE), group)));

        // setStatus reports true for a non-empty list and false for an empty one.
        assertTrue(contacts.setStatus(ids, INACTIVE));
        assertTrue(contacts.getContacts(group).stream().allMatch(c -> c.getStatus() == INACTIVE));
        assertFalse(contacts.setStatus(List.of(), ACTIVE));

        // Deleting removes the contacts both from the full list and from the group.
        contacts.deleteContacts(ids);
        assertTrue(contacts.getContacts().stream().noneMatch(c -> ids.contains(c.getId())));
        assertTrue(contacts.getContacts(group).isEmpty());
    }

    @Test
    void testingAContactReachesItsMailboxTrapReceiverAndWebhooks() throws Exception {
        NotificationService emails = bean("emailNotificationService");
        EmailContact ann = email(null, "ctest-ann", "ann@example.com");
        // testService sends a test message at once; its subject includes the contact name.
        assertEquals(OK, emails.testService(ann).getSendResultType());
        assertTrue(mail.getReceivedMessagesForDomain("ann@example.com")[0].getSubject().contains("ctest-ann"));
        // Emptying the mailboxes makes the counts below refer to this send only.
        mail.purgeEmailFromAllMailboxes();
        // One message sent to two contacts delivers one copy to each address.
        emails.sendNotifications(DefaultEmailMessage.build("c").withSubject("s").build(),
                List.of(ann, email(null, "ctest-bob", "bob@example.com")));
        assertEquals(1, mail.getReceivedMessagesForDomain("ann@example.com").length);
        assertEquals(1, mail.getReceivedMessagesForDomain("bob@example.com").length);
        emails.sendNotifications(DefaultEmailMessage.build("h").withSubject("h").withHtml("<p>h</p>").build(), List.of(ann));
        // No purge happened since, so the HTML message is the second one for this address; with
        // HTML content its type begins text/html.
        assertTrue(mail.getReceivedMessagesForDomain("ann@example.com")[1].getContentType().startsWith("text/html"));

        BlockingQueue<PDU> traps = new LinkedBlockingQueue<>();
        // Port 0 lets the receiver take a free UDP port on loopback, which the SNMP contact then
        // targets.
        DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0"));
        try (Snmp receiver = new Snmp(transport)) {
            // Queues each received PDU for the test thread.
            receiver.addCommandResponder(new CommandResponder() {
                public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
                    traps.add(event.getPDU());
                }
            });
            receiver.listen();
            assertEquals(OK, ((NotificationService) bean("snmpNotificationService")).testService(new SnmpContact(null,
                    "ctest-trap", ACTIVE, null, "127.0.0.1", transport.getListenAddress().getPort(), "public", null))
                    .getSendResultType());
            // Waits up to ten seconds; a missing trap gives null and the next line fails.
            PDU trap = traps.poll(10, TimeUnit.SECONDS);
            // Checks the value the received trap carries under the given OID.
            assertEquals(new OID("1.3.6.1.4.1.22980.2.2"), trap.getVariable(new OID("1.3.6.1.6.3.1.1.4.1.0")));
        }

        NotificationService webhook = bean("webhookNotificationService");
        String teams = webhooks.createTeamsWebhook(), slack = webhooks.createSlackWebhook();
        assertEquals(OK, webhook.testService(hook("ctest-teams", TEAMS, teams)).getSendResultType());
        assertEquals(OK, webhook.testService(hook("ctest-slack", SLACK, slack)).getSendResultType());
        // Each service gets its own payload shape: a MessageCard for the Teams address, a text
        // field for the Slack one.
        assertEquals("MessageCard", webhooks.getReceived(teams).get(0).getPayload().get("@type"));
        assertTrue(((String) webhooks.getReceived(slack).get(0).getPayload().get("text")).contains("Test Webhook"));
        assertEquals(HttpStatus.BAD_REQUEST, failure(() -> webhook.testService(hook("ctest-out", SLACK, OUTSIDE))));
    }

    @Test
    void alertNotificationsReachTeamsAndSlack() throws Exception {
        // A HIGH numeric result of 97.5, used both as the alert's value and as its only result.
        AlertValueContext result = new NumericAlertValueContext("orders", 97.5, AlertStatus.HIGH, "above 90");
        AlertContext alert = new AlertContext(new AlertDefinitionContext(7, "ctest CPU", "CPU use", "Call the DBA"),
                new AlertExecutionDetailsContext(ZonedDateTime.now()),
                new AlertResultContext(result, AlertReturnCardinality.SINGLE, "CPU", "%", List.of(result)));
        Map<DpaLink, AlertLinkValueContext> links = new EnumMap<>(DpaLink.class);
        // Every DpaLink gets a placeholder address, so no link the message can ask for is missing
        // from the map.
        Arrays.stream(DpaLink.values()).forEach(link -> links.put(link, new AlertLinkValueContext("https://dpa.local/" + link)));
        AlertNotificationContext notification = new AlertNotificationContext(alert, new DatabaseInstanceContext(3, "orders-db",
                "10.0.0.5", "db1", "MariaDB 10.11", DatabaseType.MARIADB), links,
                List.of(new CustomPropertyContext("Team", List.of(new CustomPropertyValueContext("Sales")))));
        String teams = webhooks.createTeamsWebhook(), slack = webhooks.createSlackWebhook();

        // sendNotifications returns one Future per contact; each must finish with OK within ten
        // seconds.
        for (Object sent : ((AlertNotificationService) bean("webhookAlertNotificationService")).sendNotifications(
                notification, List.of(hook("ctest-teams", TEAMS, teams), hook("ctest-slack", SLACK, slack)))) {
            assertEquals(OK, ((Future<NotificationSendResult>) sent).get(10, TimeUnit.SECONDS).getSendResultType());
        }
        // The title joins alert name, status, database type label and database name, and is the
        // same in both payloads.
        String title = "DPA Alert (ctest CPU) HIGH for MariaDB Server orders-db";
        assertEquals(title, webhooks.getReceived(teams).get(0).getPayload().get("title"));
        assertTrue(webhooks.getReceived(teams).get(0).getBody().contains("Call the DBA"));
        List<Map> blocks = (List<Map>) webhooks.getReceived(slack).get(0).getPayload().get("blocks");
        assertEquals(title, ((Map) blocks.get(0).get("text")).get("text"));
        // The value is rendered with its unit as "97.5 %".
        assertTrue(webhooks.getReceived(slack).get(0).getBody().contains("97.5 %"));
    }

    /** The signed-in user (a test input). */
    static class SignedIn extends User implements IgniteUserDetails {
        /**
         * A principal named ctest-user with no authorities.
         */
        SignedIn() {
            super("ctest-user", "", List.of());
        }

        public boolean isLdapUser() {
            return false;
        }
    }

    @Test
    void acknowledgingAnAlertEmailsTheActiveEmailContactsOfItsLevel() throws Exception {
        // An on-call group with an active email contact, an inactive email contact and a webhook
        // contact; only the first should get the acknowledgement mail.
        int group = ((ContactGroupService) bean("contactGroupService")).createContactGroup(
                new ContactGroup(null, "ctest-oncall", null), List.of());
        create(email(null, "ctest-dba", "dba@example.com"), group);
        contacts.setStatus(List.of(create(email(null, "ctest-off", "off@example.com"), group)), INACTIVE);
        create(hook("ctest-ackhook", SLACK, webhooks.createSlackWebhook()), group);
        // ALERT serves as both database id and alert id; its HIGH level points to the group,
        // MEDIUM to none, and its current status is HIGH.
        sql("INSERT INTO COND (ID, NAME, DBTYPE, STATUS) VALUES (?, 'ctest db', 'MYSQL', 'A')", ALERT);
        sql("INSERT INTO CON_ALERT VALUES (?, 'ctest ack', 1, NULL, 10, 1, NULL, NULL)", ALERT);
        sql("INSERT INTO CON_ALERT_LEVEL VALUES (?, 'HIGH', ?), (?, 'MEDIUM', NULL)", ALERT, group, ALERT);
        sql("INSERT INTO CON_ALERT_DB VALUES (?, ?, 'HIGH', NOW(), NOW(), NULL, '14', 'slow')", ALERT, ALERT);
        SignedIn user = new SignedIn();
        // acknowledge runs under an authenticated user; the context is cleared in finally so later
        // tests start signed out.
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(user, null, List.of()));
        try {
            ((AlertStatusService) bean("alertStatusService")).acknowledge(ALERT, ALERT, AcknowledgeType.ACKNOWLEDGE, "on it",
                    "ctest-user");
        } finally {
            SecurityContextHolder.clearContext();
        }
        // Exactly one message overall: the inactive email contact and the webhook get no mail.
        assertEquals(1, mail.getReceivedMessages().length);
        MimeMessage sent = mail.getReceivedMessagesForDomain("dba@example.com")[0];
        assertEquals("DPA Alert Acknowledged: ctest ack (ctest db) - HIGH", sent.getSubject());
        // The body names the acknowledging user.
        assertTrue(((String) sent.getContent()).contains("Performed by: ctest-user"));

        // a status without contacts: nothing sent
        EventListener<AlertAcknowledgeEvent> listener = bean("acknowledgeAlertEmailNotificationService");
        // The alert has levels only for HIGH and MEDIUM, so a LOW event finds no contacts; the
        // listener is called directly and must return without error.
        assertDoesNotThrow(() -> listener.onEvent(new AlertAcknowledgeEvent(ALERT, ALERT, AlertStatus.LOW,
                new AcknowledgeDetail(ZonedDateTime.now(), "ctest-user", AcknowledgeType.ACKNOWLEDGE, null))));
        // Still the one message from the acknowledgement above.
        assertEquals(1, mail.getReceivedMessages().length);
    }
}
