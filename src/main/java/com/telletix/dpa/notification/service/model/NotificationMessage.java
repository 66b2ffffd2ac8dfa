/*
 * Marker type with no members, bounding the message type parameter of notification services.
 */
package com.telletix.dpa.notification.service.model;

public interface NotificationMessage {
}
