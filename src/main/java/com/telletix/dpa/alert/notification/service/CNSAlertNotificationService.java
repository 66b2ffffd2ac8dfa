/*
 * Sends one alert to a group of CNS contacts. It builds a single message from the alert context
 * and passes that message, along with the whole target collection, to a notification service. Both
 * collaborators arrive through the constructor and are held in final fields, so the class keeps no
 * other state.
 */
package com.telletix.dpa.alert.notification.service;

import com.telletix.dpa.alert.notification.model.AlertNotificationContext;
import com.telletix.dpa.contact.management.cns.domain.CNSContact;
import com.telletix.dpa.notification.platformconnect.service.model.CNSNotificationMessage;
import com.telletix.dpa.notification.service.NotificationService;
import com.telletix.dpa.notification.service.model.NotificationSendResult;

import java.util.Collection;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;

public class CNSAlertNotificationService implements AlertNotificationService<CNSContact> {

    @NotNull
    private final NotificationMessageBuilder<CNSNotificationMessage> notificationMessageBuilder;

    @NotNull
    private final NotificationService<CNSContact, CNSNotificationMessage> notificationService;

    public CNSAlertNotificationService(@NotNull final NotificationService<CNSContact, CNSNotificationMessage> notificationService,
                                       @NotNull final NotificationMessageBuilder<CNSNotificationMessage> notificationMessageBuilder) {
        this.notificationService = notificationService;
        this.notificationMessageBuilder = notificationMessageBuilder;
    }

    @NotNull
    @Override
    public Collection<Future<NotificationSendResult>> sendNotifications(@NotNull final AlertNotificationContext alertNotificationContext,
                                                              @NotNull final Collection<CNSContact> notificationTargets) {
        // The message is built once per call, and the same instance goes out with every target.
        // The futures are returned as the notification service produces them, without waiting on
        // any of them.
        return notificationService.sendNotifications(notificationMessageBuilder.buildMessage(alertNotificationContext), notificationTargets);
    }
}
