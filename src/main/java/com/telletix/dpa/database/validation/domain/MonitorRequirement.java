/*
 * Lets an enum describe monitoring requirements through annotations. Each implementing constant
 * reports its own name through enumName, and the default methods look up the DatabaseRequirement
 * on the public field of that name. Name, description, mandatory flag, type, permission and
 * deployment and version support are all read from that annotation again on each call, with no
 * caching. The annotation's NONE type and NONE permission are returned as null and as an empty
 * Optional.
 */
package com.telletix.dpa.database.validation.domain;

import com.telletix.dpa.core.domain.Version;
import com.telletix.dpa.core.domain.VersionImpl;
import com.telletix.dpa.core.domain.VersionRange;
import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;
import com.telletix.dpa.database.validation.domain.enums.MonitorPermission;
import com.telletix.dpa.database.validation.domain.enums.MonitorRequirementType;

import java.util.Arrays;
import java.util.Optional;

/**
 * Class that holds meta information about Database Requirements
 */
public interface MonitorRequirement {

    /**
     * Name of the implemented enum
     *
     * @return the name of the enum
     */
    String enumName();

    /**
     * Get Database Requirement annotation
     *
     * @return {@link DatabaseRequirement} instance
     */
    default DatabaseRequirement getAnnotation() {
        try {
            // getField finds public fields, inherited ones included, so enumName must return
            // exactly the enum constant's field name.
            final DatabaseRequirement annotation = this.getClass().getField(enumName()).getAnnotation(DatabaseRequirement.class);
            // A constant without @DatabaseRequirement cannot be described, so this is treated as
            // an illegal state rather than given defaults.
            if (annotation == null) {
                throw new IllegalStateException("Missing monitor requirement info annotation");
            }
            return annotation;
        } catch (NoSuchFieldException ex) {
            throw new IllegalStateException("Enum entry '" + enumName() + "' not found in " + this.getClass().getEnclosingClass().getSimpleName());
        }
    }

    default String getName() {
        return getAnnotation().name();
    }

    default String getDescription() {
        return getAnnotation().description();
    }

    default boolean isMandatory() {
        return getAnnotation().mandatory();
    }

    default boolean isSupported(final DeploymentLocationType deployment, final Version version) {
        final DatabaseRequirement annotation = getAnnotation();
        final DatabaseRequirementConstraint[] constraints = annotation.constraints();
        // No constraints means no restriction: every deployment and version is supported.
        if (constraints.length == 0) {
            return true;
        }

        // Only constraints that list the given deployment are considered, so if none list it the
        // result is false; one matching window is enough.
        return Arrays.stream(constraints)
                .filter(constraint -> Arrays.stream(constraint.deployment()).anyMatch(supportedDeployment -> supportedDeployment == deployment))
                .anyMatch(deploymentConstraint -> {
                    final String minVersion = deploymentConstraint.minimumVersion();
                    final String maxVersion = deploymentConstraint.maximumVersion();

                    // Annotation members default to an empty string, so a blank value means that
                    // bound is absent.
                    final boolean lowerBound =  minVersion != null && !minVersion.isBlank();
                    final boolean upperBound = maxVersion != null && !maxVersion.isBlank();

                    final VersionRange versionRange;

                    // E.g. minimumVersion "10" with a blank maximum gives a range from 10 up to
                    // VersionImpl.MAXIMUM, and both blank gives VersionRange.UNLIMITED.
                    if (!lowerBound && !upperBound) {
                        versionRange = VersionRange.UNLIMITED;
                    } else {
                        versionRange = new VersionRange(lowerBound? new VersionImpl(minVersion) : VersionImpl.MINIMUM,
                                                        upperBound? new VersionImpl(maxVersion) : VersionImpl.MAXIMUM);
                    }
                    return versionRange.contains(version);
                });
    }

    default MonitorRequirementType getType() {
        final MonitorRequirementType type = getAnnotation().type();
        // Callers receive null, not NONE, when no type was declared.
        return type == MonitorRequirementType.NONE ? null : type;
    }

    default Optional<MonitorPermission> getPermission() {
        final MonitorPermission permission = getAnnotation().permission();
        if (permission == MonitorPermission.NONE) {
            return Optional.empty();
        }
        return Optional.of(permission);
    }
}
