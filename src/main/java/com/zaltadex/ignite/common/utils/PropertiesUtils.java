package com.zaltadex.ignite.common.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/** Helpers for property maps. */
public final class PropertiesUtils {

    private static final String MASK = "********";

    private PropertiesUtils() {}

    /** @return a copy of the map, fit for logging, whose password values are masked */
    public static <K, V> Map<K, Object> sanitizePasswords(final Map<K, V> properties) {
        if (properties == null) {
            return null;
        }
        final Map<K, Object> sanitized = new LinkedHashMap<>();
        // Keys containing "password" in any case are masked, e.g. dbPassword; insertion order is
        // kept.
        properties.forEach((key, value) -> sanitized.put(key,
                String.valueOf(key).toLowerCase().contains("password") ? MASK : value));
        return sanitized;
    }
}
