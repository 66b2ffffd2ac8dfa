package com.telletix.dpa.alert.notification.model;

import java.time.ZonedDateTime;

import org.jetbrains.annotations.NotNull;

/**
 * Context of the run of a notified alert.
 *
 */
public final class AlertExecutionDetailsContext {

    /**
     * The time keeps the zone it was given. Formatting shows it in that zone without converting.
     */
    @NotNull
    private final ZonedDateTime executionTime;

    /**
     * @param   executionTime   when the alert ran, in the time zone of the DPA server
     */
    public AlertExecutionDetailsContext(@NotNull ZonedDateTime executionTime) {
        this.executionTime = executionTime;
    }

    @NotNull
    public ZonedDateTime getExecutionTime() {
        return executionTime;
    }

    @Override
    public String toString() {
        return "AlertExecutionDetailsContext{" +
                "executionTime=" + executionTime +
                '}';
    }
}
