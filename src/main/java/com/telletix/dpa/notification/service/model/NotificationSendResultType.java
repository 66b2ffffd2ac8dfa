/*
 * The two outcomes a send result can report: success or failure.
 */
package com.telletix.dpa.notification.service.model;

public enum NotificationSendResultType {
    OK,
    ERROR
}
