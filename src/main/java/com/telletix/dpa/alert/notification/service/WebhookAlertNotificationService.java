/*
 * Sends an alert to webhook contacts by grouping them by service name, building one message per
 * group with the builder registered for that name, and passing each group and its message to the
 * shared notification service. The pending results of all groups are merged into one list. A
 * service name with no registered builder makes the call throw.
 */
package com.telletix.dpa.alert.notification.service;

import com.telletix.dpa.alert.notification.model.AlertNotificationContext;
import com.telletix.dpa.contact.management.webhook.domain.WebhookContact;
import com.telletix.dpa.contact.management.webhook.domain.WebhookServiceName;
import com.telletix.dpa.notification.service.NotificationService;
import com.telletix.dpa.notification.service.model.NotificationSendResult;
import com.telletix.dpa.notification.webhook.service.model.WebhookNotificationMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class WebhookAlertNotificationService implements AlertNotificationService<WebhookContact> {

    @NotNull
    private final Map<WebhookServiceName, NotificationMessageBuilder<WebhookNotificationMessage>> notificationMessageBuilders;
    @NotNull
    private final NotificationService<WebhookContact, WebhookNotificationMessage> notificationService;

    public WebhookAlertNotificationService(@NotNull NotificationService<WebhookContact, WebhookNotificationMessage> notificationService,
                                           @NotNull Map<WebhookServiceName, NotificationMessageBuilder<WebhookNotificationMessage>> notificationMessageBuilders) {
        this.notificationMessageBuilders = notificationMessageBuilders;
        this.notificationService = notificationService;
    }

    @Override
    @NotNull
    public Collection<Future<NotificationSendResult>> sendNotifications(@NotNull AlertNotificationContext context, @NotNull Collection<WebhookContact> contacts) {
        // Each contact goes under its service name, so three contacts on two services give two
        // groups and two built messages. An empty contact collection yields no groups and an empty
        // result.
        Map<WebhookServiceName, List<WebhookContact>> contactsByServiceName = contacts.stream()
                .collect(Collectors.groupingBy(WebhookContact::getServiceName));
        List<Future<NotificationSendResult>> results = new ArrayList<>();

        for (Map.Entry<WebhookServiceName, List<WebhookContact>> serviceContacts : contactsByServiceName.entrySet()) {
            // The message is built once per group from the alert context and shared by every
            // contact in that group.
            Collection<Future<NotificationSendResult>> sendResults = this.notificationService.sendNotifications(
                    this.getMessageBuilder(serviceContacts.getKey()).buildMessage(context),
                    serviceContacts.getValue());
            // Futures are collected without waiting on them, so the caller decides when to block
            // on the sends.
            results.addAll(sendResults);
        }
        return results;
    }

    @NotNull
    private NotificationMessageBuilder<WebhookNotificationMessage> getMessageBuilder(@NotNull WebhookServiceName serviceName) {
        NotificationMessageBuilder<WebhookNotificationMessage> messageBuilder = this.notificationMessageBuilders.get(serviceName);
        // This throw happens inside the send loop, so groups handled in earlier iterations have
        // already been sent and later groups are skipped.
        if (messageBuilder == null) {
            throw new UnsupportedOperationException("Cannot build message for given service: " + serviceName);
        }
        return messageBuilder;
    }
}
