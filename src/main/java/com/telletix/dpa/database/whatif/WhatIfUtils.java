/*
 * Static helpers for what-if index recommendations: parsing the table path and the column list out
 * of index DDL text, and converting between a percentage saving and an absolute wait saving. A
 * value of -1 marks an errored saving. The checked variants pass that value through instead of
 * computing with it. The domain classes call these helpers to derive and check their savings.
 */
package com.telletix.dpa.database.whatif;

import com.telletix.dpa.database.domain.TablePath;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WhatIfUtils {
    /**
     * Captures the text after "on " that comes before a whitespace and an opening parenthesis,
     * ignoring case, e.g. "dbo.T" from "on dbo.T (a)".
     */
    private static final Pattern TABLE_PATTERN = Pattern.compile("on ([^)]*)\\s\\(", Pattern.CASE_INSENSITIVE);
    /**
     * Each match is the content of one parenthesised group, which cannot contain a closing
     * parenthesis.
     */
    private static final Pattern COLUMNS_PATTERN = Pattern.compile("\\(([^)]*)\\)");
    /**
     * Upper bound for a percentage saving, and the divisor that converts between percentages and
     * wait amounts.
     */
    private static final long MAX_EST_SAVING = 100;
    public static final long ERRORED_ESTIMATED_WAIT_SAVING = -1L;
    private static final long ERRORED_ESTIMATED_SAVING = -1L;

    private WhatIfUtils() {
         // Utility class, not to be instantiated
    }

    @Nullable
    public static TablePath parseTablePath(@NotNull final String indexDdl) {
        final Matcher matcher = TABLE_PATTERN.matcher(indexDdl);

        if (matcher.find()) {
            // This first split breaks only at a dot followed by a bracket, quote, pipe, asterisk
            // or the end of the text, so "[a.b].[T]" gives "[a.b]" and "[T]", unwrapped to "a.b"
            // and "T", keeping dots inside bracketed names.
            String[] path = unwrapNames(matcher.group(1).split("\\.(?![^\\[\\]|\"\"*])"));

            /*
             * First check regex can be mistaken with dots in table names, this tries to find database or schema to
             * return so that in case of slight mistake we can still get at least table name.
             */
            if (path.length == 1 && new TablePath(path[0]).getSchema() == null) {
                // E.g. when "dbo.T" stays whole after the first split and that single part reports
                // no schema, this split yields "dbo" and "T".
                path = unwrapNames(matcher.group(1).split("\\."));
            }

            // One, two or three parts go to the matching TablePath constructor; four or more
            // parts, or text with no "on ... (" match, give null.
            switch (path.length) {
                case 1:
                    return new TablePath(path[0]);
                case 2:
                    return new TablePath(path[0], path[1]);
                case 3:
                    return new TablePath(path[0], path[1], path[2]);
                default:
                    break; // null is returned
            }
        }

        return null;
    }

    /**
     * The first parenthesised group becomes the key columns and each later group is appended as an
     * include list, so "on T ([a], b) include (c)" gives "a, b (include c)"; text without
     * parentheses gives null.
     */
    @Nullable
    public static String parseColumns(@NotNull final String indexDdl) {
        final Matcher matcher = COLUMNS_PATTERN.matcher(indexDdl);
        String columnsString = null;

        while (matcher.find()) {
            final String[] columns = unwrapNames(matcher.group(1).split(","));

            if (columnsString == null) {
                columnsString = String.join(", ", columns);
            } else {
                columnsString += " (include " + String.join(", ", columns) + ")";
            }
        }

        return columnsString;
    }

    /**
     * Trims each part and strips one surrounding pair of square brackets, so " [Col] " becomes
     * "Col"; parts without both brackets are only trimmed, and the output has the same length as
     * the input.
     */
    @NotNull
    private static String[] unwrapNames(final @NotNull String[] input) {
        final String[] result = new String[input.length];

        for (int i = 0; i < input.length; i++) {
            final String value = input[i].trim();
            if (value.startsWith("[") && value.endsWith("]")) {
                result[i] = value.substring(1, value.length() - 1);
            } else {
                result[i] = value;
            }
        }

        return result;
    }

    /**
     * Percentages above 100 become the errored value -1, so 150 gives -1 while 100 and 42.5 pass
     * unchanged.
     */
    public static double getCheckedEstimatedSaving(double savings) {
        if (savings > MAX_EST_SAVING) {
            savings = ERRORED_ESTIMATED_SAVING;
        }

        return savings;
    }

    /**
     * Exact double comparison works because the marker is set by plain assignment of -1.
     */
    public static boolean isErroredEstimatedSaving(final double estimatedSavings) {
        return estimatedSavings == ERRORED_ESTIMATED_SAVING;
    }

    public static boolean isErroredEstimatedWaitSaving(final double estimatedWaitSavings) {
        return estimatedWaitSavings == ERRORED_ESTIMATED_WAIT_SAVING;
    }

    /**
     * An errored percentage passes through as -1; otherwise it is scaled to the wait, e.g. 25
     * percent of a wait of 2000 gives 500.
     */
    public static double calculateCheckedEstWaitSaving(double estimatedSaving, final long sqlWait) {
        if (isErroredEstimatedSaving(estimatedSaving)) {
            return ERRORED_ESTIMATED_WAIT_SAVING;
        }

        return calculateEstimatedWaitSaving(estimatedSaving, sqlWait);
    }

    /**
     * Inverse of the method above: an errored wait saving stays -1, and a zero wait sum returns 0
     * to avoid an infinite or NaN quotient; otherwise 500 over a wait sum of 2000 gives 25
     * percent.
     */
    public static double calculateCheckedEstSaving(double estimatedWaitSaving, final long waitSum) {
        if (isErroredEstimatedWaitSaving(estimatedWaitSaving)) {
            return ERRORED_ESTIMATED_WAIT_SAVING;
        }
        if (waitSum == 0) {
            return 0;
        }

        return calculateEstimatedSaving(estimatedWaitSaving, waitSum);
    }

    public static double calculateEstimatedWaitSaving(final double estimatedSaving, final long sqlWait) {
        return (sqlWait * estimatedSaving) / MAX_EST_SAVING;
    }

    public static double calculateEstimatedSaving(final double estimatedWaitSaving, final long waitSum) {
        return (estimatedWaitSaving * MAX_EST_SAVING) / waitSum;
    }

    /**
     * Check if there are double-quotes, and remove them if true.
     *
     * @param objectName String value to check
     * @return Param removed of double-quotes.
     */
    public static String removeDoubleQuotes(String objectName) {
        // Null passes through unchanged, so optional database or schema names can be handed in
        // directly.
        if (objectName != null) {
            objectName = objectName.replace("\"", "");
        }

        return objectName;
    }
}
