/*
 * Sends CNS alerts by creating one data-exchange work entry per contact through the data exchange
 * service, then polling that entry's status on a shared scheduler until it reaches a terminal
 * state, an error, or the poll cap. Each poll outcome completes a CompletableFuture with a
 * NotificationSendResult. sendNotifications keeps only contacts whose config id matches a known
 * channel and creates an entry for each one. testService builds a single test-alert entry and
 * blocks until its future completes. destroy shuts the scheduler down, which stops further
 * polling.
 */
package com.telletix.dpa.notification.platformconnect.service;

import com.zaltadex.ignite.common.exceptions.DpaException;
import com.zaltadex.ignite.common.exceptions.ExceptionCode;
import com.zaltadex.ignite.common.exceptions.MessageSeverity;
import com.telletix.dpa.contact.management.cns.domain.CNSContact;
import com.telletix.dpa.notification.platformconnect.service.model.CNSNotificationMessage;
import com.telletix.dpa.notification.service.NotificationService;
import com.telletix.dpa.notification.service.model.NotificationSendResult;
import com.telletix.dpa.plugin.platformconnect.DataExchangeService;
import com.telletix.dpa.plugin.platformconnect.WorkType;
import com.telletix.dpa.plugin.platformconnect.cns.domain.CNSDataExchange;
import com.telletix.dpa.plugin.platformconnect.domain.CNSChannel;
import com.telletix.dpa.plugin.platformconnect.domain.DataExchangeStatus;
import com.telletix.dpa.rest.HttpStatus;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.scheduling.annotation.Async;

public class CNSNotificationService implements NotificationService<CNSContact, CNSNotificationMessage>, DisposableBean {

    private static final Logger LOGGER = LoggerFactory.getLogger(CNSNotificationService.class);
    /**
     * Serves as both the initial delay and the period of each status poll. With the cap of 5 polls
     * below, a pending entry is given up after about 25 seconds.
     */
    private static final Integer POLLING_IN_SECONDS = 5;
    private final DataExchangeService<CNSDataExchange> cnsDataExchangeService;
    /**
     * One thread runs the poll tasks of every pending notification, so polls for different work
     * entries run one after another.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    public CNSNotificationService(DataExchangeService<CNSDataExchange> cnsDataExchangeService) {
        this.cnsDataExchangeService = cnsDataExchangeService;
    }

    @Override
    public void destroy() throws Exception {
        scheduler.shutdown();
    }

    @NotNull
    @Override
    public NotificationSendResult testService(@NotNull CNSContact contact) {

        // The test alert's content carries the config id and contact name. sendNotification adds
        // CONTACTID before the entry is created.
        CNSDataExchange cnsDataExchange = new CNSDataExchange(WorkType.SEND_CNS_TEST_ALERT, DataExchangeStatus.NEW);
        Map<String, Object> content = cnsDataExchange.getContent();
        content.put("CONFIG_ID", contact.getConfigId());
        content.put("CONTACT_NAME", contact.getName());

        try {
            // Blocks the caller until polling ends, which can take up to about 25 seconds. A
            // future completed exceptionally by the poller surfaces here as ExecutionException and
            // is wrapped in a DpaException.
            NotificationSendResult result = sendNotification(cnsDataExchange, contact).get();
            LOGGER.info("test notification result : {}", result);
            return result;
        } catch (InterruptedException | ExecutionException e) {
            LOGGER.error("Failed to update work table entry.", e);
            throw new DpaException(ExceptionCode.GENERAL_EXCEPTION, MessageSeverity.ERROR,
                    HttpStatus.INTERNAL_SERVER_ERROR, e);
        }
    }

    @NotNull
    @Override
    public Collection<Future<NotificationSendResult>> sendNotifications(@NotNull CNSNotificationMessage notificationMessage, @NotNull Collection<CNSContact> contacts) {

        CNSDataExchange cnsDataExchange = new CNSDataExchange(WorkType.SEND_CNS_ALERT, DataExchangeStatus.NEW);
        // The same exchange object is reused for every contact below. sendNotification rewrites
        // its CONTACTID before each entry is created.
        cnsDataExchange.setContent(notificationMessage.getContent());

        // The configured channels are fetched once per batch rather than once per contact.
        List<Integer> configIds = cnsDataExchangeService.getCNSChannels().stream().map(CNSChannel::getConfigId)
                .collect(Collectors.toList());

        return contacts
                .stream()
                .filter(contact -> Objects.nonNull(contact) && isConfigIdPresent(contact.getConfigId(), configIds))
                .map(contact -> sendNotification(cnsDataExchange, contact))
                .collect(Collectors.toUnmodifiableList());
    }

    /**
     * The match uses equals, so a null config id matches only if a channel reports a null id.
     */
    private boolean isConfigIdPresent(Integer configId, List<Integer> configIds) {
        boolean isIdPresent = configIds.contains(configId);

        if (!isIdPresent) {
            LOGGER.info("Alert with config id = {} could not be sent, as channel is not present.", configId);
        }

        return isIdPresent;
    }

    @Async
    @NotNull
    protected CompletableFuture<NotificationSendResult> sendNotification(@NotNull CNSDataExchange cnsDataExchange, @NotNull CNSContact contact) {

        Map<String, Object> content = cnsDataExchange.getContent();
        if (contact.getId() != null) {
            content.put("CONTACTID", contact.getId());
        } else {
            // Removing the key keeps the previous contact's id out of this entry, since the
            // exchange object is shared across the batch.
            content.remove("CONTACTID");
        }

        // The returned work id is the key the poller uses to look up this entry's status.
        int workId = cnsDataExchangeService.createDataExchange(cnsDataExchange);

        CompletableFuture<NotificationSendResult> statusFuture = new CompletableFuture<>();
        // The counter belongs to this one notification, so each entry gets its own 5 polls.
        AtomicInteger statusCheckRetryCount = new AtomicInteger();
        ScheduledFuture<?> scheduledFuture = scheduler.scheduleAtFixedRate(() -> pollAndUpdateStatus(workId, statusFuture, statusCheckRetryCount),
                POLLING_IN_SECONDS, POLLING_IN_SECONDS, TimeUnit.SECONDS);
        // This handler only turns a poller exception into an error result for logging. The future
        // returned to callers still completes exceptionally.
        statusFuture.exceptionally(throwable -> {
                    LOGGER.error("Exception occurred in status update poling for work entry {}.", workId);
                    return NotificationSendResult.error("An error occurred in the plugin. see plugin log for more details");
                })
                .whenComplete((result, throwable) -> {
                    LOGGER.info("WORK id {} updated as {}.", workId, result);
                    scheduledFuture.cancel(true);
                });
        return statusFuture;
    }

    private void pollAndUpdateStatus(int workId,
                                     CompletableFuture<NotificationSendResult> statusFuture,
                                     AtomicInteger statusCheckRetryCount) {
        // The count is incremented before the status is checked, so the fifth poll is the last.
        LOGGER.trace("inside work entry {} status polling. iteration : {}", workId, statusCheckRetryCount.incrementAndGet());
        try {
            DataExchangeStatus status = cnsDataExchangeService.getDataExchangeStatusById(workId);
            LOGGER.trace("WORK id {} status retrieved as {}.", workId,
                    status != null ? status.getStatusValue() : "");
            Set<String> errorStatusSet = Set.of(DataExchangeStatus.ERROR.getStatusValue(),
                    DataExchangeStatus.PLATFORMERROR.getStatusValue(),
                    DataExchangeStatus.PLUGINERROR.getStatusValue(),
                    DataExchangeStatus.MAXERRORRETRY.getStatusValue());
            // A missing status, or one without a value, is treated the same as an error status.
            if (status == null || status.getStatusValue() == null || errorStatusSet.contains(
                    status.getStatusValue())) {
                statusFuture.complete(NotificationSendResult.error("failure in processing work record.")
                );
                return;
            }
            // REJECTED counts as a successful send, the same as COMPLETE.
            if (status == DataExchangeStatus.COMPLETE
                    || status == DataExchangeStatus.REJECTED) {
                statusFuture.complete(NotificationSendResult.ok()
                );
                return;
            }
            // Example: polls run at 5, 10, 15, 20 and 25 seconds. If the entry is still pending at
            // the fifth poll, the count is 5 and the result becomes an error.
            if (statusCheckRetryCount.get() >= 5) {
                LOGGER.error(
                        "updating notificationsendresult as error after {} retry attempt.",
                        statusCheckRetryCount);
                statusFuture.complete(NotificationSendResult.error("status check retry count reached to max. please check the plugin status")
                );
            }
        } catch (Exception e) {
            // A lookup failure completes the future exceptionally, which also triggers the
            // cancellation set up in sendNotification.
            statusFuture.completeExceptionally(e);
        }
    }

    /**
     * Delegates to the data exchange service; the result is not filtered here.
     */
    public List<CNSChannel> getCNSChannels() {
        return cnsDataExchangeService.getCNSChannels();
    }
}
