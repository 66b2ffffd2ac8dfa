/*
 * Wraps a single non-null AlertReturnValue that describes what evaluating an alert returns. It is
 * immutable and serializable, and takes its value equality and hash entirely from that return
 * value.
 */
package com.telletix.dpa.alert.definition.domain;

import java.io.Serializable;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Semantic wrapper to host a description of what an Alert should do
 * when it is evaluated.
 */
@SuppressWarnings("squid:MissingDeprecatedCheck")
public class AlertExecutable implements Serializable {
    private static final long serialVersionUID = 2029473334743574726L;

    @NotNull
    private final AlertReturnValue returnValue;

    /**
     * Stores the reference it is given, without a null check.
     */
    public AlertExecutable(final @NotNull AlertReturnValue returnValue) {
        this.returnValue = returnValue;
    }

    @NotNull
    public AlertReturnValue getReturnValue() {
        return returnValue;
    }

    /**
     * Equality needs the same runtime class and an equal return value, and that return value
     * compares its own fields.
     */
    @Override
    @SuppressWarnings({"java:S1067", "NullableProblems"})
    public boolean equals(final @Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final AlertExecutable that = (AlertExecutable) o;
        return returnValue.equals(that.returnValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(returnValue);
    }

    @Override
    public String toString() {
        return "AlertExecutable{" +
               "returnValue=" + returnValue +
               '}';
    }
}
