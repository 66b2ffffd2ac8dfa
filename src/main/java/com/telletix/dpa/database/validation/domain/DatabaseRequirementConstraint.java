/*
 * One deployment-and-version window for a DatabaseRequirement, matched when it lists the
 * deployment and contains the version.
 */
package com.telletix.dpa.database.validation.domain;

import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.annotation.AliasFor;

/**
 * The Database Requirement is set of meta-data used for validation
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface DatabaseRequirementConstraint {

    @AliasFor("value")
    DeploymentLocationType[] deployment();

    // Blank means no lower bound; VersionImpl.MINIMUM is used instead.
    String minimumVersion() default "";

    // Blank means no upper bound; VersionImpl.MAXIMUM is used instead.
    String maximumVersion() default "";
}
