/*
 * Runtime-retained field annotation that MonitorRequirement reads by reflection from enum
 * constants to learn each requirement's metadata.
 */
package com.telletix.dpa.database.validation.domain;

import com.telletix.dpa.database.validation.domain.enums.MonitorPermission;
import com.telletix.dpa.database.validation.domain.enums.MonitorRequirementType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The Database Requirement is set of meta data used for validation
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface DatabaseRequirement {

    String name();

    String description();

    boolean mandatory() default false;

    // NONE means no type was declared; MonitorRequirement.getType turns it into null.
    MonitorRequirementType type() default MonitorRequirementType.NONE;

    MonitorPermission permission() default MonitorPermission.NONE;

    // Left empty, MonitorRequirement.isSupported treats the requirement as supported everywhere.
    DatabaseRequirementConstraint[] constraints() default {};
}
