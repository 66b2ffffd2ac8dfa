/*
 * Immutable value that pairs an alert status with an AcknowledgeDetail. Two instances are equal
 * only when both parts match, and hashCode combines the same two fields, so it stays consistent
 * with equals.
 */
package com.telletix.dpa.alert.status.acknowledge.domain;

import com.telletix.dpa.alert.domain.AcknowledgeDetail;
import com.telletix.dpa.alert.domain.AlertStatus;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Result of an acknowledge or unacknowledge action: the status of the alert when the action was taken and the
 * details of the action.
 */
public class AcknowledgeStatusDetail {

    @NotNull
    private final AlertStatus status;
    @NotNull
    private final AcknowledgeDetail detail;

    public AcknowledgeStatusDetail(@NotNull AlertStatus status, @NotNull AcknowledgeDetail detail) {
        this.status = status;
        this.detail = detail;
    }

    @NotNull
    public AlertStatus getStatus() {
        return status;
    }

    @NotNull
    public AcknowledgeDetail getDetail() {
        return detail;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals an
        // instance of this class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AcknowledgeStatusDetail that = (AcknowledgeStatusDetail) o;
        // Status is compared by identity, which is exact for enum constants; detail.equals relies
        // on detail being non-null, as annotated.
        return status == that.status && detail.equals(that.detail);
    }

    @Override
    public int hashCode() {
        return Objects.hash(status, detail);
    }

    @Override
    public String toString() {
        return "AcknowledgeStatusDetail{" +
                "status=" + status +
                ", detail=" + detail +
                '}';
    }
}
