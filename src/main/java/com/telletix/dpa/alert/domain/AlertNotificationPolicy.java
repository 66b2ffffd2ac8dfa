package com.telletix.dpa.alert.domain;

import org.jetbrains.annotations.Nullable;

/**
 * Domain type representing notification policy
 */
public enum AlertNotificationPolicy {

    /**
     * STATUS_NOT_NORMAL - Notify If Status is Not Normal
     * STATUS_CHANGED - Notify If Status Has Changed
     * STATUS_NOT_VISITED - Notify Every Time Status Is Not Visited
     */
    STATUS_NOT_NORMAL,
    STATUS_CHANGED,
    STATUS_NOT_VISITED;

    /**
     * Parse the String value to AlertNotificationPolicy type, ignoring case.
     *
     * @param value String value
     * @return AlertNotificationPolicy, or null if value is null
     * @throws IllegalArgumentException if value matches no constant
     */
    @Nullable
    public static AlertNotificationPolicy parseValue(@Nullable final String value) {
        if (value == null) {
            return null;
        }
        for (AlertNotificationPolicy alertNotificationPolicy : AlertNotificationPolicy.values()) {
            if (alertNotificationPolicy.name().equalsIgnoreCase(value)) {
                return alertNotificationPolicy;
            }
        }
        throw new IllegalArgumentException("Invalid enum value: " + value);
    }

}
