package com.zaltadex.ignite.common.utils;

/** String helpers. */
public final class StringUtils {

    private StringUtils() {}

    public static boolean hasText(final String value) {
        return value != null && !value.isBlank();
    }

    public static boolean isEmpty(final String value) {
        return value == null || value.isEmpty();
    }

    /** Turns each doubled apostrophe of a quoted text back into one. */
    public static String unescapeApostrophe(final String value) {
        // "it''s" becomes "it's"; "'''" becomes "''", since replacement runs left to right.
        return value == null ? null : value.replace("''", "'");
    }

    /** Upper-case hex of each byte, joined by {@code separator}. */
    public static String toHexString(final byte[] bytes, final String separator) {
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            // A byte always gives two digits, negatives included: -1 gives FF. An empty array
            // gives "".
            builder.append(String.format("%02X", bytes[i]));
        }
        return builder.toString();
    }
}
