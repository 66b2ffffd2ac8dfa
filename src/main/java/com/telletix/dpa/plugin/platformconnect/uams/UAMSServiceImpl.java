package com.telletix.dpa.plugin.platformconnect.uams;

import com.zaltadex.iwc.utils.FileUtils;
import com.telletix.dpa.plugin.platformconnect.PlatformConnectOnboardService;
import com.telletix.dpa.plugin.platformconnect.WorkType;
import com.telletix.dpa.plugin.platformconnect.cns.CNSDataExchangeService;
import com.telletix.dpa.plugin.platformconnect.cns.domain.CNSDataExchange;
import com.telletix.dpa.plugin.platformconnect.domain.DataExchangeStatus;
import com.telletix.dpa.plugin.platformconnect.domain.ScriptInfo;
import com.telletix.dpa.plugin.platformconnect.domain.UAMSClient;
import com.telletix.dpa.plugin.platformconnect.domain.UAMSClientPluginStatus;
import com.telletix.dpa.plugin.platformconnect.domain.UAMSDataCenter;
import com.telletix.dpa.plugin.platformconnect.domain.UAMSDataCenters;
import com.telletix.dpa.plugin.platformconnect.domain.UAMSPluginInfo;
import com.telletix.dpa.plugin.platformconnect.domain.UAMSPluginStatus;
import com.telletix.dpa.plugin.platformconnect.domain.UamsAgentStatusInfo;
import com.telletix.dpa.plugin.platformconnect.domain.UamsInstallationInfo;
import com.telletix.dpa.plugin.platformconnect.exceptions.PlatformConnectGenericException;
import com.telletix.dpa.plugin.platformconnect.exceptions.UAMSAccessException;
import com.telletix.dpa.plugin.platformconnect.exceptions.UAMSException;
import com.telletix.dpa.plugin.platformconnect.exceptions.UAMSServerException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

/**
 * Implementation of the {@link UAMSService}.
 */
@Service
public class UAMSServiceImpl implements UAMSService, DisposableBean {

    private static final Logger LOGGER = LoggerFactory.getLogger(UAMSServiceImpl.class);
    /**
     * Seconds between deletion status polls, and also the delay before the first poll. With the
     * five-poll limit, a deletion gives up after about 50 seconds.
     */
    private static final Integer SWO_AGENT_DELETION_STATUS_POLLING_FREQUENCY = 10;
    private final PlatformConnectOnboardService platformConnectOnboardService;
    private final CNSDataExchangeService cnsDataExchangeService;
    /**
     * Holds the last known action status per operation id, as read by
     * getInstallUAMSClientActionStatus. An id with no entry reads as null.
     */
    private final Map<UUID, UAMSClientActionStatus> installationStatusMap = new HashMap<>();
    /**
     * One thread runs every poll of both status checks, so polls from concurrent requests run one
     * after another.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private final RestTemplate restTemplate;
    /**
     * Counts the polls of the current agent status check. It is reset to zero when that check's
     * future completes.
     */
    private int uamsAgentStatusCheckCount;
    /**
     * Counts the polls of the current deletion check. It is reset to zero when that check's future
     * completes.
     */
    private int statusCheckDeleteAgentCount;
    /**
     * The first "uams" in an endpoint is replaced by this prefix to get the token validation
     * server, e.g. "uams.x" becomes "otel-collector.x".
     */
    private static final Pattern regexPattern = Pattern.compile("uams");
    private static final String tokenValidationServerPrefix = "otel-collector";

    /**
     * Constructor with parameters.
     *
     * @param restTemplate rest template.
     */
    @Autowired
    public UAMSServiceImpl(
            final RestTemplate restTemplate,
            final PlatformConnectOnboardService platformConnectOnboardService,
            final CNSDataExchangeService cnsDataExchangeService) {
        this.restTemplate = restTemplate;
        this.platformConnectOnboardService = platformConnectOnboardService;
        this.cnsDataExchangeService = cnsDataExchangeService;
    }

    /**
     * Translate the UAMS client action status from UAMSClientState and operation value.
     *
     * @param state     {@link UAMSClientState}.
     * @param operation operation value to retrieve UAMSClientActionStatus.
     * @return respective {@link com.telletix.dpa.plugin.platformconnect.uams.UAMSClientActionStatus} for the
     * operation
     */
    @NotNull
    private static UAMSClientActionStatus getUamsClientActionStatus(final UAMSClientState state,
                                                                    final String operation) {
        // Maps a script phase to the status shown for the operation.
        switch (state) {
            case INSTALL:
                if (operation.equals("IN_PROGRESS")) {
                    return UAMSClientActionStatus.INSTALL_IN_PROGRESS;
                }
                // A successful install script only means the plugin installer started.
                // INSTALL_COMPLETED is set later, by the agent status poll.
                if (operation.equals("INSTALL_PLUGIN")) {
                    return UAMSClientActionStatus.START_UAMS_PLUGIN_INSTALLER;
                }
                if (operation.equals("FAILED")) {
                    return UAMSClientActionStatus.INSTALL_FAILED;
                }
                break;
            case UNINSTALL:
                if (operation.equals("IN_PROGRESS")) {
                    return UAMSClientActionStatus.UNINSTALL_IN_PROGRESS;
                }
                if (operation.equals("COMPLETED")) {
                    return UAMSClientActionStatus.UNINSTALL_COMPLETED;
                }
                if (operation.equals("FAILED")) {
                    return UAMSClientActionStatus.UNINSTALL_FAILED;
                }
                break;
            case UPDATE:
                if (operation.equals("IN_PROGRESS")) {
                    return UAMSClientActionStatus.UPDATE_IN_PROGRESS;
                }
                if (operation.equals("COMPLETED")) {
                    return UAMSClientActionStatus.UPDATE_COMPLETED;
                }
                if (operation.equals("FAILED")) {
                    return UAMSClientActionStatus.UPDATE_FAILED;
                }
                break;
            default:
                break;
        }
        // This is the fallback for any unlisted pairing, whatever the state, so an unmatched
        // UNINSTALL or UPDATE also reads as an install failure.
        return UAMSClientActionStatus.INSTALL_FAILED;
    }

    /**
     * Handle the shutting down of the thread scheduler.
     *
     * @throws Exception throws exceptions if any occurs.
     */
    @Override
    public void destroy() throws Exception {
        // By the executor's default policy, periodic polls are not run again after shutdown.
        scheduler.shutdown();
    }

    /**
     * Performs a GET request against the given endpoint.
     *
     * @param url   endpoint.
     * @param clazz response type.
     * @return the response entity.
     */
    private <T> ResponseEntity<T> invokeGet(final String url, final Class<T> clazz) {
        LOGGER.trace("GET operation invoked for {}", url);
        try {
            return restTemplate.exchange(
                    url,
                    HttpMethod.GET,
                    null,
                    clazz
            );
        } catch (HttpServerErrorException | HttpClientErrorException e) {
            // 4xx and 5xx answers keep their status and body. The status polls treat these and
            // access failures alike as retryable.
            throw new UAMSServerException(e.getStatusCode(), e.getResponseBodyAsString());
        } catch (Exception e) {
            // Any other failure, such as a refused connection when the agent is down, keeps only
            // the message.
            throw new UAMSAccessException(e.getMessage());
        }
    }

    /**
     * Retrieves the UAMS client details.
     *
     * @return the UAMS client details.
     */
    @Override
    public UAMSClient getClientDetails() {
        // The UAMS agent answers on the loopback interface at a fixed port, so these calls only
        // reach an agent on this host.
        final String url = "http://127.0.0.1:2113/info/uamsclient";
        return this.invokeGet(url, UAMSClient.class).getBody();
    }

    /**
     * Retrieves the UAMS plugin details.
     *
     * @return UAMS plugin details.
     */
    @Override
    public UAMSPluginInfo getPluginDetails() {
        final String url = "http://127.0.0.1:2113/info/plugins";
        return this.invokeGet(url, UAMSPluginInfo.class).getBody();
    }

    /**
     * Retrieves the status of the UAMS agent.
     *
     * @param uamsAgentStatusInfo {@link UamsAgentStatusInfo}.
     * @return {@link com.telletix.dpa.plugin.platformconnect.domain.UAMSClientPluginStatus}.
     */
    @Override
    public UAMSClientPluginStatus getStatus(final UamsAgentStatusInfo uamsAgentStatusInfo) {
        LOGGER.trace("Retrieve UAMSClientPluginStatus.");
        try {
            // Blocks the caller until polling completes the future. Besides the retry counting in
            // the poll, there is no time limit.
            final UAMSClientPluginStatus uamsClientPluginStatus =
                    getUAMSClientPluginStatus(uamsAgentStatusInfo).get();
            LOGGER.info("UAMS client and plugin status : {}", uamsClientPluginStatus);
            return uamsClientPluginStatus;
        } catch (InterruptedException | ExecutionException ex) {
            LOGGER.error("Exception occurred while retrieving UAMSClientPluginStatus. ", ex);
            return UAMSClientPluginStatus.UAMS_UNREACHABLE;
        }
    }

    /**
     * Initiates an asynchronous task to retrieve the UAMS client plugin status.
     *
     * @param uamsAgentStatusInfo The UamsAgentStatusInfo object containing the polling interval for the UAMS agent.
     * @return A CompletableFuture containing the UAMSClientPluginStatus.
     */
    @Async
    protected CompletableFuture<UAMSClientPluginStatus> getUAMSClientPluginStatus(
            final UamsAgentStatusInfo uamsAgentStatusInfo) {
        // The first poll runs one interval after this call, and each later poll runs that long
        // after the previous one ends. E.g. with a frequency of 5 and 3 retries, a stopped plugin
        // is reported after about 15 seconds.
        CompletableFuture<UAMSClientPluginStatus> statusFuture = new CompletableFuture<>();

        // Schedule the polling task
        ScheduledFuture<?> scheduledFuture = scheduler.scheduleWithFixedDelay(
                () -> pollUAMSEndpointAndUpdateStatus(statusFuture, uamsAgentStatusInfo.getRetryAttempt()),
                uamsAgentStatusInfo.getAgentPollingFrequency(),
                uamsAgentStatusInfo.getAgentPollingFrequency(),
                TimeUnit.SECONDS
        );
        // exceptionally returns a derived future that holds UAMS_UNREACHABLE. whenComplete is
        // chained on that derived future, so it always sees a result and never a throwable.
        statusFuture.exceptionally(throwable -> {
            LOGGER.error("Exception occurred during polling UAMS client endpoint. ", throwable);
            if (uamsAgentStatusInfo.isUIUpdateRequired()) {
                installationStatusMap.put(uamsAgentStatusInfo.getOperationId(),
                        UAMSClientActionStatus.INSTALL_FAILED);
            }
            return UAMSClientPluginStatus.UAMS_UNREACHABLE;
        }).whenComplete((result, throwable) -> {
            LOGGER.info("UAMS client status returned as [{}]", result);
            // Only PLUGIN_STOPPED and PLUGIN_RUNNING count as a finished install. Every other
            // result, including UNKNOWN, marks the operation failed.
            if (uamsAgentStatusInfo.isUIUpdateRequired()) {
                if (result == UAMSClientPluginStatus.PLUGIN_STOPPED ||
                        result == UAMSClientPluginStatus.PLUGIN_RUNNING) {
                    installationStatusMap.put(uamsAgentStatusInfo.getOperationId(),
                            UAMSClientActionStatus.INSTALL_COMPLETED);
                } else {
                    installationStatusMap.put(uamsAgentStatusInfo.getOperationId(),
                            UAMSClientActionStatus.INSTALL_FAILED);
                }
            }
            // Reset the uamsAgentStatusCheckCount and cancel the scheduled future
            uamsAgentStatusCheckCount = 0;
            // Cancelling ends the periodic task. Without it, polling would go on after the answer
            // is known.
            scheduledFuture.cancel(true);
        });

        return statusFuture;
    }

    /**
     * Polls the UAMS endpoint at regular intervals and updates the status of the CompletableFuture based on the
     * response.
     * This method handles various scenarios such as UAMS client/plugin status, agent registration, and connection
     * status. It also handles exceptions like UAMSServerException and UAMSAccessException.
     * After a certain number of attempts, it completes the CompletableFuture with a status or exception.
     *
     * @param statusFuture The CompletableFuture to be updated with the UAMS client/plugin status or exception.
     * @param retryAttempt The maximum number of attempts to poll the UAMS endpoint.
     */
    private void pollUAMSEndpointAndUpdateStatus(final CompletableFuture<UAMSClientPluginStatus> statusFuture,
                                                 int retryAttempt) {
        // The counter is incremented first, so the first poll is iteration 1 and the retry
        // comparisons below see the current poll.
        LOGGER.trace("inside UAMS agent status polling. iteration : {}", ++uamsAgentStatusCheckCount);
        try {
            // Get the UAMS client and plugin details
            final UAMSClient uamsClient = getClientDetails();
            final UAMSPluginInfo uamsPlugin = getPluginDetails();
            // A missing body leaves the future open for the next poll, but the counter still
            // advances.
            if (uamsClient == null || uamsPlugin == null) {
                LOGGER.trace("uamsClient or uamsPlugin not returned. skipping execution.");
                return;
            }
            LOGGER.trace("Client Details: {}", uamsClient);
            LOGGER.trace("Plugin Details: {}", uamsPlugin);

            // Connected and registered together is the only state in which plugin statuses are
            // inspected.
            if (uamsClient.getConnected() && uamsClient.getRegistered()) {
                // If the UAMS agent is connected and registered, check the plugin status
                if (uamsPlugin.getPlatformConnectPlugin() == null
                        || uamsPlugin.getOtelPlugin() == null
                        || uamsPlugin.getPlatformConnectPlugin().isEmpty()
                        || uamsPlugin.getOtelPlugin().isEmpty()) {
                    updateStatusFuture(statusFuture, UAMSClientPluginStatus.PLUGIN_NOT_INSTALLED,
                            "retry : {} platform connect and otel uamsPlugin not returned " +
                                    "in uamsPlugin endpoint response.", retryAttempt);
                    return;
                }
                final Collection<UAMSPluginStatus> platformConnectStates =
                        uamsPlugin.getPlatformConnectPlugin().values();
                // Only the first entry of each plugin map is used. The emptiness checks above
                // guarantee next() has an element.
                final UAMSPluginStatus platformConnectPlugin = platformConnectStates.iterator().next();
                final Collection<UAMSPluginStatus> otelPluginStates = uamsPlugin.getOtelPlugin().values();
                final UAMSPluginStatus otelPlugin = otelPluginStates.iterator().next();

                if (platformConnectPlugin == null || otelPlugin == null
                        || platformConnectPlugin.getStatusCode() == null || otelPlugin.getStatusCode() == null) {
                    updateStatusFuture(statusFuture, UAMSClientPluginStatus.PLUGIN_STATUS_NOT_IDENTIFIABLE,
                            "retry : {} platform connect and otel uamsPlugin state not " +
                                    "returned in uamsPlugin endpoint response.", retryAttempt);
                    return;
                }
                LOGGER.info("PlatformConnect Plugin Status: {}, Otel Plugin Status: {}",
                        platformConnectPlugin.getStatusCode(), otelPlugin.getStatusCode());

                // Starting is checked before stopped or failed, so one plugin starting and the
                // other failed still counts as starting.
                if (platformConnectPlugin.getStatusCode().equalsIgnoreCase("STATUS_CODE_STARTING")
                        || otelPlugin.getStatusCode().equalsIgnoreCase("STATUS_CODE_STARTING")) {
                    updateStatusFuture(statusFuture, UAMSClientPluginStatus.PLUGIN_STARTING,
                            "retry : {} platform connect and otel uamsPlugin is starting " +
                                    "in uamsPlugin endpoint response.", retryAttempt);
                    return;
                }
                if (platformConnectPlugin.getStatusCode().equalsIgnoreCase("STATUS_CODE_STOPPED")
                        || otelPlugin.getStatusCode().equalsIgnoreCase("STATUS_CODE_STOPPED")
                        || platformConnectPlugin.getStatusCode().equalsIgnoreCase("STATUS_CODE_FAILED")
                        || otelPlugin.getStatusCode().equalsIgnoreCase("STATUS_CODE_FAILED")) {
                    // At least one of platform connect or otel plugin is stopped or failed,
                    // retry until max retry attempt
                    LOGGER.trace("Plugin status is either STOPPED or FAILED. Current attempt: {}." +
                                    " Max attempts: {}", uamsAgentStatusCheckCount, retryAttempt);
                    // Stopped or failed completes at count >= retryAttempt, one poll earlier than
                    // updateStatusFuture, e.g. with 3 retries on the third poll rather than the
                    // fourth. Below the limit, none of the later checks match, so the poll just
                    // ends.
                    if (uamsAgentStatusCheckCount >= retryAttempt) {
                        // Stop polling if max retry reached
                        LOGGER.info("Max retry attempts reached. Completing statusFuture with status: " +
                                        "PlatformConnectPlugin={}, OtelPlugin={}",
                                platformConnectPlugin.getStatusCode(), otelPlugin.getStatusCode());
                        // The platform connect plugin's code is used when both plugins are stopped
                        // or failed. Otherwise the otel code is the failing one.
                        final String failedStatusCode =
                                platformConnectPlugin.getStatusCode().equalsIgnoreCase("STATUS_CODE_STOPPED")
                                        || platformConnectPlugin.getStatusCode().equalsIgnoreCase("STATUS_CODE_FAILED")
                                        ? platformConnectPlugin.getStatusCode() : otelPlugin.getStatusCode();
                        completeStatusFuture(statusFuture, failedStatusCode);
                        return;
                    }
                } else {
                    // Neither plugin is stopped or failed
                    LOGGER.trace("Plugin status is not STOPPED or FAILED. Completing statusFuture " +
                                    "with statuses: PlatformConnectPlugin={}, OtelPlugin={}",
                            platformConnectPlugin.getStatusCode(), otelPlugin.getStatusCode());
                    // Here neither plugin is starting, stopped or failed, so only the platform
                    // connect code decides. STATUS_CODE_OK gives PLUGIN_RUNNING and any other code
                    // gives UNKNOWN; the otel code is not consulted.
                    completeStatusFuture(statusFuture, platformConnectPlugin.getStatusCode());
                    return;
                }
            }
            // Each remaining combination of connected and registered waits out the retries before
            // completing with its own status.
            if (!uamsClient.getConnected() && !uamsClient.getRegistered()) {
                updateStatusFuture(statusFuture, UAMSClientPluginStatus.UAMS_UNREACHABLE,
                        "retry : {} UAMS agent is unreachable.", retryAttempt);
                return;
            }
            if (uamsClient.getConnected() && !uamsClient.getRegistered()) {
                updateStatusFuture(statusFuture, UAMSClientPluginStatus.UAMS_NOT_REGISTERED_TO_PLATFORM,
                        "retry : {} UAMS uamsClient not registered to the platform.", retryAttempt);
                return;
            }
            if (!uamsClient.getConnected() && uamsClient.getRegistered()) {
                updateStatusFuture(statusFuture, UAMSClientPluginStatus.UAMS_NOT_CONNECTED_TO_PLATFORM,
                        "retry : {} UAMS uamsClient not connected to the platform.", retryAttempt);
            }
        } catch (UAMSServerException | UAMSAccessException e) {
            LOGGER.error("UAMS agent is unreachable. Application will retry the agent status check. ", e);
            // Agent errors are retried up to the limit. Any other exception, below, completes the
            // future at once.
            if (uamsAgentStatusCheckCount >= retryAttempt) {
                // Complete the CompletableFuture exceptionally once the retry attempts are used up
                statusFuture.completeExceptionally(e);
            }
        } catch (Exception e) {
            statusFuture.completeExceptionally(e);
        }
    }

    private void updateStatusFuture(final CompletableFuture<UAMSClientPluginStatus> statusFuture,
                                    final UAMSClientPluginStatus status,
                                    final String logMessage, final int retryAttempt) {
        // Completes only once the count exceeds retryAttempt, so with retryAttempt 3 the status is
        // set on the fourth poll. Earlier polls only log.
        if (uamsAgentStatusCheckCount <= retryAttempt) {
            LOGGER.trace(logMessage, uamsAgentStatusCheckCount);
        } else {
            LOGGER.error("updating the agent as : [{}] after {} status check attempt.",
                    status.getStatus(), uamsAgentStatusCheckCount);
            statusFuture.complete(status);
        }
    }

    private void completeStatusFuture(final CompletableFuture<UAMSClientPluginStatus> statusFuture,
                                      final String pluginStatusCode) {
        // Matching is exact and case-sensitive. Unlisted codes complete as UNKNOWN.
        switch (pluginStatusCode) {
            case "STATUS_CODE_OK":
                LOGGER.trace("UAMS connection established. Plugin is active.");
                statusFuture.complete(UAMSClientPluginStatus.PLUGIN_RUNNING);
                break;
            case "STATUS_CODE_STOPPED":
                LOGGER.trace("UAMS connection established. " +
                        "Plugin status is stopped. Start the plugin for processing.");
                statusFuture.complete(UAMSClientPluginStatus.PLUGIN_STOPPED);
                break;
            case "STATUS_CODE_FAILED":
                LOGGER.trace("UAMS not connected. Plugin status is failed.");
                statusFuture.complete(UAMSClientPluginStatus.PLUGIN_START_FAILED);
                break;
            default:
                LOGGER.trace("Client/Plugin status unknown.");
                statusFuture.complete(UAMSClientPluginStatus.UNKNOWN);
                break;
        }
    }

    /**
     * Install the UAMS client.
     *
     * @param uamsInstallationInfo {@link UamsInstallationInfo}.
     * @return boolean
     */
    @Override
    public boolean installUamsClient(final UamsInstallationInfo uamsInstallationInfo) {
        // The port is passed as text. The operation id lets script output update this operation's
        // status.
        final ScriptInfo scriptInfo = new ScriptInfo(uamsInstallationInfo.isWindows(),
                UAMSClientState.INSTALL, uamsInstallationInfo.getOperationId(),
                uamsInstallationInfo.getIngestionToken(), uamsInstallationInfo.getApiKey(),
                String.valueOf(uamsInstallationInfo.getPort()));
        return doExecuteScript(scriptInfo);
    }

    /**
     * Get UAMS client install status.
     *
     * @param isWindows   {@code true} for Windows and {@code false} for Linux.
     * @param operationId operation Id.
     * @return {@link com.telletix.dpa.plugin.platformconnect.uams.UAMSClientActionStatus}.
     */
    @Override
    public UAMSClientActionStatus getInstallUAMSClientActionStatus(final boolean isWindows,
                                                                   final UUID operationId) {
        // Null when nothing has been recorded for this id yet.
        return installationStatusMap.get(operationId);
    }

    /**
     * Requests the deletion of the TelleTix Observability (SWO) agent and waits for the result.
     *
     * @return UAMSClientPluginStatus indicating the status of SWO agent delete work entry.
     */
    @Override
    public UAMSClientPluginStatus deleteSWOAgent() {
        LOGGER.trace("Delete UAMSClientPluginStatus.");
        try {
            // Blocks until the deletion poll completes. An exceptional completion becomes
            // UAMS_AGENT_DELETE_FAILED.
            final UAMSClientPluginStatus uamsClientPluginStatus = getDeleteAgentStatus().get();
            LOGGER.info("DeleteAgent : UAMS client and plugin status : {}", uamsClientPluginStatus);
            return uamsClientPluginStatus;
        } catch (InterruptedException | ExecutionException ex) {
            LOGGER.error("Exception occurred while retrieving UAMSClientPluginStatus. ", ex);
            return UAMSClientPluginStatus.UAMS_AGENT_DELETE_FAILED;
        }
    }

    /**
     * Executes asynchronous polling to check the status of a delete agent work entry.
     * The method creates a new work entry for the deletion of the SWO agent, then polls
     * the status of this work entry at scheduled intervals.
     *
     * @return A CompletableFuture containing the UAMSClientPluginStatus, indicating whether
     * the delete agent work was successful.
     */
    @Async
    @NotNull
    protected CompletableFuture<UAMSClientPluginStatus> getDeleteAgentStatus() {
        // Deletion is requested by creating a NEW DELETE_AGENT work entry. This class then only
        // reads that entry's status.
        final CNSDataExchange cnsDataExchange = new CNSDataExchange(WorkType.DELETE_AGENT, DataExchangeStatus.NEW);
        final int workId = cnsDataExchangeService.createDataExchange(cnsDataExchange);

        CompletableFuture<UAMSClientPluginStatus> statusFuture = new CompletableFuture<>();

        // Schedule the polling task
        ScheduledFuture<?> scheduledFuture = scheduler.scheduleWithFixedDelay(
                () -> pollDeleteAgentStatus(workId, statusFuture),
                SWO_AGENT_DELETION_STATUS_POLLING_FREQUENCY, SWO_AGENT_DELETION_STATUS_POLLING_FREQUENCY,
                TimeUnit.SECONDS
        );
        // As with the agent check, whenComplete is chained on the derived future, so it sees
        // UAMS_AGENT_DELETE_FAILED instead of a throwable.
        statusFuture.exceptionally(throwable -> {
            LOGGER.error("Exception occurred in delete agent status poling for work entry {}.", workId);
            return UAMSClientPluginStatus.UAMS_AGENT_DELETE_FAILED;
        }).whenComplete((result, throwable) -> {
            LOGGER.info("WORK id {} updated as {}.", workId, result);
            // Reset the statusCheckDeleteAgentCount and cancel the scheduled future
            statusCheckDeleteAgentCount = 0;
            scheduledFuture.cancel(true);
        });

        return statusFuture;
    }

    /**
     * Periodically checks the status of a delete agent work entry. Uses the work ID to fetch the status
     * from a CNSDataExchangeService and completes the provided CompletableFuture accordingly. If the status
     * check exceeds a predefined retry threshold, marks the future as failed.
     *
     * @param workId       The ID of the delete agent work entry to check the status of.
     * @param statusFuture The CompletableFuture to complete based on the delete agent work entry's status.
     */
    private void pollDeleteAgentStatus(final int workId,
                                       final CompletableFuture<UAMSClientPluginStatus> statusFuture) {
        LOGGER.trace("inside UAMS delete agent status polling. iteration : {}", ++statusCheckDeleteAgentCount);
        try {
            final DataExchangeStatus dataExchangeStatus =
                    cnsDataExchangeService.getDataExchangeStatusById(workId);
            LOGGER.trace("DeleteAgent : WORK id {} status retrieved as {}.", workId,
                    dataExchangeStatus != null ? dataExchangeStatus.getStatusValue() : "");
            final Set<String> errorStatusSet = Set.of(DataExchangeStatus.ERROR.getStatusValue(),
                    DataExchangeStatus.PLATFORMERROR.getStatusValue(),
                    DataExchangeStatus.PLUGINERROR.getStatusValue(),
                    DataExchangeStatus.MAXERRORRETRY.getStatusValue());
            // A missing entry or status, or any error status, fails at once without retrying.
            if (dataExchangeStatus == null
                    || dataExchangeStatus.getStatusValue() == null
                    || errorStatusSet.contains(dataExchangeStatus.getStatusValue())) {
                statusFuture.complete(UAMSClientPluginStatus.UAMS_AGENT_DELETE_FAILED);
                return;
            }
            // INPROGRESS already counts as success, so this does not wait for COMPLETE. Other
            // statuses, such as NEW, keep polling.
            if (dataExchangeStatus == DataExchangeStatus.INPROGRESS || dataExchangeStatus == DataExchangeStatus.COMPLETE) {
                statusFuture.complete(UAMSClientPluginStatus.UAMS_AGENT_DELETE_SUCCESS);
                return;
            }
            // Statuses still waiting give up on the fifth poll, about 50 seconds after the
            // request.
            if (statusCheckDeleteAgentCount >= 5) {
                LOGGER.error("UAMS agent delete status failed after {} retry attempt.",
                        statusCheckDeleteAgentCount);
                statusFuture.complete(UAMSClientPluginStatus.UAMS_AGENT_DELETE_FAILED);
            }
        } catch (Exception e) {
            statusFuture.completeExceptionally(e);
        }
    }

    /**
     * Uninstall the UAMS Client.
     * For Windows, the msi based uninstallation is triggered.
     *
     * @param isWindows   {@code true} for Windows and {@code false} for Linux.
     * @param operationId operation Id.
     * @return boolean
     */
    @Override
    public boolean uninstallUamsClient(final boolean isWindows, final UUID operationId) {
        final ScriptInfo scriptInfo = new ScriptInfo(isWindows, UAMSClientState.UNINSTALL,
                operationId, "", "", "");
        return doExecuteScript(scriptInfo);
    }

    /**
     * Update the UAMS Client.
     *
     * @param isWindows      {@code true} for Windows and {@code false} for Linux.
     * @param ingestionToken the updated ingestion token value.
     * @return boolean
     */
    @Override
    public boolean updateUamsClienIngestionToken(final boolean isWindows, final String ingestionToken) {
        // Update has no operation id, so status updates from runProcess and the script output are
        // stored under a null key.
        final ScriptInfo scriptInfo = new ScriptInfo(isWindows, UAMSClientState.UPDATE, null,
                ingestionToken, "", "");
        return doExecuteScript(scriptInfo);
    }

    /**
     * Execute the UAMS client script.
     * The script to be executed is decided based on the UAMSClientState value.
     *
     * @param scriptInfo {@link ScriptInfo}.
     * @return boolean
     */
    private boolean doExecuteScript(final ScriptInfo scriptInfo) {

        final boolean isWindows = scriptInfo.isWindows();
        final UAMSClientState state = scriptInfo.getUamsClientState();
        final String ingestionToken = scriptInfo.getIngestionToken();
        final String dpaApiKey = scriptInfo.getDpaApiKey();
        final String port = scriptInfo.getPort();
        LOGGER.info("UAMS {} started for {}", state.name(), isWindows ? "Windows" : "Linux");

        // Environment variables for the command
        Map<String, String> envMap = null;
        // The script is a classpath resource. A missing resource fails before anything is copied
        // or run.
        String scriptPath = getScriptPath(isWindows, state);
        URL resource = getClass().getResource(scriptPath);
        if (resource == null) {
            LOGGER.error("UAMS {} script not found in the given path {} ", state.name(), scriptPath);
            return false;
        }
        try {
            scriptPath = copyToExecutableFile(resource, scriptPath).getAbsolutePath();
        } catch (IOException e) {
            LOGGER.error("UAMS {} script {} cannot be copied to run: {}", state.name(), scriptPath, e.getMessage());
            return false;
        }
        final List<String> command = new ArrayList<>();
        // Null when the dpa.home property is not set.
        final String dpaHome = System.getProperty("dpa.home");

        String swoBaseUrl = "";
        String uamsBinaryUrl = "";
        // Only installs need the service URLs. A null or empty URL throws
        // PlatformConnectGenericException out of this method instead of returning false.
        if (state == UAMSClientState.INSTALL) {
            LOGGER.trace("fetching swo base url.");
            swoBaseUrl = platformConnectOnboardService.getSWOBaseUrl();
            validateUrl(swoBaseUrl);
            LOGGER.trace("fetching uams binary url.");
            uamsBinaryUrl = platformConnectOnboardService.getUAMSBinaryUrlForOS(isWindows);
            validateUrl(uamsBinaryUrl);
        }

        if (isWindows) {
            if (scriptPath.startsWith("/")) {
                scriptPath = scriptPath.substring(1);
            }
            // Windows scripts get their values as named PowerShell parameters, while Linux scripts
            // mostly get them from the environment.
            command.addAll(List.of("powershell.exe", "-ExecutionPolicy", "Bypass", "-File", scriptPath));
            if (state == UAMSClientState.INSTALL) {
                // String.valueOf turns a null value into the text "null" instead of dropping the
                // argument, which keeps every name and value pair aligned.
                command.addAll(List.of(
                        "-ingestion_token", String.valueOf(ingestionToken),
                        "-dpa_home", String.valueOf(dpaHome),
                        "-api_key", String.valueOf(dpaApiKey),
                        "-port", String.valueOf(port),
                        "-uams_binary_location", String.valueOf(uamsBinaryUrl),
                        "-swo_url", String.valueOf(swoBaseUrl)));
            } else if (state == UAMSClientState.UNINSTALL) {
                // The MSI is searched for under the work directory. Without it the uninstall
                // cannot start and returns false.
                File uamsMsiFile = findUamsMsiFile("C:\\ProgramData\\TelleTix\\UAMSClient",
                        "uamsclient.msi");
                if (uamsMsiFile == null) {
                    LOGGER.error("UAMS installation file {} not found. uninstallation failed.",
                            "uamsclient.msi");
                    return false;
                }
                command.addAll(List.of("-msi_file_location", uamsMsiFile.getAbsolutePath()));
            } else {
                command.addAll(List.of(
                        "-ingestion_token", String.valueOf(ingestionToken),
                        "-uams_installation_dir", "C:\\Program Files\\TelleTix\\UAMSClient",
                        "-uams_work_dir", "C:\\ProgramData\\TelleTix\\UAMSClient"));
            }
        } else {
            // With sh -c, the word after the command string becomes $0 and later words become $1
            // and onward. So "$0" "$@" runs the script with the update arguments without the shell
            // re-splitting them, even when paths contain spaces.
            command.addAll(List.of("/bin/sh", "-c", "\"$0\" \"$@\"", scriptPath));
            envMap = new HashMap<>();
            // These variables are set for every Linux script, not only installs.
            envMap.put("logdir", FileUtils.getLogsDirectoryPath());
            envMap.put("fileName", "uams.log");
            envMap.put("dpa_home", dpaHome);
            envMap.put("api_key", dpaApiKey);
            envMap.put("port", port);
            if (state == UAMSClientState.INSTALL) {
                // Adds the token and URLs to this same map instance.
                envMap = getEnvMap(envMap, ingestionToken, swoBaseUrl, uamsBinaryUrl);
            } else if (state == UAMSClientState.UPDATE) {
                // The Linux update script takes its directories and token as positional arguments.
                command.addAll(List.of("/opt/telletix/uamsclient/sbin",
                        "/opt/telletix/uamsclient/etc", String.valueOf(ingestionToken)));
            }
        }

        try {
            // A non-zero exit is recorded only in the status map. The return value is false only
            // when the process cannot be started or read.
            runProcess(isWindows, command, state, scriptInfo.getOperationId(), envMap);
        } catch (UAMSException e) {
            LOGGER.error("UAMS {} failed due to exception {}", state.name(), e);
            return false;
        }
        LOGGER.info("UAMS {} successfully completed.", state.name());
        return true;
    }

    /**
     * Copies a script to a temporary file that can be run: a script in the classpath may sit inside a jar, and loses
     * its permission to run when copied there.
     *
     * @param resource   the script in the classpath.
     * @param scriptPath path of the script in the classpath.
     * @return the copy, deleted when the program ends.
     * @throws IOException when the script cannot be copied.
     */
    private static File copyToExecutableFile(final URL resource, final String scriptPath) throws IOException {
        // The temp file keeps the script's extension, such as ".ps1", which PowerShell needs for
        // -File.
        final File script = File.createTempFile("uams_", scriptPath.substring(scriptPath.lastIndexOf('.')));
        script.deleteOnExit();
        try (InputStream in = resource.openStream()) {
            Files.copy(in, script.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        if (!script.setExecutable(true)) {
            throw new IOException("cannot make " + script + " executable");
        }
        return script;
    }

    /**
     * Validates whether the provided URL is defined.
     * If URL is null or empty. PlatformConnectGenericException is thrown.
     *
     * @param urlValue URL value.
     */
    private void validateUrl(final String urlValue) {
        if (urlValue == null || urlValue.isEmpty()) {
            throw new PlatformConnectGenericException("URL is not defined.");
        }
    }

    /**
     * Get the path of the script to be triggered.
     *
     * @param isWindows {@code true} for Windows and {@code false} for Linux.
     * @param state     {@link UAMSClientState}.
     * @return path of the corresponding script.
     */
    private String getScriptPath(final boolean isWindows, final UAMSClientState state) {
        if (state == UAMSClientState.INSTALL) {
            return isWindows ? "/resources/platformconnect/uams_installation_windows.ps1" :
                    "/resources/platformconnect/uams_installation_linux.sh";
        } else if (state == UAMSClientState.UNINSTALL) {
            return isWindows ? "/resources/platformconnect/uams_uninstall_windows.ps1" :
                    "/resources/platformconnect/uams_uninstall_linux.sh";
        } else {
            return isWindows ? "/resources/platformconnect/uams_update_windows.ps1" :
                    "/resources/platformconnect/uams_update_linux.sh";
        }
    }

    /**
     * Helper method to find the file with the given name recursively below the parent directory.
     *
     * @param parentDirectory parent directory.
     * @param fileName        file name.
     * @return msi file path.
     */
    private File findUamsMsiFile(final String parentDirectory, final String fileName) {

        LOGGER.trace("finding file : {} recursively in the directory : {}", fileName, parentDirectory);

        // The search is depth-first, and the first match in listFiles order wins; that order is
        // not specified.
        File directory = new File(parentDirectory);
        if (!directory.exists()) {
            LOGGER.error("UAMS is not installed.");
            return null;
        }
        LOGGER.trace("listing files in {}", parentDirectory);
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                LOGGER.trace("checking file type for {}", file);
                if (file.isDirectory()) {
                    LOGGER.trace("{} is a directory.", file);
                    File msiFile = findUamsMsiFile(file.getAbsolutePath(), fileName);
                    if (msiFile != null) {
                        return msiFile;
                    }
                } else {
                    LOGGER.trace("{} is a file.", file);
                    // The name match is exact and case-sensitive.
                    if (file.getName().equals(fileName)) {
                        LOGGER.trace("File : {} found", file.getAbsolutePath());
                        return file;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Trigger the ProcessBuilder for script execution.
     *
     * @param isWindows   {@code true} for Windows and {@code false} for Linux.
     * @param command     the command to be executed.
     * @param state       {@link UAMSClientState}.
     * @param operationId operation Id.
     * @param envMap      environment variables for the command.
     * @return result.
     * @throws UAMSException exception.
     */
    private String startProcessBuilder(final boolean isWindows, final String command,
                                       final UAMSClientState state, final UUID operationId,
                                       final Map<String, String> envMap) throws UAMSException {
        // The whole command is one string that the shell parses, unlike runProcess, which passes
        // each argument as given.
        final List<String> commandLine = isWindows
                ? List.of("cmd.exe", "/c", command)
                : List.of("/bin/sh", "-c", command);
        return runProcess(isWindows, commandLine, state, operationId, envMap);
    }

    /**
     * Trigger the ProcessBuilder for the given program and its arguments.
     *
     * @param isWindows   {@code true} for Windows and {@code false} for Linux.
     * @param commandLine the program and its arguments.
     * @param state       {@link UAMSClientState}.
     * @param operationId operation Id.
     * @param envMap      environment variables for the command.
     * @return result.
     * @throws UAMSException exception.
     */
    private String runProcess(final boolean isWindows, final List<String> commandLine,
                              final UAMSClientState state, final UUID operationId,
                              final Map<String, String> envMap) throws UAMSException {
        final ProcessBuilder processBuilder = new ProcessBuilder(commandLine);
        if (!isWindows) {
            // Linux scripts run in the JVM's current working directory.
            processBuilder.directory(new File("."));
        }
        if (envMap != null) {
            processBuilder.environment().putAll(envMap);
        }
        // Stderr is merged into stdout, so every script line is read, logged at info and matched
        // in the first loop. The error stream read below then yields nothing.
        processBuilder.redirectErrorStream(true);
        LOGGER.info("start script execution.");
        if (!isWindows) {
            // Windows statuses come only from the marker lines in the script output, not from
            // these phase updates.
            installationStatusMap.put(operationId, getUamsClientActionStatus(state, "IN_PROGRESS"));
        }
        final StringBuilder outputBuilder = new StringBuilder();
        final StringBuilder errorBuilder = new StringBuilder();
        String message;
        try {
            final Process process = processBuilder.start();
            try (InputStream inputStream = process.getInputStream();
                 InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                 BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
                String line;
                // Output is read to the end before waitFor, so a script that fills the pipe cannot
                // block.
                while ((line = bufferedReader.readLine()) != null) {
                    setUAMSClientActionStatus(false, operationId, line, outputBuilder);
                }
            }

            try (InputStream errorStream = process.getErrorStream();
                 InputStreamReader errorStreamReader = new InputStreamReader(errorStream);
                 BufferedReader errorBufferedReader = new BufferedReader(errorStreamReader)) {
                String line;
                while ((line = errorBufferedReader.readLine()) != null) {
                    setUAMSClientActionStatus(true, operationId, line, errorBuilder);
                }
            }
            int exitCode = process.waitFor();
            LOGGER.trace("script execution completed.");
            if (exitCode == 0) {
                message = "Script executed successfully. Output:\n" + outputBuilder;
                if (!isWindows) {
                    installationStatusMap.put(operationId,
                            getUamsClientActionStatus(state, (state == UAMSClientState.INSTALL) ?
                                    "INSTALL_PLUGIN" :
                                    "COMPLETED"));
                }
            } else {
                message = "Script execution failed. Output:\n" + outputBuilder + "\nError output:\n" + errorBuilder;
                if (!isWindows) {
                    installationStatusMap.put(operationId, getUamsClientActionStatus(state,
                            "FAILED"));
                }
            }
        } catch (IOException e) {
            // Both failure kinds become UAMSException, which doExecuteScript turns into false.
            throw new UAMSException("IO Exception during UAMS script execution. ", e);
        } catch (Exception e) {
            throw new UAMSException("Exception during UAMS script execution. ", e);
        }
        return message;
    }

    /**
     * Prepare the environment variables required for the ProcessBuilder.
     *
     * @param map             environment variables map.
     * @param ingestionToken  ingestion token.
     * @param swoBaseUrl      SWO base url.
     * @param uamsBinaryUrl   UAMS binary url.
     * @return the prepared envMap.
     */
    private Map<String, String> getEnvMap(final Map<String, String> map, final String ingestionToken,
                                          final String swoBaseUrl, final String uamsBinaryUrl) {
        // Adds to and returns the given map rather than a copy. A null map gets a new one.
        Map<String, String> envMap = map;
        if (map == null) {
            envMap = new HashMap<>();
        }
        envMap.put("ingestion_token", ingestionToken);
        envMap.put("swo_url", swoBaseUrl);
        envMap.put("uams_binary_location", uamsBinaryUrl);
        return envMap;
    }

    /**
     * Prepare the UAMS client action status. It is based on the corresponding log output from the script execution.
     *
     * @param requireErrorLog     {@code true} for lines read from the error stream (logged as errors) and
     *                            {@code false} for lines read from the output stream (logged as info).
     * @param operationId         operation Id.
     * @param outputLine          the log line captured from the script execution.
     * @param aggregatedOutput the builder.
     */
    private void setUAMSClientActionStatus(final boolean requireErrorLog, final UUID operationId, final String outputLine,
                                final StringBuilder aggregatedOutput) {

        // Without a builder, the line is neither logged nor matched.
        if (aggregatedOutput == null) {
            return;
        }
        if (requireErrorLog) {
            LOGGER.error(outputLine);
        } else {
            LOGGER.info(outputLine);
        }
        aggregatedOutput.append(outputLine).append('\n');

        // Markers are matched by substring in this order, so one line sets at most one status. A
        // later marker line overwrites the earlier status.
        if (outputLine.contains("Downloading MSI installer...")) {
            installationStatusMap.put(operationId, UAMSClientActionStatus.START_DOWNLOAD_MSI_INSTALLER);
        } else if (outputLine.contains("Completed MSI download.")) {
            installationStatusMap.put(operationId, UAMSClientActionStatus.COMPLETE_DOWNLOAD_MSI_INSTALLER);
        } else if (outputLine.contains("Download failed. Error message")) {
            installationStatusMap.put(operationId, UAMSClientActionStatus.FAIL_DOWNLOAD_MSI_INSTALLER);
        } else if (outputLine.contains("Installing uams client and plugin...")) {
            installationStatusMap.put(operationId, UAMSClientActionStatus.START_UAMS_PLUGIN_INSTALLER);
        }
    }

    /**
     * Fetch the data centers from Cloudconnect endpoint.
     *
     * @return UAMSDataCenters
     */
    @Override
    public UAMSDataCenters getDataCenters() {
        final String cloudConnectBaseUrl = platformConnectOnboardService.getCloudConnectBaseUrl();
        // A null base URL throws instead of requesting a path with no host.
        if (cloudConnectBaseUrl == null) {
            throw new PlatformConnectGenericException("Cloud Connect Base URL is not defined.");
        }
        return this.invokeGet(cloudConnectBaseUrl + "/datacenters", UAMSDataCenters.class).getBody();
    }

    /**
     * Based on onboarding info, create the server url.
     *
     * @param cloudProviderId cloud provider ID.
     * @param endpoint        UAMS Endpoint.
     * @return server url.
     */
    @Override
    public String createServerUrl(final String cloudProviderId, final String endpoint) {
        if (endpoint == null) {
            // No endpoint given: fetch datacenter info and prepare the URL.
            return createServerUrl(cloudProviderId);
        }
        // A given endpoint is used without any data center lookup; only its first "uams" is
        // replaced.
        return replaceEndpoint(endpoint);
    }

    /**
     * Based on onboarding info, create the server url.
     *
     * @param cloudProviderId cloud provider ID.
     * @return server url.
     */
    private String createServerUrl(final String cloudProviderId) {

        final UAMSDataCenters uamsDataCenters = getDataCenters();
        // Ids are compared ignoring case and the first match is used. No match returns null rather
        // than throwing.
        final List<UAMSDataCenter> dataCenters = uamsDataCenters.getDataCenters().stream()
                .filter(uamsDataCenter -> uamsDataCenter.getId().equalsIgnoreCase(cloudProviderId))
                .collect(Collectors.toList());
        if (dataCenters.isEmpty()) {
            LOGGER.trace("filtered datacenter is empty for cloud provider id {}.", cloudProviderId);
            return null;
        }
        return replaceEndpoint(dataCenters.get(0).getEndpoint());
    }

    /**
     * Endpoint filter.
     *
     * @param endpoint endpoint value.
     * @return server url for the corresponding endpoint.
     */
    private String replaceEndpoint(final String endpoint) {
        // replaceFirst changes only the first match, so "uams-uams.x" becomes
        // "otel-collector-uams.x". An endpoint without "uams" comes back unchanged.
        return regexPattern.matcher(endpoint).replaceFirst(tokenValidationServerPrefix);
    }
}
