package com.telletix.dpa.alert.domain.result;

import com.telletix.dpa.alert.domain.AlertStatus;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Domain type encapsulating results of alert execution that represents the alerts with data type {@link Double}
 */
public final class NumericAlertValue extends AlertValue<Double> {
    /**
     * Creates a NumericAlertValue
     *
     * @param value       The numeric value.
     * @param status      The alert code.
     * @param description The message description.
     */
    public NumericAlertValue(@Nullable final Double value, @NotNull final AlertStatus status, @Nullable final String description) {
        super(value, status, description);
    }
}
