/*
 * Holds one immutable snapshot of an alert's state for one database: its status, a single or
 * multi-row current value, a description, last run and last change times and acknowledgement
 * details. Every field is set once by the constructor and only read afterwards. Equals and
 * hashCode cover all eight fields, so two details match only when every value, timestamp and
 * acknowledgement is equal.
 */
package com.telletix.dpa.alert.status.domain;

import com.telletix.dpa.alert.domain.AcknowledgeDetail;
import com.telletix.dpa.alert.domain.AlertStatus;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("PMD.BeanMembersShouldSerialize")
public class AlertStatusDetail {
    @NotNull
    private final AlertStatus status;
    @Nullable
    private final String value;
    @Nullable
    private final List<CurrentMultiResult> multiValue;
    @NotNull
    private final String dbName;
    @Nullable
    private final String description;
    @Nullable
    private final ZonedDateTime lastRun;
    @Nullable
    private final ZonedDateTime lastChange;
    @Nullable
    private final AcknowledgeDetail acknowledgeDetail;

    /**
     * The parameters take description before dbName, unlike the field order, so callers passing
     * the two strings by position must keep this order.
     */
    @SuppressWarnings("PMD.ExcessiveParameterList")
    public AlertStatusDetail(@NotNull AlertStatus status,
                             @Nullable String value,
                             @Nullable List<CurrentMultiResult> multiValue,
                             @Nullable String description,
                             @NotNull String dbName,
                             @Nullable ZonedDateTime lastRun,
                             @Nullable ZonedDateTime lastChange,
                             @Nullable AcknowledgeDetail acknowledgeDetail) {
        this.status = status;
        this.value = value;
        // The list is stored as passed, not copied, so later changes to it show through
        // getMultiValue and alter equals and hashCode.
        this.multiValue = multiValue;
        this.description = description;
        this.dbName = dbName;
        this.lastRun = lastRun;
        this.lastChange = lastChange;
        this.acknowledgeDetail = acknowledgeDetail;
    }

    @NotNull
    public AlertStatus getStatus() {
        return status;
    }

    @Nullable
    public String getValue() {
        return value;
    }

    @Nullable
    public List<CurrentMultiResult> getMultiValue() {
        return multiValue;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @NotNull
    public String getDbName() {
        return dbName;
    }

    @Nullable
    public ZonedDateTime getLastRun() {
        return lastRun;
    }

    @Nullable
    public ZonedDateTime getLastChange() {
        return lastChange;
    }

    @Nullable
    public AcknowledgeDetail getAcknowledgeDetail() {
        return acknowledgeDetail;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // AlertStatusDetail.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AlertStatusDetail that = (AlertStatusDetail) o;
        // Status is an enum and is compared by identity; dbName is compared without a null check,
        // relying on its non-null contract, while the nullable fields go through Objects.equals.
        return status == that.status && Objects.equals(value, that.value) &&
            Objects.equals(multiValue, that.multiValue) &&
            Objects.equals(description, that.description) &&
            dbName.equals(that.dbName) && Objects.equals(lastRun, that.lastRun) &&
            Objects.equals(lastChange, that.lastChange) &&
            Objects.equals(acknowledgeDetail, that.acknowledgeDetail);
    }

    @Override
    public int hashCode() {
        return Objects.hash(status, value, multiValue, description, dbName, lastRun, lastChange,
            acknowledgeDetail);
    }

    @Override
    public String toString() {
        // Only value and dbName are wrapped in quotes; description and the other fields print
        // bare, and null fields print as "null".
        return "AlertStatusDetail{" +
            "status=" + status +
            ", value='" + value + '\'' +
            ", multiValue=" + multiValue +
            ", description=" + description +
            ", dbName='" + dbName + '\'' +
            ", lastRun=" + lastRun +
            ", lastChange=" + lastChange +
            ", acknowledgeDetail=" + acknowledgeDetail +
            '}';
    }
}
