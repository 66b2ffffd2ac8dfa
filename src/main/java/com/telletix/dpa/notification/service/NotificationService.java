/*
 * Contract for delivering a notification message to contacts of a chosen contact type, with a
 * single-contact test send and a bulk send whose results come back asynchronously.
 */
package com.telletix.dpa.notification.service;

import com.telletix.dpa.contact.management.domain.Contact;
import com.telletix.dpa.notification.service.model.NotificationMessage;
import com.telletix.dpa.notification.service.model.NotificationSendResult;

import java.util.Collection;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;

public interface NotificationService<C extends Contact, M extends NotificationMessage> {
    @NotNull
    NotificationSendResult testService(@NotNull C contact);
    /**
     * Results arrive as futures, so callers must wait on each one to learn its outcome.
     */
    @NotNull
    Collection<Future<NotificationSendResult>> sendNotifications(@NotNull M notificationMessage,
                                                                 @NotNull Collection<C> contacts);
}
