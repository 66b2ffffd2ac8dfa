package com.telletix.dpa.alert.domain.result;

import com.telletix.dpa.alert.domain.AlertStatus;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Raw data that the monitoring alert ran and returned.
 */
public class RawAlertValue {

    @Nullable
    private final String value;

    @NotNull
    private final AlertStatus status;

    @Nullable
    private final String description;

    /**
     * Creates a RawAlertValue.
     *
     * @param value       The alert value.
     * @param status      The alert code.
     * @param description The message description.
     */
    public RawAlertValue(@Nullable final String value, @NotNull final AlertStatus status, @Nullable final String description) {
        this.value = value;
        this.status = status;
        this.description = description;
    }

    /**
     * Gets the {@link #description}.
     *
     * @return The description of the result.
     */
    @Nullable
    public String getDescription() {
        return description;
    }

    /**
     * Gets the {@link #value}.
     *
     * @return The value of the result.
     */
    @Nullable
    public String getValue() {
        return value;
    }

    /**
     * Gets the {@link #status}.
     *
     * @return The code/status of the result.
     */
    @NotNull
    public AlertStatus getStatus() {
        return this.status;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof RawAlertValue)) {
            return false;
        }

        final RawAlertValue that = (RawAlertValue) o;

        return Objects.equals(this.value, that.value) && this.status == that.status && Objects.equals(this.description, that.description);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.value, this.status, this.description);
    }

    @Override
    public String toString() {
        return "RawAlertValue{value='" + this.value + '\'' + ", status=" + this.status + ", description='" + this.description + '\'' + '}';
    }
}
