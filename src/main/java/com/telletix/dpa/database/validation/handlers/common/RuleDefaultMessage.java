package com.telletix.dpa.database.validation.handlers.common;

import com.telletix.dpa.database.validation.domain.enums.ValidationContextCategory;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An annotation for the status exception handling
 * {@link DatabaseMonitorValidationException} rule
 * for the default user-friendly error message.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RuleDefaultMessage {

    /**
     * Retrieves a user-friendly error message in the clear text.
     * This is the default error message for the exception.
     * @return a default user-friendly error message
     */
    String value();

    /**
     * Retrieves a context for the parameterized error message.
     * @return the context for the error message
     */
    ValidationContextCategory parameterName() default ValidationContextCategory.UNKNOWN;

    /**
     * Retrieves a context for the parameterized error message.
     * @return the context for the error message
     */
    ValidationContextCategory parameterizedBy() default ValidationContextCategory.UNKNOWN;

    /**
     * Retrieves a predefined parameter in the clear text
     * for the parameterized default error message.
     * @return a default user-friendly error message parameter
     */
    String parameterizedWith() default "";
}
