/*
 * Extends the status threshold context with the alarm level that produced the status, so that one
 * result carries the status, an optional description and the level together. Both constructors
 * pass the status and description to the parent and then set the level.
 */
package com.telletix.dpa.alert.notification.model.status;

import com.telletix.dpa.alert.domain.AlarmLevel;
import com.telletix.dpa.alert.domain.AlertStatus;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Alert status context for evaluation of Alarm threshold.
 *
 */
public class AlertStatusAlarmThresholdContext extends AlertStatusThresholdContext {
    @NotNull private final AlarmLevel alarmLevel;

    public AlertStatusAlarmThresholdContext(@NotNull AlertStatus status,
                                             @Nullable String description,
                                             @NotNull AlarmLevel alarmLevel) {
        super(status, description);
        this.alarmLevel = alarmLevel;
    }

    /**
     * @param   status      result alert status
     * @param   alarmLevel  alarmLevel triggered
     */
    public AlertStatusAlarmThresholdContext(@NotNull AlertStatus status, @NotNull AlarmLevel alarmLevel) {
        // With no description, the parent's toString prints description='null'.
        super(status, null);
        this.alarmLevel = alarmLevel;
    }

    /**
     * @return Alarm level triggered by alert.
     */
    @NotNull
    public AlarmLevel getAlarmLevel() {
        return alarmLevel;
    }

    @Override
    public String toString() {
        // Prints the level before the parent's fields, e.g. alarmLevel=L,
        // AlertStatusThresholdContext{status=S, description='null'} inside the outer braces.
        return "AlertStatusAlarmThresholdContext{" +
                "alarmLevel=" + alarmLevel +
                ", " + super.toString() +
                '}';
    }
}
