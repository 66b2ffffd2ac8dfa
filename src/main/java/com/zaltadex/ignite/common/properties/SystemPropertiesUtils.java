/*
 * Reads boolean system properties: unset or blank yields the default, and any text except true, in
 * any case, yields false.
 */
package com.zaltadex.ignite.common.properties;

/** Reads system properties. */
public final class SystemPropertiesUtils {

    private SystemPropertiesUtils() {}

    public static boolean getBooleanProperty(final String name, final boolean defaultValue) {
        final String value = System.getProperty(name);
        return value == null || value.isBlank() ? defaultValue : Boolean.parseBoolean(value.trim());
    }
}
