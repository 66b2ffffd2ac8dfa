package com.telletix.dpa.alert.notification.model;

import org.jetbrains.annotations.NotNull;

/**
 * Value of a custom property assigned to a monitored database.
 *
 */
public final class CustomPropertyValueContext {

    /**
     * Despite the name, this holds the value text itself, as the constructor doc says.
     */
    @NotNull
    private final String name;

    /**
     * @param   name    the value
     */
    public CustomPropertyValueContext(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "CustomPropertyValueContext{" +
                "name='" + name + '\'' +
                '}';
    }
}
