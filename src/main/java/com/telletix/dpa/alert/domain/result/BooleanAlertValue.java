package com.telletix.dpa.alert.domain.result;

import com.telletix.dpa.alert.domain.AlertStatus;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Domain type encapsulating results of alert execution that represents the alerts with data type {@link Boolean}
 */
public final class BooleanAlertValue extends AlertValue<Boolean> {
    /**
     * Creates a BooleanAlertValue
     *
     * @param value       The boolean value.
     * @param status      The alert code.
     * @param description The message description.
     */
    public BooleanAlertValue(@Nullable final Boolean value, @NotNull final AlertStatus status, @Nullable final String description) {
        super(value, status, description);
    }
}
