/*
 * Converts raw string alert values into typed ones. Each read method parses one string into a
 * Boolean, Double, AlarmLevel or AlertStatus. Each get method wraps that parsed value together
 * with the raw value's status and description. A null string yields a null value in every read
 * method rather than an error.
 */
package com.telletix.dpa.alert.status.utils;

import com.telletix.dpa.alert.domain.AlarmLevel;
import com.telletix.dpa.alert.domain.AlertStatus;
import com.telletix.dpa.alert.domain.result.AlarmLevelAlertValue;
import com.telletix.dpa.alert.domain.result.BooleanAlertValue;
import com.telletix.dpa.alert.domain.result.NumericAlertValue;
import com.telletix.dpa.alert.domain.result.RawAlertValue;
import com.telletix.dpa.alert.domain.result.StatusAlertValue;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AlertValueSerializationUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(AlertValueSerializationUtils.class);
    /**
     * The US locale fixes the grouping and decimal separators, so "1,234.5" parses to 1234.5
     * whatever the JVM's default locale is.
     */
    private static final NumberFormat NUMBER_FORMAT = NumberFormat.getNumberInstance(Locale.US);

    @Nullable
    public static Boolean readBooleanAlertValue(@Nullable String value) {
        // Any string other than "true" in any letter case gives false, so "yes" reads as false.
        return value == null ? null : Boolean.parseBoolean(value);
    }

    public static @NotNull BooleanAlertValue getBooleanAlertValue(@NotNull RawAlertValue rawAlertValue) {
        return new BooleanAlertValue(
                readBooleanAlertValue(rawAlertValue.getValue()),
                rawAlertValue.getStatus(),
                rawAlertValue.getDescription());
    }

    @Nullable
    public static Double readNumericAlertValue(@Nullable String value) {
        try {
            // Parses with a clone because NumberFormat is not synchronized and the static instance
            // is shared by all callers. parse reads a leading number and ignores trailing text, so
            // "12abc" gives 12.0. Input with no leading number is logged and yields null.
            return value == null ? null : ((NumberFormat) NUMBER_FORMAT.clone()).parse(value).doubleValue();
        } catch (ParseException e) {
            LOGGER.error("Unable to parse value: {}", value, e);
        }
        return null;
    }

    public static @NotNull NumericAlertValue getNumericAlertValue(@NotNull RawAlertValue rawAlertValue) {
        return new NumericAlertValue(
                readNumericAlertValue(rawAlertValue.getValue()),
                rawAlertValue.getStatus(),
                rawAlertValue.getDescription());
    }

    @Nullable
    public static AlarmLevel readAlarmLevelAlertValue(@Nullable String value) {
        // Upper-cases the input before valueOf, so letter case does not matter. An unknown name
        // throws IllegalArgumentException, unlike the numeric reader, which returns null.
        return value == null ? null : AlarmLevel.valueOf(value.toUpperCase());
    }

    public static @NotNull AlarmLevelAlertValue getAlarmLevelAlertValue(@NotNull RawAlertValue rawAlertValue) {
        return new AlarmLevelAlertValue(
                readAlarmLevelAlertValue(rawAlertValue.getValue()),
                rawAlertValue.getStatus(),
                rawAlertValue.getDescription());
    }

    @Nullable
    public static AlertStatus readAlertStatusAlertValue(@Nullable String value) {
        // Same rule as the alarm level reader: a case-insensitive name lookup that throws on
        // unknown names.
        return value == null ? null : AlertStatus.valueOf(value.toUpperCase());
    }

    public static @NotNull StatusAlertValue getAlertStatusAlertValue(@NotNull RawAlertValue rawAlertValue) {
        return new StatusAlertValue(
                readAlertStatusAlertValue(rawAlertValue.getValue()),
                rawAlertValue.getStatus(),
                rawAlertValue.getDescription());
    }
}
