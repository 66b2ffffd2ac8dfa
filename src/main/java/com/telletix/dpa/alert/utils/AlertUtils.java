package com.telletix.dpa.alert.utils;

import com.telletix.dpa.alert.domain.AlertStatus;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class AlertUtils {

    private static final String ALERT_LEVELS_STRING = Arrays.stream(AlertStatus.values())
            .map(Enum::name)
            .collect(Collectors.joining("|"));

    /**
     * The alternation follows the enum's constants. "." stops at a line break, so each match ends
     * with its line, and lines without a known status are skipped.
     */
    private static final Pattern ALERT_RECIPIENTS_PATTERN = Pattern.compile("(?<status>" + ALERT_LEVELS_STRING + "): (?<recipients>.*)");

    /**
     * Returns map of key-value pairs parsed from the {@code rawValue} string, one entry per line in the format:
     * <pre>
     * {@code <alert status>: <comma-separated email addresses>}
     * Valid {@code <alert status>} is the name of any member of the AlertStatus enum.
     * The recipients part runs to the end of the line.
     * Example:
     *  "MINOR: user1@mail.example,user2@mail.example"
     * </pre>
     * Returns an empty map for a null or blank {@code rawValue}.
     */
    public static Map<AlertStatus, Set<String>> parseAlertRecipients(String rawValue) {
        if (rawValue == null || rawValue.isBlank()) {
            // This empty map is immutable, unlike the EnumMap returned otherwise.
            return Map.of();
        }

        Map<AlertStatus, Set<String>> result = new EnumMap<>(AlertStatus.class);

        Matcher matcher = ALERT_RECIPIENTS_PATTERN.matcher(rawValue);

        while (matcher.find()) {
            String key = matcher.group("status");
            String value = matcher.group("recipients");

            // A repeated status replaces the earlier line's set. Duplicate addresses collapse, and
            // spaces around commas are kept.
            result.put(AlertStatus.valueOf(key.toUpperCase()), new HashSet<>(Arrays.asList(value.split(","))));
        }

        return result;
    }

    private AlertUtils() {
        // static utility class, no instances
    }
}
