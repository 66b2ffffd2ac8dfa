/*
 * Holds one database's property values for rule evaluation: each custom property can have several
 * values, each database property has one. Both maps are stored as given, not copied.
 */
package com.telletix.dpa.rules.domain;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class DatabaseContext {
    /**
     * Custom property name to its set of values; a lookup of an unknown name returns null.
     */
    @NotNull
    private final Map<String, Set<String>> customPropsMap;
    /**
     * Database property name to its single value; a lookup of an unknown name returns null.
     */
    @NotNull
    private final Map<String, String> dbPropsMap;

    public DatabaseContext(@NotNull Map<String, Set<String>> customPropsMap, @NotNull Map<String, String> dbPropsMap) {
        this.customPropsMap = customPropsMap;
        this.dbPropsMap = dbPropsMap;
    }

    public Set<String> getCustomPropertyValues(String customPropertyName) {
        return customPropsMap.get(customPropertyName);
    }

    public String getDatabasePropertyValue(String databasePropertyName) {
        return dbPropsMap.get(databasePropertyName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DatabaseContext that = (DatabaseContext) o;
        // Equality and hashing compare map contents, so two contexts built from equal maps are
        // equal.
        return customPropsMap.equals(that.customPropsMap) && dbPropsMap.equals(that.dbPropsMap);
    }

    @Override
    public int hashCode() {
        return Objects.hash(customPropsMap, dbPropsMap);
    }

    @Override
    public String toString() {
        return "DatabaseContext{" +
                "customPropsMap=" + customPropsMap +
                ", dbPropsMap=" + dbPropsMap +
                '}';
    }
}
