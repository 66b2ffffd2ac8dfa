/*
 * Describes the value an alert evaluation returns as an immutable pair of cardinality and return
 * type, with an optional unit and category label. Two constructors cover the cases with and
 * without the optional texts. Equality, hashing and the string form use all four fields.
 */
package com.telletix.dpa.alert.definition.domain;

import com.telletix.dpa.alert.domain.AlertReturnCardinality;
import com.telletix.dpa.alert.domain.AlertReturnType;

import java.io.Serializable;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A domain object used to define properties which are used to describe or distinguish the value
 * to be returned on alert execution.
 */
@SuppressWarnings({"squid:MissingDeprecatedCheck", "NullableProblems"})
public class AlertReturnValue implements Serializable {
    // Keeps the serialized form compatible across builds, and changing it breaks deserialization
    // of values stored earlier.
    private static final long serialVersionUID = -5147068659960867789L;

    @NotNull
    private final AlertReturnCardinality cardinality;
    @Nullable
    private final String unit;
    @Nullable
    private final String categoryLabel;
    @NotNull
    private final AlertReturnType returnType;

    // Shorthand for a value with no unit or category label, which is equal to the four-argument
    // form called with null for both.
    public AlertReturnValue(final @NotNull AlertReturnCardinality cardinality,
                            final @NotNull AlertReturnType returnType) {
        this.cardinality = cardinality;
        this.returnType = returnType;
        this.unit = null;
        this.categoryLabel = null;
    }

    // Stores all four arguments as given, without checks, so an empty string for unit stays
    // distinct from null.
    public AlertReturnValue(final @NotNull AlertReturnCardinality cardinality,
                            final @Nullable String unit,
                            final @Nullable String categoryLabel,
                            final @NotNull AlertReturnType returnType) {
        this.cardinality = cardinality;
        this.unit = unit;
        this.categoryLabel = categoryLabel;
        this.returnType = returnType;
    }

    @NotNull
    public AlertReturnCardinality getCardinality() {
        return cardinality;
    }

    @Nullable
    public String getUnit() {
        return unit;
    }

    @Nullable
    public String getCategoryLabel() {
        return categoryLabel;
    }

    @NotNull
    public AlertReturnType getReturnType() {
        return returnType;
    }

    // Cardinality and returnType are compared by reference identity. Unit and categoryLabel go
    // through Objects.equals, so two nulls match but null and an empty string do not.
    @Override
    @SuppressWarnings("java:S1067")
    public boolean equals(final @Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final AlertReturnValue that = (AlertReturnValue) o;
        return cardinality == that.cardinality
               && Objects.equals(unit, that.unit)
               && Objects.equals(categoryLabel, that.categoryLabel)
               && returnType == that.returnType;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, which keeps equal values hashing alike, and a null
        // unit or label hashes without error.
        return Objects.hash(cardinality, unit, categoryLabel, returnType);
    }

    // Missing optional texts print inside quotes, so a value built with the two-argument
    // constructor shows unit='null' and categoryLabel='null'.
    @Override
    public String toString() {
        return "AlertReturnValue{" +
               "cardinality=" + cardinality +
               ", unit='" + unit + '\'' +
               ", categoryLabel='" + categoryLabel + '\'' +
               ", returnType=" + returnType +
               '}';
    }
}
