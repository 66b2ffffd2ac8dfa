package com.telletix.dpa.database.validation.handlers;

import com.telletix.dpa.database.validation.domain.ValidationContext;
import com.telletix.dpa.database.validation.domain.enums.ValidationContextCategory;
import com.telletix.dpa.database.validation.exceptions.DatabaseMonitorValidationException;
import com.telletix.dpa.database.validation.exceptions.DatabaseMonitorValidationExceptionBuilder;
import com.telletix.dpa.database.validation.handlers.common.HandlingRule;
import com.telletix.dpa.database.validation.handlers.common.RuleConditionalMessage;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * The interface that unifies handling for DatabaseMonitor status exceptions derived from a ValidationContext.
 *
 * @see DatabaseMonitorValidationExceptionProvider
 */
public interface DatabaseMonitorExceptionFromValidationContext extends
    DatabaseMonitorValidationExceptionProvider<ValidationContext> {

    /**
     * Gets a pair consisting of a {@link ValidationContextCategory} and a message key to build a parameterized string
     * for the {@link DatabaseMonitorValidationException}.
     * @param validationContext the context to retrieve message from
     * @return a pair with a string parameter to a string value that holds message
     */
    default Pair<ValidationContextCategory, String> getContextToMessageKey(
        final ValidationContext validationContext) {
        final HandlingRule annotation = getAnnotation();
        final RuleConditionalMessage[] conditionalMessages = annotation.conditionalMessages();
        // Without conditional messages, the default applies whatever the database type.
        if (conditionalMessages.length == 0) {
            return ImmutablePair.of(
                annotation.defaultMessage().parameterName(), annotation.defaultMessage().value());
        }
        // A conditional message applies only when the context's database type is listed in it. A
        // context without a type matches none and gets the default.
        final Predicate<RuleConditionalMessage> databaseType =
            ruleConditionalMessage ->
                validationContext.getDatabaseType().isPresent() && Arrays.stream(ruleConditionalMessage.databaseTypes())
                    .anyMatch(dbType -> dbType == validationContext.getDatabaseType().get());

        // The first matching entry wins, so annotation order sets the priority.
        return Arrays.stream(conditionalMessages)
            .filter(databaseType)
            .map(entry -> ImmutablePair.of(entry.parameterName(), entry.value()))
            .findFirst()
            .orElseGet(() -> ImmutablePair.of(
                annotation.defaultMessage().parameterName(), annotation.defaultMessage().value()));
    }

    default Optional<DatabaseMonitorValidationException> getException(final ValidationContext validationObject) {
        final HandlingRule annotation = getAnnotation();
        final DatabaseMonitorValidationExceptionBuilder exceptionBuilder =
            new DatabaseMonitorValidationExceptionBuilder()
            .setReason(getExceptionCode())
            .setMessageSeverity(getMessageSeverity())
            .setHttpStatus(getHttpStatus());

        final Pair<ValidationContextCategory, String> contextToMessageKey = getContextToMessageKey(validationObject);
        // A rule with conditional messages never takes a parameter, whatever its default names.
        final boolean isMessageParameterized = (annotation.conditionalMessages().length == 0)
            && (annotation.defaultMessage().parameterizedBy() != ValidationContextCategory.UNKNOWN);
        if (isMessageParameterized) {
            // This path attaches no validation context to the exception.
            exceptionBuilder.setParameterizedMessage(annotation.defaultMessage().value(),
                getMessageByParameter(validationObject));
        } else {
            exceptionBuilder.setMessageKey(contextToMessageKey.getValue());
            setValidationContext(validationObject, exceptionBuilder, contextToMessageKey);
        }
        // Empty when getExceptionCode() returns null.
        return exceptionBuilder.build();
    }

    /**
     * Retrieves message by parameter from {@link HandlingRule} controlled by {@link ValidationContextCategory}
     * @param validationContext object to take parameter from
     * @return message by parameter from {@link HandlingRule}
     */
    default String getMessageByParameter(final ValidationContext validationContext) {
        // The value stored under the parameterizedBy category, or "" when absent or not a String.
        return validationContext.getValidationContextParameters().entrySet().stream()
            .filter(entry -> entry.getKey() == getAnnotation().defaultMessage().parameterizedBy())
            .findFirst()
            .map(Map.Entry::getValue)
            .filter(obj -> obj instanceof String)
            .map(obj -> (String) obj)
            .orElse("");
    }

    /**
     * Sets the {@link ValidationContext} for the {@link DatabaseMonitorValidationExceptionBuilder} if any.
     * @param validationContext the context for an error
     * @param exceptionBuilder the {@link DatabaseMonitorValidationExceptionBuilder} for the {@link
     *     DatabaseMonitorValidationException} to build
     * @param contextToMessageKey look up {@link ValidationContext}
     *     based on {@link ValidationContextCategory} to message key
     */
    default void setValidationContext(ValidationContext validationContext,
        DatabaseMonitorValidationExceptionBuilder exceptionBuilder,
        Pair<ValidationContextCategory, String> contextToMessageKey) {
        // This changes the caller's context. Because addValidationContext keeps the first value,
        // an existing entry for that category stays.
        if (contextToMessageKey.getKey() != ValidationContextCategory.UNKNOWN) {
            validationContext.addValidationContext(contextToMessageKey.getKey(), contextToMessageKey.getValue());
        }
        exceptionBuilder.setValidationContext(validationContext);
    }
}
