/*
 * Immutable value for one named entry of a multi-result alert's latest run: its name, value and
 * description as text, plus its status. equals, hashCode and toString all cover the same four
 * fields, so instances can serve as set elements or map keys.
 */
package com.telletix.dpa.alert.status.domain;

import com.telletix.dpa.alert.domain.AlertStatus;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One named result of the latest run of a multi-result alert.
 */
public class CurrentMultiResult {
    /**
     * Name, value and description may all be null; equals and hashCode go through Objects, so two
     * nulls count as equal.
     */
    @Nullable
    private final String name;
    @Nullable
    private final String value;
    @Nullable
    private final String description;
    @NotNull
    private final AlertStatus status;

    public CurrentMultiResult(@Nullable String name,
                              @Nullable String value,
                              @Nullable String description,
                              @NotNull AlertStatus status) {
        this.name = name;
        this.value = value;
        this.description = description;
        this.status = status;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public String getValue() {
        return value;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @NotNull
    public AlertStatus getStatus() {
        return status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires an exact class match, so subclasses are never equal to this type.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CurrentMultiResult that = (CurrentMultiResult) o;
        return Objects.equals(name, that.name) && Objects.equals(value, that.value) &&
            Objects.equals(description, that.description) && status == that.status;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value, description, status);
    }

    @Override
    public String toString() {
        // A null text field prints as the word null inside quotes, for example value='null', so
        // here a missing value looks the same as the string null.
        return "CurrentMultiResult{" +
            "name='" + name + '\'' +
            ", value='" + value + '\'' +
            ", description='" + description + '\'' +
            ", status=" + status +
            '}';
    }
}
