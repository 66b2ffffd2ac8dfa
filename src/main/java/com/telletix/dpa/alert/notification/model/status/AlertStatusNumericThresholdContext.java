package com.telletix.dpa.alert.notification.model.status;

import com.telletix.dpa.alert.domain.AlertStatus;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Alert status context for numeric threshold.
 *
 */
public class AlertStatusNumericThresholdContext extends AlertStatusThresholdContext {

    /**
     * Either bound may be null. Nothing here checks that minimalValue is not above maximalValue.
     */
    @Nullable
    private final Double minimalValue;

    @Nullable
    private final Double maximalValue;

    /**
     * @param   status          result alert status
     * @param   description  threshold description for result alert
     * @param   minimalValue    minimal value for threshold
     * @param   maximalValue    maximal value for threshold
     */
    public AlertStatusNumericThresholdContext(@NotNull AlertStatus status, @Nullable String description, @Nullable Double minimalValue, @Nullable Double maximalValue) {
        super(status, description);
        this.minimalValue = minimalValue;
        this.maximalValue = maximalValue;
    }

    /**
     * @param   status          result alert status
     * @param   minimalValue    minimal value for threshold
     * @param   maximalValue    maximal value for threshold
     */
    public AlertStatusNumericThresholdContext(@NotNull AlertStatus status, @Nullable Double minimalValue, @Nullable Double maximalValue) {
        // The description is left null, so the base toString prints description='null'.
        super(status, null);
        this.minimalValue = minimalValue;
        this.maximalValue = maximalValue;
    }

    /**
     * The getters are named from/to, but they return minimalValue and maximalValue.
     */
    @Nullable
    public Double getFrom() {
        return minimalValue;
    }

    @Nullable
    public Double getTo() {
        return maximalValue;
    }

    @Override
    public String toString() {
        // A missing bound is printed as null, e.g. "from=10.0, to=null,
        // AlertStatusThresholdContext{...}".
        return "AlertStatusNumericThresholdContext{" +
                "from=" + minimalValue +
                ", to=" + maximalValue +
                ", " + super.toString() +
                '}';
    }
}
