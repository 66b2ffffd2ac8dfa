package com.telletix.dpa.alert.domain.result;

import com.telletix.dpa.alert.domain.AlarmLevel;
import com.telletix.dpa.alert.domain.AlertStatus;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Domain type encapsulating results of alert execution that represents the alerts with data type {@link AlarmLevel}
 */
public final class AlarmLevelAlertValue extends AlertValue<AlarmLevel> {
    /**
     * Creates an AlarmLevelAlertValue
     *
     * @param value       The alarm level value.
     * @param status      The alert code.
     * @param description The message description.
     */
    public AlarmLevelAlertValue(@Nullable final AlarmLevel value, @NotNull final AlertStatus status, @Nullable final String description) {
        super(value, status, description);
    }
}
