/*
 * Services a webhook contact can target; two are defined.
 */
package com.telletix.dpa.contact.management.webhook.domain;

public enum WebhookServiceName {
    TEAMS,
    SLACK
}
