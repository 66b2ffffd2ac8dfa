package com.telletix.dpa.alert.notification.service;

import com.telletix.dpa.alert.notification.model.AlertNotificationContext;
import com.telletix.dpa.contact.management.domain.Contact;
import com.telletix.dpa.notification.service.model.NotificationSendResult;

import java.util.Collection;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;

/**
 * Service which is responsible for sending out alert notifications to contact(s).
 *
 * @param <C>   recipient contact type which will be notified
 *
 */
public interface AlertNotificationService<C extends Contact> {

    /**
     * Sends an alert notification message about status change to the given contacts.
     *
     * @param alertNotificationContext   alert domain context {@link AlertNotificationContext}
     * @param alertNotifyMethods         list of contacts
     * @return  futures of the notification send results
     */
    @NotNull
    Collection<Future<NotificationSendResult>> sendNotifications(@NotNull AlertNotificationContext         alertNotificationContext,
                                                                 @NotNull Collection<C>  alertNotifyMethods);
}
