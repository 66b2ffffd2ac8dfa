package com.telletix.dpa.alert.notification.service;

import com.telletix.dpa.alert.notification.model.AlertNotificationContext;
import com.telletix.dpa.notification.service.model.NotificationMessage;

import org.jetbrains.annotations.NotNull;

/**
 * Builds message used for notification handlers.
 *
 * @param <T>   type of message that is built
 *
 */
@FunctionalInterface
public interface NotificationMessageBuilder<T extends NotificationMessage> {

    /**
     * Builds message from alert notification context object.
     *
     * @param alertNotificationContext   alert domain context
     * @return message for delivery
     */
    @NotNull
    T buildMessage(@NotNull AlertNotificationContext alertNotificationContext);
}
