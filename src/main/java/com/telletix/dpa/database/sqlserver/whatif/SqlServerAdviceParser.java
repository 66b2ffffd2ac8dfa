package com.telletix.dpa.database.sqlserver.whatif;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public final class SqlServerAdviceParser {

    /**
     * Captures the text between the first "Impact " in any case and the next ")"; for example
     * "Impact 42.5)" gives 42.5.
     */
    private static final Pattern IMPACT_PATTERN = Pattern.compile(".*?Impact ([^)]*)\\)", Pattern.CASE_INSENSITIVE);

    private static final Pattern DDL_PATTERN = Pattern.compile(".*?\\): (.*?) \\[[^\\]]*\\] (.*)$");

    private SqlServerAdviceParser() { }

    /**
     * Parses <code>Estimated Impact</code> from SQL Server <code>ADVICE</code> column from <code>CONSPA_${DBID}</code>
     *
     * @param advice input String
     * @return estimated impact {@code double}
     */
    public static double parseImpact(@NotNull String advice) {

        Matcher matcher = IMPACT_PATTERN.matcher(advice);

        // No match gives an impact of 1; a capture that is not a number makes parseDouble throw
        // NumberFormatException.
        return matcher.find() ? Double.parseDouble(matcher.group(1)) : 1;
    }

    /**
     * Parses <code>CREATE INDEX</code> statement from SQL Server <code>ADVICE</code> column from <code>CONSPA_${DBID}</code>
     *
     * @param advice input String
     * @return parsed <code>CREATE INDEX</code> statement
     */
    @NotNull
    public static String parseDdl(@NotNull String advice) {

        // "x): CREATE INDEX [a] ON t (c)" becomes "CREATE INDEX [DPA_RECIDX_${ID}] ON t (c)"; with
        // no match, the text after the first ": " is kept.
        Matcher matcher = DDL_PATTERN.matcher(advice);

        //noinspection HardcodedFileSeparator
        return matcher.find()
            ? matcher.group(1) + " [DPA_RECIDX_${ID}] " + matcher.group(2)
            : advice.substring(advice.indexOf(": ") < 0 ? 0 : advice.indexOf(": ") + 2).replace("<Name of Missing Index, sysname, >",
                "DPA_RECIDX_${ID}");
    }
}
