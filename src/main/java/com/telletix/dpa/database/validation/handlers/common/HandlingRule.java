package com.telletix.dpa.database.validation.handlers.common;

import com.zaltadex.ignite.common.exceptions.ExceptionCode;
import com.zaltadex.ignite.common.exceptions.MessageSeverity;
import com.telletix.dpa.rest.HttpStatus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An annotation for status exception handling rule.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface HandlingRule {

    /**
     * Retrieves Exception Code for the exception.
     * @return an Exception Code
     */
    ExceptionCode exceptionCode();

    /**
     * Retrieves HTTP status code for the exception.
     * @return an HTTP status code
     */
    HttpStatus httpStatus();

    /**
     * Retrieves error severity for the exception.
     * @return an error severity
     */
    MessageSeverity messageSeverity();

    /**
     * Retrieves the default error message for the exception.
     * @return the default error message
     */
    RuleDefaultMessage defaultMessage();

    /**
     * Retrieves all conditional error messages for the exception.
     * @return the conditional messages
     */
    RuleConditionalMessage[] conditionalMessages() default {};
}
