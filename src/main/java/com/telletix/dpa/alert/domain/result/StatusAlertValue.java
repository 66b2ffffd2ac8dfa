package com.telletix.dpa.alert.domain.result;

import com.telletix.dpa.alert.domain.AlertStatus;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Domain type encapsulating results of alert execution that represents the alerts with data type {@link AlertStatus}
 */
public final class StatusAlertValue extends AlertValue<AlertStatus> {
    /**
     * Creates a StatusAlertValue
     *
     * @param value       The status value.
     * @param status      The alert code.
     * @param description The message description.
     */
    public StatusAlertValue(@Nullable final AlertStatus value, @NotNull final AlertStatus status, @Nullable final String description) {
        super(value, status, description);
    }
}
