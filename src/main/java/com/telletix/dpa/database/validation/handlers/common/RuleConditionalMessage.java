package com.telletix.dpa.database.validation.handlers.common;

import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.validation.domain.enums.ValidationContextCategory;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An annotation for the status exception handling
 * {@link DatabaseMonitorValidationException} rule for which
 * the user-friendly error message depends on conditions.
 * @see ValidationContextCategory
 * @see DatabaseType
 * @see DeploymentLocationType
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RuleConditionalMessage {

    /**
     * Retrieves a root-cause exception that triggers
     * the user-friendly error message for the exception.
     * @return a type of the exception
     *
     * @see Utils
     */
    Class<? extends Exception>[] rootCauseExceptions() default {};

    /**
     * Retrieves the database type that triggers
     * the user-friendly error message for the exception.
     * @return the database type
     */
    DatabaseType[] databaseTypes() default {};

    /**
     * Retrieves the deployment location that triggers
     * the user-friendly error message for the exception.
     * @return the deployment location
     */
    DeploymentLocationType deploymentLocationType() default DeploymentLocationType.ON_PREMISE;

    /**
     * Retrieves a context for the parameterized error message.
     * @return the context for the error message
     */
    ValidationContextCategory parameterName() default ValidationContextCategory.UNKNOWN;

    /**
     * Retrieves a user-friendly error message in the clear text.
     * This is the error message for the exception.
     * @return a user-friendly error message
     */
    String value();
}
