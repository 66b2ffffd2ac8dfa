/*
 * Builds the JSON body of a Microsoft Teams MessageCard for one alert notification in a single
 * StringBuilder. buildMessage writes the card type, summary and title, then a sections array. The
 * array holds an alert header section, either a broken-alert section or a results section, and a
 * monitored-database section that also lists custom properties, followed by a potentialAction
 * carrying the details link. Section text uses HTML tags such as <h1>, <em> and <a>, and
 * user-supplied strings pass through escape for JSON. Commas between sections are written by
 * buildMessage, except for the broken-alert section, which writes its own.
 */
package com.telletix.dpa.alert.notification.message;

import com.telletix.dpa.alert.domain.AlertReturnCardinality;
import com.telletix.dpa.alert.domain.AlertStatus;
import com.telletix.dpa.alert.notification.model.AlertLinkValueContext;
import com.telletix.dpa.alert.notification.model.AlertNotificationContext;
import com.telletix.dpa.alert.notification.model.CustomPropertyContext;
import com.telletix.dpa.alert.notification.model.CustomPropertyValueContext;
import com.telletix.dpa.alert.notification.model.DatabaseInstanceContext;
import com.telletix.dpa.alert.notification.model.result.AlertValueContext;
import com.telletix.dpa.alert.notification.service.NotificationMessageBuilder;
import com.telletix.dpa.core.domain.Executable;
import com.telletix.dpa.link.DpaLink;
import com.telletix.dpa.notification.webhook.service.model.WebhookNotificationMessage;

import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TeamsMessageBuilder implements NotificationMessageBuilder<WebhookNotificationMessage> {

    /**
     * Matches a backslash, double quote, carriage return or line feed; QUOTE_REPLACEMENT puts a
     * backslash in front of each match.
     */
    private static final String ESC_CHARS = "[" + Pattern.quote("\\\"\r\n") + "]";
    private static final String REMOVE_CHARS = "[\r\n]";
    private static final String QUOTE_REPLACEMENT = Matcher.quoteReplacement("\\") + "$0";

    /**
     * Used first in escape to turn each carriage return or line feed into a space.
     */
    private static final Pattern REMOVE_CHARS_PATTERN = Pattern.compile(REMOVE_CHARS);

    @Override
    public @NotNull WebhookNotificationMessage buildMessage(@NotNull AlertNotificationContext context) {
        // Card type and schema context are fixed; the object stays open until the final append in
        // buildMessage.
        StringBuilder builder = new StringBuilder(
            "{\"@type\": \"MessageCard\",\"@context\": \"https://schema.org/extensions\","
        );

        builder.append("\"summary\": \"Database Performance Analyzer Alert\", \"title\": \"");
        // The title is written inside an already opened JSON string, which the next append closes
        // before opening the sections array.
        appendTitle(builder, context);
        builder.append("\",\"sections\": [");

        appendAlertHeader(builder, context);
        // This comma separates the header section from whichever section follows.
        builder.append(',');

        if (context.getAlert().getAlertResult().getResult().getStatus() == AlertStatus.BROKEN) {
            // The broken section writes its own trailing comma only when it writes anything. When
            // name and description are both empty, the database section follows the header
            // directly.
            appendBrokenAlert(builder, context);
        } else {
            appendResults(builder, context);
            // The results section ends without a comma, so the separator is added here.
            builder.append(',');
        }

        appendDatabaseInstanceSection(builder, context);
        // Closes the sections array; the comma separates it from potentialAction.
        builder.append("],");

        appendLinks(builder, context);
        builder.append('}');

        return new WebhookNotificationMessage(builder.toString());
    }

    /**
     * Same title text as the Slack header, with each part escaped.
     */
    private void appendTitle(@NotNull StringBuilder builder, @NotNull AlertNotificationContext context) {
        builder.append("DPA Alert (")
            .append(escape(context.getAlert().getAlertDefinition().getName()))
            .append(") ").append(escape(context.getAlert().getAlertResult().getResult().getStatus().name()))
            .append(" for ").append(escape(context.getDatabaseInstance().getDatabaseType().getName()))
            .append(" Server ").append(escape(context.getDatabaseInstance().getName()));
    }

    /**
     * The link is an HTML anchor; the Java literal \\\" yields \" so the href quotes stay escaped
     * inside the JSON string. The time and the link value are not passed through escape.
     */
    private void appendDateTime(@NotNull StringBuilder builder, @NotNull AlertNotificationContext context) {
        builder.append(
            context.getAlert().getAlertExecutionDetails().getExecutionTime().format(DateTimeFormatter.RFC_1123_DATE_TIME)
        ).append("  |  <a href=\\\"")
            .append(context.getAlertLink().get(DpaLink.DPA_SERVER).getValue())
            .append("\\\">Database Performance Analyzer</a>");
    }

    /**
     * The heading is "Result" for SINGLE cardinality and "All results" otherwise; in both cases
     * every entry of getAllResults becomes one fact.
     */
    private void appendResults(@NotNull StringBuilder builder, @NotNull AlertNotificationContext context) {
        builder.append("{\"activityTitle\": \"")
            .append("<h1>")
            .append(
                context.getAlert().getAlertResult().getCardinality() == AlertReturnCardinality.SINGLE ? "Result" : "All results"
            )
            .append("</h1>\"");

        if (StringUtils.isNotEmpty(context.getAlert().getAlertResult().getLabel())) {
            builder
                .append(",\"activitySubtitle\": \"<h2>")
                .append(escape(context.getAlert().getAlertResult().getLabel()))
                .append("</h2>\"");
        }

        // The facts key is left out when there are no results, leaving only the title and, when
        // present, the subtitle.
        if (!context.getAlert().getAlertResult().getAllResults().isEmpty()) {
            builder.append(",\"facts\": [");

            Iterator<AlertValueContext> resultIterator = context.getAlert().getAlertResult().getAllResults().iterator();

            while (resultIterator.hasNext()) {
                AlertValueContext result = resultIterator.next();

                // An empty result name is replaced by a bullet so the fact still has a visible
                // label.
                builder.append("{\"name\": \"")
                    .append(StringUtils.isEmpty(result.getName()) ? "• " : escape(result.getName()))
                    .append("\",\"value\": \"");

                // Units are passed raw; formatResultValue escapes them once.
                formatResultValue(builder, result, context.getAlert().getAlertResult().getUnits());
                builder.append("\"}");

                if (resultIterator.hasNext()) {
                    builder.append(',');
                }
            }
            builder.append(']');
        }

        builder.append('}');
    }

    /**
     * The subtitle shows only the description; the name only decides whether the section is
     * written.
     */
    private void appendBrokenAlert(@NotNull StringBuilder builder, @NotNull AlertNotificationContext context) {
        AlertValueContext result = context.getAlert().getAlertResult().getResult();
        if (StringUtils.isNotEmpty(result.getName()) || StringUtils.isNotEmpty(result.getDescription())) {
            builder.append("{\"activityTitle\": \"<h1>Broken alert</h1>\"");
            builder.append(",\"activitySubtitle\": \"")
                .append(escape(result.getDescription()))
                .append("\"},");
        }
    }

    /**
     * Database facts and custom-property facts share one facts array in one section.
     */
    private void appendDatabaseInstanceSection(StringBuilder builder, AlertNotificationContext context) {
        builder.append("{\"activityTitle\": \"<h1>Monitored database</h1>\",");
        builder.append("\"facts\": [");

        Iterator<Map.Entry<String, String>> dbIterator = getDbProperties(context).entrySet().iterator();

        while (dbIterator.hasNext()) {
            Map.Entry<String, String> dbValue = dbIterator.next();
            appendFact(builder, dbValue.getKey(), dbValue.getValue());
            if (dbIterator.hasNext()) {
                builder.append(',');
            }
        }

        List<CustomPropertyContext> nonEmptyCp = context.getCustomProperties().stream()
            .filter(cp -> !cp.getValues().isEmpty())
            .sorted(Comparator.comparing(CustomPropertyContext::getName))
            .collect(Collectors.toUnmodifiableList());

        // The separating comma is written only when at least one custom property follows.
        if (!nonEmptyCp.isEmpty()) {
            builder.append(',');
        }

        Iterator<CustomPropertyContext> cpIterator = nonEmptyCp.iterator();

        while (cpIterator.hasNext()) {
            CustomPropertyContext customPropertyContext = cpIterator.next();

            if (customPropertyContext.getValues().isEmpty()) {
                continue;
            }

            builder.append("{\"name\": \"")
                .append(escape(customPropertyContext.getName()))
                .append("\",\"value\": \"");

            Iterator<CustomPropertyValueContext> propertyValueContextIterator = customPropertyContext.getValues().iterator();

            while (propertyValueContextIterator.hasNext()) {
                CustomPropertyValueContext valueContext = propertyValueContextIterator.next();
                // For example, property "Env" with values prod and qa gives the value
                // "<tt>prod</tt>, <tt>qa</tt>".
                builder.append("<tt>").append(escape(valueContext.getName())).append("</tt>");
                if (propertyValueContextIterator.hasNext()) {
                    builder.append(", ");
                }
            }

            builder.append("\"}");

            if (cpIterator.hasNext()) {
                builder.append(',');
            }
        }

        builder.append("]}");
    }

    /**
     * Both name and value are escaped, so HTML with quotes from getDbProperties reaches the JSON
     * with each quote written as \".
     */
    private void appendFact(@NotNull StringBuilder builder, @NotNull String name, @NotNull String value) {
        builder.append("{\"name\": \"")
            .append(escape(name))
            .append("\",\"value\": \"")
            .append(escape(value))
            .append("\"}");
    }

    /**
     * LinkedHashMap keeps insertion order, so the facts appear as name, IP address, hostname and
     * type; empty fields are left out.
     */
    private Map<String, String> getDbProperties(@NotNull AlertNotificationContext context) {
        Map<String, String> result = new LinkedHashMap<>();

        DatabaseInstanceContext instance = context.getDatabaseInstance();

        if (StringUtils.isNotEmpty(instance.getName())) {
            // The anchor keeps raw quotes and a raw name here because appendFact escapes the whole
            // value later. The link target is the DPA server link.
            result.put(
                "Database name",
                "<a href=\"" + context.getAlertLink().get(DpaLink.DPA_SERVER).getValue() + "\">" + instance.getName() + "</a>"
            );
        }

        if (StringUtils.isNotEmpty(instance.getIpAddress())) {
            result.put("IP address", instance.getIpAddress());
        }

        if (StringUtils.isNotEmpty(instance.getHostname())) {
            result.put("Hostname", instance.getHostname());
        }

        if (StringUtils.isNotEmpty(instance.getDatabaseFullType())) {
            result.put("Database type", instance.getDatabaseFullType());
        }

        return result;
    }

    /**
     * The title holds the time and server link and the subtitle the description; notification text
     * is added as a single fact only when non-empty.
     */
    private void appendAlertHeader(@NotNull StringBuilder builder, @NotNull AlertNotificationContext context) {
        builder.append("{\"activityTitle\": \"");

        appendDateTime(builder, context);

        builder.append("\",\"activitySubtitle\": \"")
            .append(escape(context.getAlert().getAlertDefinition().getDescription()))
            .append('"');

        if (StringUtils.isNotEmpty(context.getAlert().getAlertDefinition().getNotificationText())) {
            // The comma is written before appendFacts. The map's one entry is always present, so
            // appendFacts always writes the facts key after it.
            builder.append(',');
            appendFacts(builder,
                        Map.of("Notification text", Optional.of(() -> builder.append(escape(context
                                    .getAlert()
                                    .getAlertDefinition()
                                    .getNotificationText())))));
        }

        builder.append('}');
    }

    /**
     * For example, value 5, units "ms" and a status give "5 ms <strong>STATUS</strong>". A
     * description alone gives "<em>text</em>", and with both present they are separated by <br/>.
     */
    private void formatResultValue(@NotNull StringBuilder builder, @NotNull AlertValueContext result, @Nullable String units) {
        boolean hasResultValue = result.getValue() != null;
        if (hasResultValue) {
            // String.valueOf turns the value into text so it can go through escape.
            builder.append(escape(String.valueOf(result.getValue())));
            if (StringUtils.isNotEmpty(units)) {
                builder.append(' ').append(escape(units));
            }
            builder.append(" <strong>").append(escape(result.getStatus().toString())).append("</strong>");
        }

        if (StringUtils.isNotEmpty(result.getDescription())) {
            if (hasResultValue) {
                builder.append("<br/>");
            }
            builder.append("<em>").append(escape(result.getDescription())).append("</em>");
        }
    }


    /**
     * Uses {@link StringBuilder} to append DPA specific links.
     */
    public void appendLinks(@NotNull StringBuilder messageBuilder, @NotNull AlertNotificationContext context) {
        // OpenUri action with a default target pointing at the alert detail page. It has no
        // trailing comma because buildMessage closes the object right after.
        AlertLinkValueContext valueContext = context.getAlertLink().get(DpaLink.ALERT_DETAIL);
        messageBuilder.append("\"potentialAction\": [{")
            .append("\"@type\": \"OpenUri\",")
            .append("\"name\": \"See alert details\",")
            .append("\"targets\": [{")
            .append("\"os\": \"default\",")
            .append("\"uri\": \"").append(escape(valueContext.getValue())).append("\"")
            .append("}]}]");
    }

    /**
     * Writes a "facts" array from a map of fact names to value writers, skipping absent Optionals.
     * When every entry is absent, nothing is written, not even the key.
     */
    public void appendFacts(@NotNull StringBuilder builder, @NotNull Map<String, Optional<Executable>> values) {
        if (values.values().stream().allMatch(Optional::isEmpty)) {
            return;
        }
        builder.append("\"facts\": [");

        Iterator<Map.Entry<String, Optional<Executable>>> factIterator = values.entrySet().iterator();

        while (factIterator.hasNext()) {
            Map.Entry<String, Optional<Executable>> next = factIterator.next();
            Optional<Executable> optionalValue = next.getValue();
            if (optionalValue.isEmpty()) {
                continue;
            }
            builder.append("{\"name\": \"").append(escape(next.getKey())).append("\",\"value\": \"");
            // The Executable appends the value itself, so it must write into this same builder for
            // the text to land between the quotes.
            optionalValue.get().execute();
            builder.append("\"}");
            if (factIterator.hasNext()) {
                builder.append(',');
            }
        }
        builder.append(']');
    }

    @Nullable
    private String escape(@Nullable String value) {
        // null and empty strings are returned unchanged.
        if (StringUtils.isEmpty(value)) {
            return value;
        }
        // Line breaks become spaces first; then each backslash or double quote gets a backslash
        // prefix.
        return REMOVE_CHARS_PATTERN.matcher(value)
            .replaceAll(" ")
            .replaceAll(ESC_CHARS, QUOTE_REPLACEMENT);
    }
}
