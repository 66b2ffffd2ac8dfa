package com.telletix.dpa.alert.notification.model.status;

import com.telletix.dpa.alert.domain.AlertStatus;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Alert status context for evaluation of boolean threshold.
 *
 */
public class AlertStatusBooleanThresholdContext extends AlertStatusThresholdContext {
    /**
     * This is fixed to TRUE for every instance. No constructor takes a value, so getValue always
     * returns TRUE.
     */
    @NotNull
    private final Boolean value     = Boolean.TRUE;

    /**
     * @param   status       result alert status
     * @param   description  threshold description for result alert
     */
    public AlertStatusBooleanThresholdContext(@NotNull AlertStatus status, @Nullable String description) {
        super(status, description);
    }

    /**
     * @param   status       result alert status
     */
    public AlertStatusBooleanThresholdContext(AlertStatus status) {
        // The description is left null, so the base toString prints description='null'.
        super(status, null);
    }

    @NotNull
    public Boolean getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "AlertStatusBooleanThresholdContext{" +
                "value=" + value +
                ", " + super.toString() +
                '}';
    }
}
