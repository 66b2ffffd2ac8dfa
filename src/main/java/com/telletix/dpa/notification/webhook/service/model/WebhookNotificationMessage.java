package com.telletix.dpa.notification.webhook.service.model;

import com.telletix.dpa.notification.service.model.NotificationMessage;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * An implementation of the {@link NotificationMessage} interface that holds data that will be used to send a webhook.
 * The message holds the data of the payload of the webhook, as well as a randomly generated messageId that can be used
 * to uniquely identify it from other messages.
 */
public class WebhookNotificationMessage implements NotificationMessage {

    @NotNull
    private final String messageId;

    @NotNull
    private final String webhookBody;

    public WebhookNotificationMessage(@NotNull final String webhookBody) {
        // The ID is random for each instance, never derived from the body, so two messages with
        // the same body have different IDs.
        this.messageId = UUID.randomUUID().toString();
        this.webhookBody = webhookBody;
    }

    @NotNull
    public String getBody() {
        return webhookBody;
    }

    @NotNull
    public String getMessageId() {
        return messageId;
    }

    /**
     * Includes the whole body, so logging this message logs the full webhook payload.
     */
    @Override
    public String toString() {
        return "WebhookNotificationMessage{" +
                "messageId='" + messageId + '\'' +
                ", webhookBody='" + webhookBody + '\'' +
                '}';
    }
}
