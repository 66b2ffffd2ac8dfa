/*
 * Pairs one AlertValue with the shared result metadata from AbstractAlertResult, always with
 * SINGLE cardinality. Callers choose the constructor with or without thresholds. The value is
 * stored as passed and returned by getValue.
 */
package com.telletix.dpa.alert.domain.result;

import com.telletix.dpa.alert.domain.AlertReturnCardinality;
import com.telletix.dpa.alert.domain.AlertReturnType;
import com.telletix.dpa.alert.domain.AlertStatus;

import java.io.Serializable;
import java.time.ZonedDateTime;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Domain type representing a single {@link AlertValue}.
 *
 * @param <T> Data type of the {@link AlertValue}'s value.
 */
public class SingleResultValue<T extends Serializable> extends AbstractAlertResult {
    @NotNull
    private final AlertValue<T> value;

    public SingleResultValue(@NotNull final AlertReturnType returnType, @NotNull final ZonedDateTime actionDate, @NotNull final AlertValue<T> value,
                             @Nullable final Map<AlertStatus, Set<String>> recipients) {
        // Cardinality is hard-wired to SINGLE here and in the other constructor, so it always
        // matches holding one value; thresholds stay null in this variant.
        super(returnType, AlertReturnCardinality.SINGLE, actionDate, recipients);
        this.value = value;
    }

    public SingleResultValue(@NotNull final AlertReturnType returnType, @NotNull final ZonedDateTime actionDate, @NotNull final AlertValue<T> value,
                             @Nullable final Double levelMin, @Nullable final Double levelMax, @Nullable final Map<AlertStatus, Set<String>> recipients) {
        super(returnType, AlertReturnCardinality.SINGLE, actionDate, levelMin, levelMax, recipients);
        this.value = value;
    }

    /**
     * The computed value. This is an {@link AlertValue} with the data type of this result.
     *
     * @return The {@link #value}.
     */
    @NotNull
    public AlertValue<T> getValue() {
        return value;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        // The exact-class check keeps a SingleResultValue from equalling a MultiResultValue with
        // matching metadata, which the base instanceof check alone would allow.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        final SingleResultValue<?> that = (SingleResultValue<?>) o;

        // Generic type arguments are erased at runtime, so two results with different T are told
        // apart only through the equals of their AlertValue.
        return this.value.equals(that.value) && super.getActionDate().equals(that.getActionDate()) && Objects.equals(super.getLevelMin(), that.getLevelMin()) && Objects
                .equals(super.getLevelMax(), that.getLevelMax()) && super.getRecipients().equals(that.getRecipients()) && super.getReturnType() == that.getReturnType() && super
                .getCardinality() == that.getCardinality();
    }

    @Override
    public int hashCode() {
        // Combines the base hash of the metadata with the hash of the value, matching the fields
        // that equals uses.
        return Objects.hash(super.hashCode(), this.value);
    }

    @Override
    public String toString() {
        // Lists the value first, then the base fields read through their getters, because those
        // fields are private to the base class.
        return "SingleResultValue{value=" + value + ", actionDate=" + super.getActionDate() + ", levelMin=" + super.getLevelMin() + ", levelMax=" + super.getLevelMax()
               + ", recipients=" + super.getRecipients() + ", returnType=" + super.getReturnType() + ", cardinality=" + super.getCardinality() + '}';
    }
}
