package com.telletix.dpa.database.validation.handlers;

import com.zaltadex.idc.util.Utils;
import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.validation.domain.ValidationContext;
import com.telletix.dpa.database.validation.domain.enums.ValidationContextCategory;
import com.telletix.dpa.database.validation.exceptions.DatabaseMonitorValidationException;
import com.telletix.dpa.database.validation.exceptions.DatabaseMonitorValidationExceptionBuilder;
import com.telletix.dpa.database.validation.exceptions.DatabaseSqlException;
import com.telletix.dpa.database.validation.handlers.common.HandlingRule;
import com.telletix.dpa.database.validation.handlers.common.RuleConditionalMessage;

import java.util.Arrays;
import java.util.Optional;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * The interface that unifies handling for DatabaseMonitor status exceptions derived from a Java exception.
 *
 * @see DatabaseMonitorValidationExceptionProvider
 */
public interface DatabaseMonitorExceptionFromException<T extends Exception> extends DatabaseMonitorValidationExceptionProvider<T> {

    /**
     * Gets a pair consisting of a {@link ValidationContextCategory} and a message key to build a parameterized string
     * for the {@link DatabaseMonitorValidationException}.
     * @param validationObject the object to retrieve message for
     * @return a pair with a string parameter to a string value that holds message
     */
    default Pair<ValidationContextCategory, String> getContextToMessageKey(final T validationObject) {
        final HandlingRule annotation = getAnnotation();
        final RuleConditionalMessage[] conditionalMessages = annotation.conditionalMessages();
        // With no conditional messages, the default message and its context are returned directly.
        if (conditionalMessages.length == 0) {
            return ImmutablePair.of(
                annotation.defaultMessage().parameterName(), annotation.defaultMessage().value());
        }
        // The root cause's class is compared with ==, so a subclass of a listed exception does not
        // match. A null exception never matches.
        final Predicate<RuleConditionalMessage> rootCause =
            ruleConditionalMessage -> (validationObject != null) && Arrays.stream(ruleConditionalMessage.rootCauseExceptions())
                .anyMatch(ex -> ex == Utils.getRootCause(validationObject).getClass());
        // ON_PREMISE is the annotation default, so an entry that sets no location matches on root
        // cause alone. An entry with any other location is reachable only through the combined
        // tier.
        final Predicate<RuleConditionalMessage> rootCauseOnly =
            ruleConditionalMessage -> rootCause.test(ruleConditionalMessage)
                && (ruleConditionalMessage.deploymentLocationType() == DeploymentLocationType.ON_PREMISE);
        // Only a DatabaseSqlException carries a deployment location, so any other exception type
        // never matches this predicate.
        final Predicate<RuleConditionalMessage> deployment =
            ruleConditionalMessage -> (validationObject instanceof DatabaseSqlException)
                && (((DatabaseSqlException) validationObject).getDeploymentLocationType()
                == ruleConditionalMessage.deploymentLocationType());
        // Entries that list root causes are excluded here, so they are never chosen on deployment
        // location alone.
        final Predicate<RuleConditionalMessage> deploymentOnly =
            ruleConditionalMessage -> deployment.test(ruleConditionalMessage)
                && (ruleConditionalMessage.rootCauseExceptions().length == 0);
        final Predicate<RuleConditionalMessage> rootCauseAndDeployment =
            ruleConditionalMessage -> rootCause.test(ruleConditionalMessage)
                && deployment.test(ruleConditionalMessage);

        // Tiers are tried in a fixed order: root cause plus matching deployment, then root cause
        // alone, then deployment alone, then the default message. Within a tier, the first entry
        // in declaration order wins, so reordering entries changes the result when several match.
        return Arrays.stream(conditionalMessages)
            .filter(rootCauseAndDeployment) // only matches a DatabaseSqlException
            .map(entry -> ImmutablePair.of(entry.parameterName(), entry.value()))
            .findFirst()
            .orElseGet(() ->
                Arrays.stream(conditionalMessages)
                    .filter(rootCauseOnly)
                    .map(entry -> ImmutablePair.of(entry.parameterName(), entry.value()))
                    .findFirst()
                    .orElseGet(() -> Arrays.stream(conditionalMessages)
                        .filter(deploymentOnly)
                        .map(entry -> ImmutablePair.of(entry.parameterName(), entry.value()))
                        .findFirst()
                        .orElseGet(() -> ImmutablePair.of(
                            annotation.defaultMessage().parameterName(), annotation.defaultMessage().value()))));
    }

    default Optional<DatabaseMonitorValidationException> getException(final T exception) {
        final HandlingRule annotation = getAnnotation();
        final DatabaseMonitorValidationExceptionBuilder exceptionBuilder =
            new DatabaseMonitorValidationExceptionBuilder()
            .setReason(getExceptionCode())
            .setMessageSeverity(getMessageSeverity())
            .setHttpStatus(getHttpStatus())
            .setRootCause(exception);

        final Pair<ValidationContextCategory, String> contextToMessageKey = getContextToMessageKey(exception);
        // A parameterized message needs both no conditional messages and a non-blank
        // parameterizedWith. In that case the resolved pair is not used and no validation context
        // is attached.
        final boolean isMessageParameterized = (annotation.conditionalMessages().length == 0)
            && (StringUtils.isNotBlank(annotation.defaultMessage().parameterizedWith()));
        if (isMessageParameterized) {
            exceptionBuilder.setParameterizedMessage(annotation.defaultMessage().value(),
                getMessageByParameter(exception));
        } else {
            exceptionBuilder.setMessageKey(contextToMessageKey.getValue());
            setValidationContext(exceptionBuilder, contextToMessageKey);
        }
        return exceptionBuilder.build();
    }

    /**
     * Retrieves the predefined message parameter from the default message of the {@link HandlingRule}.
     * @param exception the exception being handled
     * @return the predefined message parameter from {@link HandlingRule}
     */
    default String getMessageByParameter(final T exception) {
        return getAnnotation().defaultMessage().parameterizedWith();
    }

    /**
     * Sets the {@link ValidationContext} for the {@link DatabaseMonitorValidationExceptionBuilder} if any.
     * @param exceptionBuilder the {@link DatabaseMonitorValidationExceptionBuilder} for the {@link
     *     DatabaseMonitorValidationException} to build
     * @param contextToMessageKey look up {@link ValidationContext}
     *     based on {@link ValidationContextCategory} to message key
     */
    default void setValidationContext(DatabaseMonitorValidationExceptionBuilder exceptionBuilder,
        Pair<ValidationContextCategory, String> contextToMessageKey) {
        // UNKNOWN is the annotation default and means no context, so the builder is left without
        // one.
        if (contextToMessageKey.getKey() != ValidationContextCategory.UNKNOWN) {
            final ValidationContext validationContext = new ValidationContext();
            validationContext.addValidationContext(contextToMessageKey.getKey(), contextToMessageKey.getValue());
            exceptionBuilder.setValidationContext(validationContext);
        }
    }
}
