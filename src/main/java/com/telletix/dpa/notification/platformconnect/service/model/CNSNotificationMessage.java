package com.telletix.dpa.notification.platformconnect.service.model;

import com.telletix.dpa.notification.service.model.NotificationMessage;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Notification sent to CNS (Cloud Notification Service) contacts through Platform Connect. The content is the set of
 * named values handed to the plugin in a WORK entry (e.g. ALERTID, ACTIONDATE, DB_ID).
 */
public class CNSNotificationMessage implements NotificationMessage {

    /**
     * The map is the only state. Callers fill it through getContent, and CNSNotificationService
     * passes it on with setContent. A HashMap, so it is not synchronized.
     */
    @NotNull
    private final Map<String, Object> content = new HashMap<>();

    /**
     * @return the content of the message; modifiable, values are put in place.
     */
    @NotNull
    public Map<String, Object> getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "CNSNotificationMessage{" +
                "content=" + content +
                '}';
    }
}
