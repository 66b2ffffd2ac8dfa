package com.telletix.dpa.database.validation.handlers;

import com.zaltadex.ignite.common.exceptions.ExceptionCode;
import com.zaltadex.ignite.common.exceptions.MessageSeverity;
import com.telletix.dpa.database.validation.handlers.common.HandlingRule;
import com.telletix.dpa.rest.HttpStatus;

/**
 * The interface that provides information
 * to build {@link DatabaseMonitorValidationException} using {@link DatabaseMonitorValidationExceptionBuilder}.
 */
public interface DatabaseMonitorValidationExceptionProvider<T> {

    /**
     * Gets the name of the rule for the error handling.
     * @return the name of the rule for the error handling
     */
    String ruleName();

    /**
     * Retrieves the annotation for the rule from a class.
     * The rule name must match the field name.
     * @return the annotation for the rule
     */
    default HandlingRule getAnnotation() {
        try {
            // getField sees only public fields of the runtime class, including inherited ones, so
            // ruleName() must return the exact name of a public field. A field without
            // @HandlingRule yields null here.
            return this.getClass().getField(ruleName()).getAnnotation(HandlingRule.class);
        } catch (NoSuchFieldException ex) {
            throw new IllegalStateException("Missing status/error handling rule annotation");
        }
    }

    /**
     * Converts status/error rule to Exception Code.
     * The rule name must match the field name.
     * @return an exception code
     */
    default ExceptionCode getExceptionCode() {
        // Each getter repeats the reflective lookup on every call instead of caching the
        // annotation.
        return getAnnotation().exceptionCode();
    }

    /**
     * Converts status/error rule to Message Severity.
     * The rule name must match the field name.
     * @return a message severity
     */
    default MessageSeverity getMessageSeverity() {
        return getAnnotation().messageSeverity();
    }

    /**
     * Converts status/error rule to HTTP status.
     * The rule name must match the field name.
     * @return an HTTP status
     */
    default HttpStatus getHttpStatus() {
        return getAnnotation().httpStatus();
    }
}
