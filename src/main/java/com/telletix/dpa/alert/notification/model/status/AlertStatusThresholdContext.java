package com.telletix.dpa.alert.notification.model.status;

import com.telletix.dpa.alert.domain.AlertStatus;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Alert status threshold context used for notifications.
 *
 */
public class AlertStatusThresholdContext {

    /** Alert status assigned */
    @NotNull
    private final AlertStatus status;

    /** Alert threshold string, context of change for notification */
    @Nullable
    private final String description;

    /**
     * @param   status       result alert status
     * @param   description  threshold description for result alert
     */
    public AlertStatusThresholdContext(@NotNull AlertStatus status, @Nullable String description) {
        // This is the base of the alarm, boolean and numeric threshold contexts. Status and
        // description are final and cannot change after construction.
        this.status         = status;
        this.description    = description;
    }

    @NotNull
    public AlertStatus getStatus() {
        return status;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // A null description is printed as description='null'.
        return "AlertStatusThresholdContext{" +
                "status=" + status +
                ", description='" + description + '\'' +
                '}';
    }
}
