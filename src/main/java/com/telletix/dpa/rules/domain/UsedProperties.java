/*
 * Names of the custom and database properties a rule expression references, kept in two sets.
 * Equality and hashing compare the contents of both sets.
 */
package com.telletix.dpa.rules.domain;

import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class UsedProperties {
    @NotNull
    private final Set<String> customProps;
    @NotNull
    private final Set<String> dbProps;

    /**
     * The sets are not copied, so changes the caller makes show through the getters.
     */
    public UsedProperties(@NotNull Set<String> customProps, @NotNull Set<String> dbProps) {
        this.customProps = customProps;
        this.dbProps = dbProps;
    }

    @NotNull
    public Set<String> getCustomProps() {
        return customProps;
    }

    @NotNull
    public Set<String> getDbProps() {
        return dbProps;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UsedProperties that = (UsedProperties) o;
        // Relies on the @NotNull contract, since both sets are dereferenced without a null check.
        return customProps.equals(that.customProps) && dbProps.equals(that.dbProps);
    }

    @Override
    public int hashCode() {
        return Objects.hash(customProps, dbProps);
    }

    @Override
    public String toString() {
        return "UsedProperties{" +
                "customProps=" + customProps +
                ", dbProps=" + dbProps +
                '}';
    }
}
