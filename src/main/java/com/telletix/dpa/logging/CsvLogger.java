package com.telletix.dpa.logging;

import com.zaltadex.iwc.utils.FileUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Appends records as CSV lines to a file in the logs folder. The file is named after the last part of the logger name
 * ({@code com.telletix.dpa.plugin.platformconnect.CNS_CONFIG} writes {@code cns_config.csv}); a new file starts with
 * a header line naming the logger. Every value is quoted. A record that cannot be written is reported in the log and
 * dropped.
 */
public class CsvLogger {

    private static final Logger LOGGER = LoggerFactory.getLogger(CsvLogger.class);
    private static final String EXTENSION = ".csv";
    private static final String HEADER_PREFIX = "# ";

    @NotNull
    private final String loggerName;
    @NotNull
    private final String fileName;

    /**
     * @param loggerName name of the logger; its last part names the CSV file.
     */
    public CsvLogger(@NotNull String loggerName) {
        this.loggerName = loggerName;
        // Uses the text after the last dot. A name without a dot is used whole, since lastIndexOf
        // returns -1. The root locale keeps the lower-casing independent of the default locale.
        this.fileName = loggerName.substring(loggerName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) + EXTENSION;
    }

    /**
     * Appends one record.
     *
     * @param values the values of the record, in column order; {@code null} values are written empty.
     */
    public void log(@Nullable String[] values) {
        if (values == null) {
            return;
        }
        final String line = toCsvLine(values);
        // The line also goes to the trace output of the named logger, before the file write and
        // even when that write fails.
        LoggerFactory.getLogger(loggerName).trace(line);
        // Locks the class, not the instance. Every CsvLogger whose name ends in the same part
        // writes the same file, so concurrent records could otherwise interleave or each write a
        // header.
        synchronized (CsvLogger.class) {
            // Plain concatenation, so the logs directory path has to end with a separator to place
            // the file inside it.
            final Path file = Paths.get(FileUtils.getLogsDirectoryPath() + fileName);
            try {
                final Path parent = file.getParent();
                if (parent != null) {
                    Files.createDirectories(parent);
                }
                // Checked before opening, because CREATE makes the file exist. An existing empty
                // file also counts as new and gets the header.
                final boolean isNewFile = !Files.exists(file) || Files.size(file) == 0;
                try (BufferedWriter writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
                    if (isNewFile) {
                        writer.write(HEADER_PREFIX + loggerName);
                        writer.newLine();
                    }
                    writer.write(line);
                    writer.newLine();
                }
            } catch (IOException e) {
                // The record is dropped and the caller is not told.
                LOGGER.warn("Cannot write to CSV log {}", file, e);
            }
        }
    }

    @NotNull
    private static String toCsvLine(@NotNull String[] values) {
        final StringBuilder line = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                line.append(',');
            }
            line.append('"');
            if (values[i] != null) {
                // Quotes inside a value are doubled: a"b becomes "a""b".
                line.append(values[i].replace("\"", "\"\""));
            }
            line.append('"');
        }
        return line.toString();
    }
}
