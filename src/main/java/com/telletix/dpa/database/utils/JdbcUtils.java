/*
 * Reads JDBC columns that may hold SQL NULL, returning boxed values, a caller's default or
 * java.time values, and converts string maps to and from "key=value;key=value" text. Each getter
 * asks getObject first and only then calls the typed getter. The "Unhandled"/"Unchecked" variants
 * rethrow SQLException as UncheckedSqlException.
 */
package com.telletix.dpa.database.utils;

import com.telletix.dpa.database.exceptions.UncheckedSqlException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("checkstyle:FinalParameters")
public final class JdbcUtils {
    /**
     * Throwing here also stops creation through reflection, not just through normal constructor
     * calls.
     */
    private JdbcUtils() {
        throw new AssertionError("Utility class should not be instantiated.");
    }

    private static final String PROPERTIES_DELIMITER = ";";
    /**
     * Runs of ';' or '&' all count as one delimiter, so "a=1&&b=2" parses to two entries, though
     * serialization only ever writes a single ';'.
     */
    private static final Pattern PROPERTIES_DELIMITER_PATTERN = Pattern.compile("[;&]+");
    private static final String PROPERTY_VALUE_SEPARATOR = "=";
    /**
     * A run of '=' counts as one separator, so "k==v" splits into [k, v].
     */
    private static final Pattern PROPERTY_VALUE_SEPARATOR_PATTERN = Pattern.compile("=+");

    @Nullable
    public static Double getDouble(@NotNull final ResultSet resultSet,
                                   @NotNull final String columnLabel) throws SQLException {
        // getObject is checked first because getDouble returns 0.0 for SQL NULL, which would be
        // indistinguishable from a stored zero; the column is therefore read twice.
        return resultSet.getObject(columnLabel) == null ? null : resultSet.getDouble(columnLabel);
    }

    @Nullable
    public static Double getDoubleUnhandled(@NotNull final ResultSet resultSet,
                                            @NotNull final String columnLabel) {
        try {
            return getDouble(resultSet, columnLabel);
        } catch (SQLException e) {
            // The SQLException becomes the cause, so the driver's message and SQL state stay
            // reachable.
            throw new UncheckedSqlException(e);
        }
    }

    @Nullable
    public static Boolean getBooleanUnchecked(@NotNull final ResultSet resultSet,
                                              @NotNull final String columnLabel) {
        try {
            return resultSet.getObject(columnLabel) == null ? null : resultSet.getBoolean(columnLabel);
        } catch (SQLException e) {
            throw new UncheckedSqlException(e);
        }
    }

    @Nullable
    public static Integer getInteger(@NotNull final ResultSet resultSet,
                                     @NotNull final String columnLabel) throws SQLException {
        return resultSet.getObject(columnLabel) == null ? null : resultSet.getInt(columnLabel);
    }

    @Nullable
    public static Long getLong(@NotNull final ResultSet resultSet,
                               @NotNull final String columnLabel) throws SQLException {
        return resultSet.getObject(columnLabel) == null ? null : resultSet.getLong(columnLabel);
    }

    public static double getDoubleOrDefault(@NotNull final ResultSet resultSet,
                                            @NotNull final String columnLabel,
                                            final double defaultValue) throws SQLException {
        // Only SQL NULL yields defaultValue; a stored 0 still returns 0.0.
        return resultSet.getObject(columnLabel) == null ? defaultValue : resultSet.getDouble(columnLabel);
    }

    public static String getStringOrDefault(@NotNull final ResultSet resultSet,
                                            @NotNull final String columnLabel,
                                            final String defaultValue) throws SQLException {
        return resultSet.getObject(columnLabel) == null ? defaultValue : resultSet.getString(columnLabel);
    }

    @Nullable
    public static LocalDateTime getLocalDateTime(@NotNull final ResultSet resultSet,
                                                 @NotNull final String columnLabel) throws SQLException {
        // toLocalDateTime keeps the timestamp's date and time fields and discards any zone.
        return resultSet.getObject(columnLabel) == null ? null : resultSet.getTimestamp(columnLabel).toLocalDateTime();
    }

    @Nullable
    public static LocalDateTime getLocalDateTime(@NotNull final ResultSet resultSet,
                                                 final int columnIndex) throws SQLException {
        return resultSet.getObject(columnIndex) == null ? null : resultSet.getTimestamp(columnIndex).toLocalDateTime();
    }

    @Nullable
    public static ZonedDateTime getZonedDateTime(@NotNull final ResultSet resultSet,
                                                 @NotNull final String columnLabel,
                                                 @NotNull final ZoneId zoneId) throws SQLException {
        // atZone attaches zoneId to the local fields without shifting them, so 10:00 read with any
        // zone stays 10:00 in that zone.
        return resultSet.getObject(columnLabel) == null
                ? null
                : resultSet.getTimestamp(columnLabel).toLocalDateTime().atZone(zoneId);
    }

    @NotNull
    public static String serializeProperties(@Nullable final Map<String, String> properties) {
        if (properties == null) {
            return "";
        }

        // Sorting by key makes equal maps serialize identically whatever their iteration order,
        // e.g. {b=2, a=1} becomes "a=1;b=2".
        return properties.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .map(e -> e.getKey().trim() + PROPERTY_VALUE_SEPARATOR + e.getValue().trim())
                .collect(Collectors.joining(PROPERTIES_DELIMITER));
    }

    @NotNull
    public static Map<String, String> deserializeProperties(@Nullable final String properties) {
        // Null or whitespace-only input gives an immutable empty map rather than an error.
        if (properties == null || properties.isBlank()) {
            return Map.of();
        }

        // Trimmed blank segments and pieces that do not split into exactly two parts are dropped,
        // so "a=1; b=2;;c;d=" gives {a=1, b=2}: "d=" splits to [d] because split removes trailing
        // empty strings. A repeated key makes toMap throw IllegalStateException.
        return Stream.of(PROPERTIES_DELIMITER_PATTERN.split(properties))
                .map(String::trim)
                .filter(Predicate.not(String::isBlank))
                .map(PROPERTY_VALUE_SEPARATOR_PATTERN::split)
                .filter(arr -> arr.length == 2)
                .collect(Collectors.toMap(s -> s[0].trim(), s -> s[1].trim()));
    }
}
