package com.telletix.dpa.alert.domain;

import java.io.Serializable;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Domain type used for indication state of metric.
 */
public class AlertLevel implements Serializable {

    private static final long serialVersionUID = 3434749286111683541L;

    @NotNull
    private final AlertStatus status;

    @Nullable
    private final Integer contactId;

    /**
     * Creates alert level domain object.
     *
     * @param status    Status of the alert.
     * @param contactId DPA user contact id
     */
    public AlertLevel(@NotNull final AlertStatus status, @Nullable Integer contactId) {
        this.status = status;
        this.contactId = contactId;
    }

    /**
     * Gets status of the alert.
     *
     * @return status of the alert.
     */
    @NotNull
    public AlertStatus getStatus() {
        return status;
    }

    /**
     * Gets DPA user contact ID.
     *
     * @return dpa user contact ID
     */
    @Nullable
    public Integer getContactId() {
        return contactId;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o)
            return true;
        if (!(o instanceof AlertLevel))
            return false;
        final AlertLevel that = (AlertLevel) o;
        return status == that.status &&
               Objects.equals(contactId, that.contactId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(status, contactId);
    }

    @Override
    public String toString() {
        return "AlertLevel{" +
               "status=" + status +
               ", contactId=" + contactId +
               '}';
    }
}
