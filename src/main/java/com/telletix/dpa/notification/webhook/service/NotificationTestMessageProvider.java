/*
 * Builds a fixed sample webhook payload for a given service type, so a contact's endpoint can be
 * exercised without a real notification. getMessage picks one of two private builders from the
 * enum, and each builder wraps a hard-coded JSON-like body in a new WebhookNotificationMessage; no
 * state is kept between calls.
 */
package com.telletix.dpa.notification.webhook.service;

import com.telletix.dpa.contact.management.webhook.domain.WebhookServiceName;
import com.telletix.dpa.notification.webhook.service.model.WebhookNotificationMessage;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationTestMessageProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(NotificationTestMessageProvider.class);
    
    /**
     * Provides a message for testing. The type of the message is based on the provided webhook service name parameter.
     *
     * @param serviceName  webhook service type
     * @return a test message
     */
    @NotNull
    public WebhookNotificationMessage getMessage(@NotNull final WebhookServiceName serviceName) {
        LOGGER.trace("getMessage(serviceName = [{}])", serviceName);
        
        // A null serviceName fails here with NullPointerException from the switch before reaching
        // default; any constant other than TEAMS or SLACK reaches default and throws
        // IllegalArgumentException.
        switch (serviceName) {
            case TEAMS:
                return getTeamsMessage();
            case SLACK:
                return getSlackMessage();
            default:
                throw new IllegalArgumentException("Unsupported webhook service type.");
        }
    }
    
    private WebhookNotificationMessage getTeamsMessage() {
        LOGGER.trace("getTeamsMessage()");
        
        // Card-style body with single-quoted keys and strings; a new message object is created on
        // every call, so callers never share an instance.
        return new WebhookNotificationMessage("{\n" +
            "    '@type': 'MessageCard',\n" +
            "    '@context': 'http://schema.org/extensions',\n" +
            "    'summary': 'TelleTix DPA — Test Webhook',\n" +
            "    'sections': [{\n" +
            "        'activityTitle': 'Test Webhook',\n" +
            "        'activitySubtitle': 'Sent from TelleTix DPA — Please disregard.',\n" +
            "        'markdown': true\n" +
            "    }]\n" +
            "}");
    }
    
    private WebhookNotificationMessage getSlackMessage() {
        LOGGER.trace("getSlackMessage()");
        
        return new WebhookNotificationMessage("{\n" +
            "    username:\"TelleTix DPA\",\n" +
            "    text: \"*Test Webhook* sent from TelleTix DPA — Please disregard.\",\n" +
            "    icon_emoji: \":lion_face:\"\n" +
            "}");
    }
}
