package com.telletix.dpa.database.properties.domain.enums;

import java.util.Arrays;
import java.util.Optional;

/**
 * SSL/TLS mode of a database connection. {@link #toString()} gives the form PostgreSQL's {@code sslmode} takes.
 */
public enum SslMode {
    DISABLE("disable"),
    REQUIRE("require"),
    VERIFY_CA("verify-ca"),
    VERIFY_FULL("verify-full");

    /**
     * This text is what toString returns and what fromString accepts, so changing it changes both.
     */
    private final String mode;

    SslMode(String mode) {
        this.mode = mode;
    }

    /**
     * Finds the SSL mode written as {@link #toString()} (e.g. {@code verify-ca}) or as the constant name, ignoring case.
     *
     * @param value the SSL mode as text
     * @return the SSL mode, or empty when the value names none
     */
    public static Optional<SslMode> fromString(String value) {
        if (value == null) {
            return Optional.empty();
        }
        final String trimmed = value.trim();
        // Accepts either spelling after trimming, e.g. "verify-ca", "VERIFY_CA" or " Verify-Full
        // ". Any other text gives empty.
        return Arrays.stream(values())
            .filter(sslMode -> sslMode.mode.equalsIgnoreCase(trimmed) || sslMode.name().equalsIgnoreCase(trimmed))
            .findFirst();
    }

    @Override
    public String toString() {
        return mode;
    }
}
