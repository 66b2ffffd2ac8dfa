/*
 * Starts the program with its token validation port pointed at a local OTLP collector object, then
 * drives Platform Connect services from the Spring context: onboarding state and settings, account
 * creation and ingestion-token checks, CNS notifications taken up by a plugin object reading the
 * repository, and UAMS agent install, token update, uninstall, status and deletion. start records
 * the CONPRM rows it may change, the highest WORK id and two inserted CNS_CONFIG rows, and stop
 * restores or removes them before closing plugin, server and the local servers. Tests share the
 * static services and the plugin's outcome and duration, so a test that changes them sets them
 * back.
 */
package com.telletix.dpa.server;

import static com.telletix.dpa.notification.service.model.NotificationSendResultType.ERROR;
import static com.telletix.dpa.notification.service.model.NotificationSendResultType.OK;
import static com.telletix.dpa.plugin.platformconnect.domain.UAMSClientPluginStatus.*;
import static com.telletix.dpa.plugin.platformconnect.uams.UAMSClientActionStatus.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.telletix.dpa.contact.management.cns.domain.CNSContact;
import com.telletix.dpa.contact.management.domain.ContactStatus;
import com.telletix.dpa.notification.platformconnect.service.model.CNSNotificationMessage;
import com.telletix.dpa.notification.service.NotificationService;
import com.telletix.dpa.notification.service.model.NotificationSendResult;
import com.telletix.dpa.plugin.platformconnect.PlatformConnectOnboardServiceImpl;
import com.telletix.dpa.plugin.platformconnect.cns.CNSDataExchangeService;
import com.telletix.dpa.plugin.platformconnect.domain.*;
import com.telletix.dpa.plugin.platformconnect.exceptions.SWOAccountCreationException;
import com.telletix.dpa.plugin.platformconnect.uams.UAMSService;
import com.telletix.dpa.stubs.platformconnect.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.FileSystemUtils;

/** Platform Connect through the running program, with stand-ins for the platform, the UAMS agent and its plugin. */
class PlatformConnectTest {

    /**
     * Fixed path the installer script writes into; the install test runs only when /opt is
     * writable and this path does not exist yet.
     */
    static final Path AGENT_HOME = Path.of("/opt/telletix/uamsclient");

    @TempDir
    static Path base;
    static DpaServer server;
    static JdbcTemplate repository;
    /**
     * Concurrent set passed to both the collector and the cloud-connect object so both work on the
     * same tokens.
     */
    static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /**
     * CONPRM rows captured before any change, including the base URL override just below, so stop
     * can write every value back.
     */
    static List<Map<String, Object>> saved;
    static OtlpCollectorStandIn collector;
    static CloudConnectStandIn cloudConnect;
    static PlatformConnectPluginStandIn plugin;
    static PlatformConnectOnboardServiceImpl onboard;
    static CNSDataExchangeService exchange;
    static NotificationService<CNSContact, CNSNotificationMessage> cns;
    static UAMSService uams;
    /**
     * Highest WORK id before the tests; stop deletes every row above it.
     */
    static int lastWorkId;

    @BeforeAll
    @SuppressWarnings("unchecked")
    static void start() throws Exception {
        collector = new OtlpCollectorStandIn(tokens);
        cloudConnect = new CloudConnectStandIn(Map.of("na-01", "localhost"), tokens);
        // The extra pair is a property name and value; it makes token validation use the
        // collector's port.
        server = DpaServerTest.start(base, "dpa.platformconnect.tokenValidationPort", "" + collector.getPort());
        ApplicationContext context = server.getApplicationContext();
        DataSource dataSource = context.getBean("repositoryDataSource", DataSource.class);
        repository = new JdbcTemplate(dataSource);
        // Read before conprm below changes SWO_CLOUD_CONNECT_PROD_BASE_URL, so the saved value is
        // the one to restore.
        saved = repository.queryForList("select P, V from CONPRM where P like 'SWO%' or P = 'ON_BOARDING_STATUS'");
        conprm("SWO_CLOUD_CONNECT_PROD_BASE_URL", cloudConnect.getBaseUrl());
        lastWorkId = repository.queryForObject("select coalesce(max(Id), 0) from WORK", Integer.class);
        // Removes rows with these ids first so the insert does not fail on rows already there.
        repository.update("delete from CNS_CONFIG where CONFIG_ID in (990001, 990002)");
        repository.update("insert into CNS_CONFIG (CONFIG_ID, TYPE, NAME, ICON) values "
                + "(990001, 'pagerduty', 'dpa-test on-call', 'icon-a'), (990002, 'servicenow', 'dpa-test desk', 'icon-b')");
        plugin = new PlatformConnectPluginStandIn(dataSource);
        onboard = context.getBean(PlatformConnectOnboardServiceImpl.class);
        exchange = context.getBean(CNSDataExchangeService.class);
        cns = context.getBean("cnsNotificationService", NotificationService.class);
        uams = context.getBean(UAMSService.class);
    }

    @AfterAll
    static void stop() throws Exception {
        // Writes back each saved value by key; this only updates existing rows and does not remove
        // rows.
        saved.forEach(row -> conprm((String) row.get("P"), (String) row.get("V")));
        repository.update("delete from WORK where Id > ?", lastWorkId);
        repository.update("delete from CNS_CONFIG where CONFIG_ID in (990001, 990002)");
        plugin.close();
        server.stop();
        cloudConnect.close();
        collector.close();
    }

    /**
     * Only updates an existing row, so a key missing from CONPRM is left unset without error.
     */
    static void conprm(String key, String value) {
        repository.update("update CONPRM set V = ? where P = ?", value, key);
    }

    /**
     * id null is used for a test send; configId picks the CNS_CONFIG row the contact goes through.
     */
    static CNSContact contact(Integer id, int configId) {
        return new CNSContact(id, "dpa-test cns " + id, ContactStatus.ACTIVE, null, configId, null, "PagerDuty", "ch");
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks the condition every 100 ms for up to 20 s (20_000_000_000 ns by nanoTime) and
        // fails with timed out once that passes.
        for (long end = System.nanoTime() + 20_000_000_000L; !condition.getAsBoolean(); Thread.sleep(100)) {
            assertTrue(System.nanoTime() < end, "timed out");
        }
    }

    @Test
    void onboardingStateSettingsFeaturesAndCountries() {
        onboard.updatePCOnboardInfo(new PlatformConnectOnboardCreate("na-01", "token-onboard"));
        onboard.updateFinalOnBoardStatus(true);
        assertTrue(onboard.isPCOnboard());
        assertEquals("na-01", onboard.getCloudProviderId());
        assertEquals("token-onboard", onboard.getIngestionToken());

        assertEquals(cloudConnect.getBaseUrl(), onboard.getCloudConnectBaseUrl());
        // Both URLs are expected to be derived from the cloud provider id na-01.
        assertEquals("na-01.cloud.telletix.com", onboard.getSWOBaseUrl());
        assertEquals("https://my.na-01.cloud.telletix.com", onboard.getSWOGlobalAccessClusterUrl());
        conprm("SWO_UAMS_DEV_WINDOWS_BINARY_URL", "https://downloads.invalid/dev/uamsclient.msi");
        // DEV changes the base URL and takes the binary URL from the DEV CONPRM key set just
        // above; finally restores PROD, whose keys the install test relies on.
        onboard.setPlatformConnectEnv("DEV");
        try {
            assertEquals("na-01.dev-ssp.telletix.com", onboard.getSWOBaseUrl());
            assertEquals("https://downloads.invalid/dev/uamsclient.msi", onboard.getUAMSBinaryUrlForOS(true));
        } finally {
            onboard.setPlatformConnectEnv("PROD");
        }

        // Reset clears the onboarding flag, token and provider id set at the start of this test.
        onboard.resetPCOnboardInfo();
        assertFalse(onboard.isPCOnboard());
        assertNull(onboard.getIngestionToken());
        assertNull(onboard.getCloudProviderId());

        PcFeature feature = onboard.getPcFeatures().stream()
                .filter(f -> f.getName().equals("TelleTix Notification Services")).findFirst().orElseThrow();
        // Sets the opposite of the current state, then the original one, so the feature ends as
        // found; each step checks that CNS enablement follows the feature.
        for (boolean enabled : new boolean[] {!feature.isEnabled(), feature.isEnabled()}) {
            feature.setEnabled(enabled);
            assertSame(feature, onboard.updatePcFeature(feature));
            assertEquals(enabled, exchange.isCNSEnabled());
        }

        List<CountryResult.Country> countries = onboard.getAllCountries().getCountries();
        assertTrue(countries.size() > 200);
        assertTrue(countries.stream().anyMatch(c -> c.getCode().equals("DE") && c.getName().equals("Germany")));
    }

    @Test
    void cnsTestAndAlertEndOkOnceThePluginCompletesTheirWorkAndErrorWhenItFailsIt() throws Exception {
        // The row 990001 inserted in start must appear as a channel with its name and a service
        // type.
        assertTrue(exchange.getCNSChannels().stream().anyMatch(channel -> channel.getConfigId() == 990001
                && channel.getServiceType().equals("PagerDuty") && channel.getServiceName().equals("dpa-test on-call")));
        plugin.setOutcome("COMPLETE");
        // The plugin is set to COMPLETE first so the test send ends OK.
        assertEquals(OK, cns.testService(contact(null, 990001)).getSendResultType());

        CNSNotificationMessage message = new CNSNotificationMessage();
        message.getContent().put("ALERTID", 4711);
        // longer than three polls of 5 s, shorter than the five each entry may wait
        plugin.setWorkDuration(Duration.ofSeconds(17));
        try {
            Collection<Future<NotificationSendResult>> results = cns.sendNotifications(message,
                    List.of(contact(990101, 990001), contact(990102, 990002), contact(990103, 990009)));
            assertEquals(2, results.size());
            for (Future<NotificationSendResult> result : results) {
                // Each future may wait up to a minute, enough for the 17 s work duration.
                assertEquals(OK, result.get(1, TimeUnit.MINUTES).getSendResultType());
            }
        } finally {
            plugin.setWorkDuration(Duration.ZERO);
        }
        // Parameters the plugin took for the alert must carry the second contact's id and the
        // ALERTID put into the message content.
        assertTrue(plugin.getTakenParams("SEND_CNS_ALERT").stream()
                .anyMatch(params -> params.contains("\"CONTACTID\":990102") && params.contains("\"ALERTID\":4711")));

        // With outcome ERROR the test send must end ERROR; finally restores COMPLETE for the other
        // tests.
        plugin.setOutcome("ERROR");
        try {
            assertEquals(ERROR, cns.testService(contact(null, 990002)).getSendResultType());
        } finally {
            plugin.setOutcome("COMPLETE");
        }
    }

    @Test
    void swoAccountIsActivatedAndOnlyItsIngestionTokenIsValid() throws Exception {
        SWOAccountCreate account = new SWOAccountCreate();
        account.setFirstName("Dana");
        account.setLastName("Test");
        account.setCompanyName("DPA Test");
        account.setCountryCode("DE");
        account.setCloudProviderId("na-01");
        // A random address keeps each run's account new; the second call with the same account
        // must fail with CONFLICT.
        account.setEmail("dpa-test-" + UUID.randomUUID() + "@example.com");
        SWOAccountCreateResponse created = onboard.createSWOAccount(account);
        assertNotNull(created.getOrgId());
        assertEquals("na-01", created.getCloudProviderId());
        assertEquals(HttpStatus.CONFLICT,
                assertThrows(SWOAccountCreationException.class, () -> onboard.createSWOAccount(account)).getStatus());

        // Expected to resolve to localhost, where the collector listens.
        String collectorHost = uams.createServerUrl("na-01", null);
        assertEquals("localhost", collectorHost);
        Path trustStore = base.resolve("otlp.p12");
        // The trust store written here is made the JVM default for the token checks; finally
        // clears both properties.
        collector.writeTrustStore(trustStore, "changeit".toCharArray());
        System.setProperty("javax.net.ssl.trustStore", trustStore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        try {
            assertTrue(onboard.validateToken(created.getIngestionToken(), collectorHost).getValid());
            assertFalse(onboard.validateToken("not-a-token", collectorHost).getValid());
        } finally {
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
        }
    }

    @Test
    void uamsAgentIsInstalledGivenANewTokenAndUninstalledByTheScripts() throws Exception {
        // Skipped unless /opt is writable and no agent directory exists, since the script writes
        // under AGENT_HOME.
        assumeTrue(Files.isWritable(Path.of("/opt")) && !Files.exists(AGENT_HOME), "needs /opt writable, no agent");
        System.setProperty("dpa.home", base.toString()); // set by the program's launcher
        conprm("SWO_CLOUD_PROVIDER_ID", "na-01");
        // The script writes the ingestion token, base URL and port it receives as environment
        // variables into the config file, so the file shows what the install passed.
        String installer = "mkdir -p " + AGENT_HOME + "/sbin " + AGENT_HOME + "/etc\n"
                + "printf 'ingestion_token=%s\\nswo_url=%s\\nport=%s\\n' \"$ingestion_token\" \"$swo_url\" \"$port\" > "
                + AGENT_HOME + "/etc/uamsclient.conf\n";
        Path config = AGENT_HOME.resolve("etc/uamsclient.conf");
        // When the parent was missing before the test, cleanup removes the parent too, otherwise
        // only AGENT_HOME.
        boolean hadParent = Files.exists(AGENT_HOME.getParent());
        try (UamsInstallerSiteStandIn site = new UamsInstallerSiteStandIn(installer)) {
            conprm("SWO_UAMS_PROD_LINUX_BINARY_URL", site.getUrl());
            UUID install = UUID.randomUUID();
            // Downloads are held so the install, run on another thread because it blocks, can be
            // seen in START_DOWNLOAD_MSI_INSTALLER before releaseDownloads lets it go on.
            site.holdDownloads();
            CompletableFuture<Boolean> installed = CompletableFuture.supplyAsync(() ->
                    uams.installUamsClient(new UamsInstallationInfo(false, install, "token-install", "key", 8443)));
            await(() -> uams.getInstallUAMSClientActionStatus(false, install) == START_DOWNLOAD_MSI_INSTALLER);
            site.releaseDownloads();
            assertTrue(installed.get(1, TimeUnit.MINUTES));
            assertEquals(START_UAMS_PLUGIN_INSTALLER, uams.getInstallUAMSClientActionStatus(false, install));
            assertEquals(List.of("ingestion_token=token-install", "swo_url=na-01.cloud.telletix.com", "port=8443"),
                    Files.readAllLines(config));

            // The update must rewrite the token, which the expected file lists last after the
            // other two entries.
            assertTrue(uams.updateUamsClienIngestionToken(false, "token-2"));
            assertEquals(UPDATE_COMPLETED, uams.getInstallUAMSClientActionStatus(false, null));
            assertEquals(List.of("swo_url=na-01.cloud.telletix.com", "port=8443", "ingestion_token=token-2"),
                    Files.readAllLines(config));

            UUID uninstall = UUID.randomUUID();
            // Uninstall must report UNINSTALL_COMPLETED and remove AGENT_HOME.
            assertTrue(uams.uninstallUamsClient(false, uninstall));
            assertEquals(UNINSTALL_COMPLETED, uams.getInstallUAMSClientActionStatus(false, uninstall));
            assertFalse(Files.exists(AGENT_HOME));
        } finally {
            FileSystemUtils.deleteRecursively(hadParent ? AGENT_HOME : AGENT_HOME.getParent());
        }
    }

    @Test
    void uamsAgentStatusAndDeletion() throws Exception {
        UUID install = UUID.randomUUID();
        // Status query with no install id, used for the polls after the first one.
        UamsAgentStatusInfo poll = new UamsAgentStatusInfo(null, false, 1, 2);
        try (UamsAgentStandIn agent = new UamsAgentStandIn(2113)) {
            agent.setPlatformLink(true, true);
            agent.setPlugins("STATUS_CODE_OK", "STATUS_CODE_OK");
            // The first query carries the install id and true; after it the install status must
            // turn INSTALL_COMPLETED.
            assertEquals(PLUGIN_RUNNING, uams.getStatus(new UamsAgentStatusInfo(install, true, 1, 2)));
            await(() -> uams.getInstallUAMSClientActionStatus(false, install) == INSTALL_COMPLETED);
            agent.setPlugins("STATUS_CODE_STOPPED", "STATUS_CODE_OK");
            assertEquals(PLUGIN_STOPPED, uams.getStatus(poll));
            agent.setPlugins("STATUS_CODE_OK", "STATUS_CODE_FAILED");
            assertEquals(PLUGIN_START_FAILED, uams.getStatus(poll));
        }
        // Once the agent object is closed, status must come back as UAMS_UNREACHABLE.
        assertEquals(UAMS_UNREACHABLE, uams.getStatus(poll));

        // Deleting the agent is expected to hand DELETE_AGENT work to the plugin, so its outcome
        // must be COMPLETE for success.
        plugin.setOutcome("COMPLETE");
        assertEquals(UAMS_AGENT_DELETE_SUCCESS, uams.deleteSWOAgent());
        assertFalse(plugin.getTakenParams("DELETE_AGENT").isEmpty());
    }
}
