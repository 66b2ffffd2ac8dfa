package com.telletix.dpa.notification.email;

/**
 * Priority of an {@link EmailMessage}, as shown by mail clients.
 */
public enum EmailPriority {
    /**
     * Sent as X-Priority "1 (Highest)"; NORMAL as 3, LOW as 5.
     */
    HIGH,
    NORMAL,
    LOW
}
