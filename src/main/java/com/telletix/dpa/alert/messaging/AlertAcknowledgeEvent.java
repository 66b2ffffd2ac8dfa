/*
 * Immutable event carrying two int ids, an AlertStatus and an AcknowledgeDetail, all set once by
 * the constructor and read through getters. Equality and hashing use all four fields, so events
 * with equal values are interchangeable in sets or as map keys.
 */
package com.telletix.dpa.alert.messaging;

import com.telletix.dpa.alert.domain.AcknowledgeDetail;
import com.telletix.dpa.alert.domain.AlertStatus;
import com.telletix.dpa.core.messaging.Event;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class AlertAcknowledgeEvent implements Event {

    private static final long serialVersionUID = -3035006452616164685L;

    private final int alertId;
    private final int dbId;
    /**
     * The annotation is not checked in the constructor, so a null is stored as given.
     */
    @NotNull
    private final AlertStatus status;
    @NotNull
    private final AcknowledgeDetail acknowledgeDetail;

    public AlertAcknowledgeEvent(int alertId, int dbId, @NotNull AlertStatus status, @NotNull AcknowledgeDetail acknowledgeDetail) {
        this.alertId = alertId;
        this.dbId = dbId;
        this.status = status;
        this.acknowledgeDetail = acknowledgeDetail;
    }

    public int getAlertId() {
        return alertId;
    }

    public int getDbId() {
        return dbId;
    }

    @NotNull
    public AlertStatus getStatus() {
        return status;
    }

    @NotNull
    public AcknowledgeDetail getAcknowledgeDetail() {
        return acknowledgeDetail;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof test also rejects null and accepts subclasses.
        if (!(o instanceof AlertAcknowledgeEvent)) {
            return false;
        }
        AlertAcknowledgeEvent that = (AlertAcknowledgeEvent) o;
        // Status is compared by reference while acknowledgeDetail uses its own equals, which needs
        // that field to be non-null.
        return alertId == that.alertId &&
                dbId == that.dbId &&
                status == that.status &&
                acknowledgeDetail.equals(that.acknowledgeDetail);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal events get equal hash codes.
        return Objects.hash(alertId, dbId, status, acknowledgeDetail);
    }

    @Override
    public String toString() {
        return "AlertAcknowledgeEvent{" +
                "alertId=" + alertId +
                ", dbId=" + dbId +
                ", status=" + status +
                ", acknowledgeDetail=" + acknowledgeDetail +
                '}';
    }
}
