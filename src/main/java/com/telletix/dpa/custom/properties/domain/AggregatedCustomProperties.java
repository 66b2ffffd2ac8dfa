/*
 * Holds three maps supplied at construction and returns them unchanged through getters; equality,
 * hashing and string form each combine all three.
 */
package com.telletix.dpa.custom.properties.domain;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class AggregatedCustomProperties {

    /**
     * Nested lookup: each integer key leads to a map whose long keys each lead to a set of longs.
     */
    @NotNull
    private final Map<Integer, Map<Long, Set<Long>>> mapping;
    @NotNull
    private final Map<Long, String> propertyNames;
    @NotNull
    private final Map<Long, String> propertyValues;

    /**
     * Stores the given maps by reference without copying, so later changes made through the
     * caller's maps show in the getters and alter equals and hashCode results.
     */
    public AggregatedCustomProperties(@NotNull Map<Integer, Map<Long, Set<Long>>> mapping, @NotNull Map<Long, String> propertyNames, @NotNull Map<Long, String> propertyValues) {
        this.mapping = mapping;
        this.propertyNames = propertyNames;
        this.propertyValues = propertyValues;
    }

    @NotNull
    public Map<Integer, Map<Long, Set<Long>>> getMapping() {
        return mapping;
    }

    @NotNull
    public Map<Long, String> getPropertyNames() {
        return propertyNames;
    }

    @NotNull
    public Map<Long, String> getPropertyValues() {
        return propertyValues;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match rather than instanceof, so a subclass instance is never equal to this
        // type.
        if (o == null || getClass() != o.getClass()) return false;
        AggregatedCustomProperties that = (AggregatedCustomProperties)o;
        return mapping.equals(that.mapping) && propertyNames.equals(that.propertyNames) && propertyValues.equals(that.propertyValues);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mapping, propertyNames, propertyValues);
    }

    @Override
    public String toString() {
        return "AggregatedCustomProperties{" + "mapping=" + mapping + ", propertyNames=" + propertyNames + ", propertyValues=" + propertyValues + '}';
    }
}
