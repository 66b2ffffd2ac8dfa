/*
 * Holds one status history entry in final fields: the event time, an optional status and recipient
 * strings grouped by status, exposed through getters and a toString for logging. The recipients
 * map is stored and returned exactly as passed in, so anything that changes it changes this entry
 * too.
 */
package com.telletix.dpa.alert.status.detail.domain;

import com.telletix.dpa.alert.domain.AlertStatus;

import java.time.ZonedDateTime;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("checkstyle:DesignForExtension")
public class AlertStatusHistoryDetail {

    @NotNull
    private final ZonedDateTime eventDate;
    /**
     * May be null, in which case toString prints alertStatus=null.
     */
    @Nullable
    private final AlertStatus alertStatus;
    /**
     * Each status key maps to the set of recipient strings recorded for it.
     */
    @NotNull
    private final Map<AlertStatus, Set<String>> recipients;

    public AlertStatusHistoryDetail(@NotNull ZonedDateTime eventDate, @Nullable AlertStatus alertStatus,
                                    @NotNull Map<AlertStatus, Set<String>> recipients) {
        this.eventDate = eventDate;
        this.alertStatus = alertStatus;
        this.recipients = recipients;
    }

    @NotNull
    public ZonedDateTime getEventDate() {
        return eventDate;
    }

    @Nullable
    public AlertStatus getAlertStatus() {
        return alertStatus;
    }

    @NotNull
    public Map<AlertStatus, Set<String>> getRecipients() {
        return recipients;
    }

    @Override
    public String toString() {
        return "AlertStatusHistoryDetail{" +
                "eventDate=" + eventDate +
                ", alertStatus=" + alertStatus +
                ", recipients=" + recipients +
                '}';
    }

}
