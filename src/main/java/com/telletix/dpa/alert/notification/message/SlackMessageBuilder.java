/*
 * Builds the JSON body of a Slack webhook message for one alert notification by appending text
 * directly into a single StringBuilder. buildMessage writes a fixed username and icon prefix, then
 * a header block and context blocks with the run time, description and notification text. A result
 * section follows, chosen by alert status and cardinality, then database details, custom
 * properties and finally the alert details link. Each block helper writes its JSON wrapper and
 * runs caller-supplied Executable lambdas in between, so each lambda appends its text at exactly
 * that point. Every block helper except appendLinks ends its block with a comma, so appendLinks
 * has to be the last block before the closing "]}".
 */
package com.telletix.dpa.alert.notification.message;

import com.telletix.dpa.alert.domain.AlertStatus;
import com.telletix.dpa.alert.notification.model.AlertLinkValueContext;
import com.telletix.dpa.alert.notification.model.AlertNotificationContext;
import com.telletix.dpa.alert.notification.model.CustomPropertyContext;
import com.telletix.dpa.alert.notification.model.CustomPropertyValueContext;
import com.telletix.dpa.alert.notification.model.result.AlertValueContext;
import com.telletix.dpa.alert.notification.service.NotificationMessageBuilder;
import com.telletix.dpa.core.domain.Executable;
import com.telletix.dpa.link.DpaLink;
import com.telletix.dpa.notification.webhook.service.model.WebhookNotificationMessage;

import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SlackMessageBuilder implements NotificationMessageBuilder<WebhookNotificationMessage> {

    /**
     * Character class that matches one backslash or one double quote; Pattern.quote keeps both
     * characters literal inside the brackets.
     */
    private static final String ESC_CHARS = "[" + Pattern.quote("\\\"") + "]";
    private static final String REMOVE_CHARS = "[\r\n]";
    /**
     * Replacement that writes a literal backslash followed by the whole match, so a"b becomes a\"b
     * inside the JSON string.
     */
    private static final String QUOTE_REPLACEMENT = Matcher.quoteReplacement("\\") + "$0";

    /**
     * Carriage returns and line feeds are turned into spaces before escaping, so user text cannot
     * split a JSON string across lines.
     */
    private static final Pattern REMOVE_CHARS_PATTERN = Pattern.compile(REMOVE_CHARS);

    @Override
    public @NotNull WebhookNotificationMessage buildMessage(@NotNull AlertNotificationContext context) {
        // The "blocks" array is left open here and is closed only by the final append in
        // buildMessage.
        StringBuilder builder = new StringBuilder(
            "{" +
                "\"username\": \"TelleTix DPA\", \n" +
                " \"icon_emoji\": \":lion_face:\",\n" +
                " \"blocks\": ["
        );

        // The lambda appends to the same builder, so the header text lands between the opening
        // quote and the closing quote that appendHeader writes around execute().
        appendHeader(builder, () -> builder
            .append("DPA Alert (").append(escape(context.getAlert().getAlertDefinition().getName())).append(") ")
            .append(escape(context.getAlert().getAlertResult().getResult().getStatus().name())).append(" for ")
            .append(escape(context.getDatabaseInstance().getDatabaseType().getName())).append(" Server ")
            .append(escape(context.getDatabaseInstance().getName()))
        );

        // Execution time in RFC 1123 form, then a Slack link in <url|label> form; the server link
        // value is inserted without escaping.
        appendContext(builder, () -> builder
            .append(escape(context.getAlert().getAlertExecutionDetails().getExecutionTime().format(DateTimeFormatter.RFC_1123_DATE_TIME)))
            .append("  |  <")
            .append(context.getAlertLink().get(DpaLink.DPA_SERVER).getValue())
            .append("|Database Performance Analyzer>")
        );

        // Optional overload: the description element is always written, and the notification text
        // element only when that text is non-empty. For example, an empty notification text gives
        // a context block with one element.
        appendContext(
            builder,
            Optional.of(() -> builder.append(escape(context.getAlert().getAlertDefinition().getDescription()))),
            StringUtils.isEmpty(context.getAlert().getAlertDefinition().getNotificationText()) ? Optional.empty()
                : Optional.of(() -> builder
                .append("*Notification text*: ")
                .append(escape(context.getAlert().getAlertDefinition().getNotificationText())))
        );

        // A broken alert bypasses the cardinality switch entirely and gets only the broken-result
        // section.
        if (context.getAlert().getAlertResult().getResult().getStatus() == AlertStatus.BROKEN) {
            appendBrokenResult(builder, context);
        } else {
            switch (context.getAlert().getAlertResult().getCardinality()) {
                case SINGLE:
                    appendResult(builder, context);
                    break;
                case MULTI:
                    appendResults(builder, context);
                    break;
                default:
                    // Any cardinality other than SINGLE or MULTI ends the build with an exception,
                    // so no message is returned.
                    throw new UnsupportedOperationException("Unknown cardinality type.");
            }
        }

        // These three run for every alert, broken or not; appendLinks comes last because its block
        // has no trailing comma.
        appendDbInfo(builder, context);
        appendCustomProperties(builder, context);
        appendLinks(builder, context);

        // Closes the blocks array and the top-level object opened in the initial builder text.
        builder.append("]}");

        return new WebhookNotificationMessage(builder.toString());
    }

    /**
     * Writes a section heading, then one context element holding up to four lines, each written
     * only when its field is non-empty.
     */
    private void appendDbInfo(StringBuilder builder, AlertNotificationContext context) {
        appendSection(builder, "Monitored database");
        appendContext(builder, () -> {
            if (StringUtils.isNotEmpty(context.getDatabaseInstance().getName())) {
                // The database name becomes a Slack link to the alert-at-instance page. The Java
                // literal "\\n" is the two-character JSON escape that Slack shows as a line break.
                builder.append("*Database name*: <")
                       .append(context.getAlertLink().get(DpaLink.ALERT_AT_INSTANCE).getValue())
                       .append('|').append(escape(context.getDatabaseInstance().getName())).append(">\\n");
            }
            if (StringUtils.isNotEmpty(context.getDatabaseInstance().getIpAddress())) {
                builder.append("*IP address*: ").append(escape(context.getDatabaseInstance().getIpAddress())).append("\\n");
            }
            if (StringUtils.isNotEmpty(context.getDatabaseInstance().getHostname())) {
                builder.append("*Hostname*: ").append(escape(context.getDatabaseInstance().getHostname())).append("\\n");
            }
            if (StringUtils.isNotEmpty(context.getDatabaseInstance().getDatabaseFullType())) {
                builder.append("*Database type*: ").append(escape(context.getDatabaseInstance().getDatabaseFullType())).append("\\n");
            }
        });
    }

    /**
     * Writes nothing when both name and description are empty; otherwise it writes a section plus
     * a context block with one element for each non-empty field.
     */
    private void appendBrokenResult(StringBuilder builder, AlertNotificationContext context) {
        AlertValueContext result = context.getAlert().getAlertResult().getResult();
        if (StringUtils.isNotEmpty(result.getName()) || StringUtils.isNotEmpty(result.getDescription())) {
            appendSection(builder, "Broken alert");
            appendContext(builder,
                StringUtils.isEmpty(result.getName()) ? Optional.empty() : Optional.of(() -> builder.append('*').append(escape(result.getName())).append("*: ")),
                StringUtils.isEmpty(result.getDescription()) ? Optional.empty() : Optional.of(() -> builder.append("\\n\\t_").append(escape(result.getDescription())).append("_\\n"))
            );
        }
    }

    /**
     * Single-value result; the units string is escaped here before it reaches formatResult.
     */
    private void appendResult(StringBuilder builder, AlertNotificationContext context) {
        appendSection(builder, "Result");
        AlertValueContext result = context.getAlert().getAlertResult().getResult();
        appendContext(builder, () -> formatResult(builder, result, escape(context.getAlert().getAlertResult().getUnits())));
    }

    /**
     * The label, when non-empty, gets its own bold element. All results then share one context
     * element, each followed by an escaped newline.
     */
    private void appendResults(StringBuilder builder, AlertNotificationContext context) {
        appendSection(builder, "All results");
        if (StringUtils.isNotEmpty(context.getAlert().getAlertResult().getLabel())) {
            appendContext(builder, () -> builder.append('*').append(escape(context.getAlert().getAlertResult().getLabel())).append('*'));
        }
        appendContext(builder, () -> {
            context.getAlert().getAlertResult().getAllResults().forEach(result -> {
                formatResult(builder, result, escape(context.getAlert().getAlertResult().getUnits()));
                builder.append("\\n");
            });
        });
    }

    /**
     * Renders one result as a bullet line. For example, name "Load", value 5 and units "ms" give
     * "• *Load*: 5 ms `STATUS`". Name, value, units and status appear only when the value is
     * non-null. A description goes on a tab-indented new line after the value, or straight after
     * the bullet when there is no value.
     */
    private void formatResult(StringBuilder builder, AlertValueContext result, String units) {
        builder.append("• ");
        boolean hasResultValue = result.getValue() != null;
        if (hasResultValue) {
            if (StringUtils.isNotEmpty(result.getName())) {
                builder.append('*').append(escape(result.getName())).append("*: ");
            }
            builder.append(result.getValue());
            if (StringUtils.isNotEmpty(units)) {
                builder.append(' ').append(escape(units));
            }
            // Status is wrapped in backticks so Slack shows it as inline code; it is not passed
            // through escape.
            builder.append(" `").append(result.getStatus()).append('`');
        }
        if (StringUtils.isNotEmpty(result.getDescription())) {
            if (hasResultValue) {
                builder.append("\\n\\t");
            }
            builder.append('_').append(escape(result.getDescription())).append("_\\n");
        }
    }

    /**
     * Properties with no values are dropped and the rest are sorted by name, so their order does
     * not depend on input order. Nothing is written when no property remains.
     */
    private void appendCustomProperties(StringBuilder builder, AlertNotificationContext context) {
        if (context.getCustomProperties().isEmpty()) {
            return;
        }

        List<CustomPropertyContext> nonEmptyCp = context.getCustomProperties().stream()
            .filter(cp -> !cp.getValues().isEmpty())
            .sorted(Comparator.comparing(CustomPropertyContext::getName))
            .collect(Collectors.toUnmodifiableList());

        if (nonEmptyCp.isEmpty()) {
            return;
        }

        appendContext(
            builder,
            () -> {
                Iterator<CustomPropertyContext> custPropIterator = nonEmptyCp.iterator();

                while (custPropIterator.hasNext()) {
                    CustomPropertyContext property = custPropIterator.next();

                    if (property.getValues().isEmpty()) {
                        continue;
                    }
                    // For example, property "Env" with values prod and qa renders as "*Env*:
                    // `prod`, `qa`".
                    builder.append('*').append(escape(property.getName())).append("*: ");

                    Iterator<CustomPropertyValueContext> contextIterator = property.getValues().iterator();
                    while (contextIterator.hasNext()) {
                        builder.append('`').append(escape(contextIterator.next().getName())).append('`');
                        if (contextIterator.hasNext()) {
                            builder.append(", ");
                        }
                    }

                    // A newline is written only between properties, so the last line has no
                    // trailing break.
                    if (custPropIterator.hasNext()) {
                        builder.append("\\n");
                    }
                }
            }
        );
    }

    /**
     * Uses {@link StringBuilder} to append DPA specific links.
     */
    public void appendLinks(@NotNull StringBuilder messageBuilder, @NotNull AlertNotificationContext context) {
        // Section block with a Slack link to the alert detail page. It has no trailing comma
        // because buildMessage closes the array right after it.
        AlertLinkValueContext valueContext = context.getAlertLink().get(DpaLink.ALERT_DETAIL);
        messageBuilder.append("{\"type\": \"section\",")
                      .append("\"text\": {\"type\": \"mrkdwn\",")
                      .append("\"text\": \"<")
                      .append(escape(valueContext.getValue()))
                      .append("|See alert details>\"")
                      .append("}}");
    }

    /**
     * Uses {@link StringBuilder} to append DPA specific section.
     */
    public void appendSection(@NotNull StringBuilder messageBuilder, @NotNull String name) {
        // Bold mrkdwn heading block; it ends with a comma because buildMessage always appends more
        // blocks after a section.
        messageBuilder.append("{\"type\": \"section\",")
                      .append("\"text\": {\"type\": \"mrkdwn\",")
                      .append("\"text\": \"").append("*")
                      .append(escape(name)).append("*")
                      .append("\"")
                      .append("}},");
    }

    /**
     * Use to append DPA specific notification header.
     */
    public void appendHeader(@NotNull StringBuilder messageBuilder, @NotNull Executable contextBuilder) {
        // contextBuilder runs between the opening and closing quote of the header text, so it must
        // append only JSON-escaped text to messageBuilder.
        messageBuilder.append("{\"type\": \"header\",")
                      .append("\"text\": {\"type\": \"plain_text\",")
                      .append("\"text\": \"");
        contextBuilder.execute();
        messageBuilder.append("\",")
                      .append("\"emoji\": false}},");
    }

    /**
     * Use to append DPA specific context to notification.
     */
    public void appendContext(@NotNull StringBuilder messageBuilder, @NotNull Executable... contextBuilders) {
        // With no builders, no block at all is written, not even an empty context.
        if (contextBuilders.length == 0) {
            return;
        }

        messageBuilder.append("{\"type\": \"context\", \"elements\": [");
        // The loop covers every element but the last so that each gets a trailing comma; the last
        // is written after the loop without one. For example, three builders give two commas.
        for (int i = 0; i < contextBuilders.length - 1; i++) {
            messageBuilder.append("{\"text\": \"");
            contextBuilders[i].execute();
            messageBuilder.append("\",\"type\": \"mrkdwn\"},");
        }
        messageBuilder.append("{\"text\": \"");
        contextBuilders[contextBuilders.length - 1].execute();
        messageBuilder.append("\",\"type\": \"mrkdwn\"}");
        messageBuilder.append("]},");
    }

    /**
     * Use to append DPA specific context to notification.
     */
    public void appendContext(@NotNull StringBuilder messageBuilder, @NotNull Optional<Executable>... contextBuilders) {
        // Absent Optionals are dropped first, so commas fall only between elements that are
        // actually written; if all are absent, no block is written.
        List<@NotNull Optional<Executable>> validContextBuilders = Arrays.stream(contextBuilders)
            .filter(Optional::isPresent)
            .collect(Collectors.toList());

        if (validContextBuilders.isEmpty()) {
            return;
        }

        messageBuilder.append("{\"type\": \"context\", \"elements\": [");

        Iterator<@NotNull Optional<Executable>> validContextBuildersIterator = validContextBuilders.iterator();
        while (validContextBuildersIterator.hasNext()) {
            Optional<Executable> contextBuilder = validContextBuildersIterator.next();
            messageBuilder.append("{\"text\": \"");
            contextBuilder.get().execute();
            messageBuilder.append("\",\"type\": \"mrkdwn\"}");
            // A comma is written only when another present element follows.
            if (validContextBuildersIterator.hasNext()) {
                messageBuilder.append(',');
            }
        }
        messageBuilder.append("]},");
    }

    @Nullable
    private String escape(@Nullable String value) {
        // null and empty strings are returned unchanged.
        if (StringUtils.isEmpty(value)) {
            return value;
        }
        // Line breaks are replaced first, so only backslashes and quotes from the original text
        // get a backslash prefix.
        return REMOVE_CHARS_PATTERN.matcher(value)
               .replaceAll(" ")
               .replaceAll(ESC_CHARS, QUOTE_REPLACEMENT);
    }
}
