package com.telletix.dpa.alert.notification.model;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Custom property of a monitored database with the values assigned to the database.
 *
 */
public final class CustomPropertyContext {

    @NotNull
    private final String                                    name;

    @NotNull
    private final Collection<CustomPropertyValueContext>    values;

    /**
     * @param   name    custom property name
     * @param   values  values of the property assigned to the database
     */
    public CustomPropertyContext(@NotNull String name, @NotNull Collection<CustomPropertyValueContext> values) {
        this.name   = name;
        // This is an immutable copy in the caller's order. An empty collection stays an empty
        // list, and a null element throws NullPointerException.
        this.values = List.copyOf(values);
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public Collection<CustomPropertyValueContext> getValues() {
        return values;
    }

    @Override
    public String toString() {
        return "CustomPropertyContext{" +
                "name='" + name + '\'' +
                ", values=" + values +
                '}';
    }
}
