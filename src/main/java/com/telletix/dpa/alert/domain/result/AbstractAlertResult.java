/*
 * Holds the metadata that every alert execution result shares: when the alert ran, optional lower
 * and upper thresholds, recipients grouped by alert status, the return type, and whether the
 * result is single or multi-valued. Subclasses such as SingleResultValue and MultiResultValue call
 * one of the two constructors and fix the cardinality themselves. All fields are final, so the
 * metadata is set once at construction.
 */
package com.telletix.dpa.alert.domain.result;

import com.telletix.dpa.alert.domain.AlertReturnCardinality;
import com.telletix.dpa.alert.domain.AlertReturnType;
import com.telletix.dpa.alert.domain.AlertStatus;

import java.time.ZonedDateTime;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Package-private, so only types in this package can extend it; it holds no result value itself,
 * and subclasses add that.
 */
abstract class AbstractAlertResult {
    @NotNull
    private final ZonedDateTime actionDate;

    @Nullable
    private final Double levelMin;

    @Nullable
    private final Double levelMax;

    /**
     * Never null after construction; the caller's map instance is kept as given, so later changes
     * to that map show through getRecipients.
     */
    @NotNull
    private final Map<AlertStatus, Set<String>> recipients;

    @NotNull
    private final AlertReturnType returnType;

    @NotNull
    private final AlertReturnCardinality cardinality;

    /**
     * Variant for results without thresholds, so levelMin and levelMax stay null.
     */
    AbstractAlertResult(@NotNull final AlertReturnType returnType, @NotNull final AlertReturnCardinality cardinality, @NotNull final ZonedDateTime actionDate,
                        @Nullable final Map<AlertStatus, Set<String>> recipients) {
        this.actionDate = actionDate;
        this.levelMin = null;
        this.levelMax = null;
        // A null argument becomes the empty immutable Map.of(), so callers can iterate without a
        // null check, but adding to that map throws UnsupportedOperationException.
        this.recipients = (recipients == null) ? Map.of() : recipients;
        this.returnType = returnType;
        this.cardinality = cardinality;
    }

    /**
     * Variant used when thresholds apply; either bound may still be null, and the two are stored
     * without comparing them.
     */
    AbstractAlertResult(@NotNull final AlertReturnType returnType, @NotNull final AlertReturnCardinality cardinality, @NotNull final ZonedDateTime actionDate,
                        @Nullable final Double levelMin, @Nullable final Double levelMax, @Nullable final Map<AlertStatus, Set<String>> recipients) {
        this.actionDate = actionDate;
        this.levelMin = levelMin;
        this.levelMax = levelMax;
        this.recipients = (recipients == null) ? Map.of() : recipients;
        this.returnType = returnType;
        this.cardinality = cardinality;
    }

    /**
     * Gets the date and time when the alert was last executed.
     *
     * @return The AlertValue's {@link #actionDate}.
     */
    @NotNull
    public ZonedDateTime getActionDate() {
        return this.actionDate;
    }

    /**
     * Gets the {@link #recipients}.
     *
     * @return The recipients.
     */
    @NotNull
    public Map<AlertStatus, Set<String>> getRecipients() {
        return this.recipients;
    }

    /**
     * Gets the return data structure type.
     *
     * @return The return data structure type.
     */
    @NotNull
    public AlertReturnType getReturnType() {
        return returnType;
    }

    /**
     * The return data structure cardinality.
     *
     * @return The return data structure cardinality.
     */
    @NotNull
    public AlertReturnCardinality getCardinality() {
        return cardinality;
    }

    /**
     * Optional threshold (lower bound) for alarm level calculation.
     *
     * @return The numeric value
     */
    @Nullable
    public Double getLevelMin() {
        return levelMin;
    }

    /**
     * Optional threshold (upper bound) for alarm level calculation.
     *
     * @return The numeric value
     */
    @Nullable
    public Double getLevelMax() {
        return levelMax;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        // Uses instanceof rather than a class check, so at this level two instances of different
        // subclasses with the same metadata are equal; the subclasses shown add their own getClass
        // check.
        if (!(o instanceof AbstractAlertResult)) {
            return false;
        }

        final AbstractAlertResult that = (AbstractAlertResult) o;

        // Map equality compares entries only, so a result built with null recipients (stored as
        // Map.of()) equals one built with an empty HashMap.
        return this.actionDate.equals(that.actionDate) && Objects.equals(this.levelMin, that.levelMin) && Objects.equals(this.levelMax, that.levelMax) && this.recipients
                .equals(that.recipients) && this.returnType == that.returnType && this.cardinality == that.cardinality;
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, which keeps the two consistent.
        return Objects.hash(this.actionDate, this.levelMin, this.levelMax, this.recipients, this.returnType, this.cardinality);
    }

    @Override
    public String toString() {
        return "AbstractAlertResult{" + "actionDate=" + this.actionDate + ", levelMin=" + this.levelMin + ", levelMax=" + this.levelMax + ", recipients=" + this.recipients
               + ", returnType=" + this.returnType + ", cardinality=" + this.cardinality + '}';
    }
}
