package com.zaltadex.idc.util;

/** General helpers. */
public final class Utils {

    private Utils() {}

    /** @return the innermost cause of {@code throwable}, or itself when it has none */
    public static Throwable getRootCause(final Throwable throwable) {
        Throwable root = throwable;
        // Also stops at a throwable that reports itself as its own cause.
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        return root;
    }
}
