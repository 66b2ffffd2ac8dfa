package com.telletix.dpa.repository.domain;

import java.util.Arrays;

/**
 * Represents a connection schema.
 */
public enum ConnectionSchema {

    /**
     * Direct connection.
     */
    DIRECT_CONNECT("DIRECT_CONNECT"),
    /**
     * Connection using a TNS descriptor.
     */
    TNS_DESCRIPTOR("TNS_DESCRIPTOR");


    private final String key;

    ConnectionSchema(final String key) {
        this.key = key;
    }

    /**
     * Returns a connection schema by specified key value (ignore case).
     *
     * @param key The key value.
     * @return The connection schema if found.
     * @throws IllegalArgumentException if the specified connection schema key is not supported.
     */
    public static ConnectionSchema fromString(final String key) {
        // Matching ignores case, so "tns_descriptor" resolves too. A null or unknown key matches
        // nothing and throws IllegalArgumentException.
        return Arrays.stream(ConnectionSchema.values())
                .filter(item -> item.key.equalsIgnoreCase(key))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Invalid " + ConnectionSchema.class.getSimpleName() + " key [" + key + "]"));
    }

    /**
     * Returns the key, so toString output always resolves back through fromString.
     */
    @Override
    public String toString() {
        return key;
    }

}
