/*
 * Immutable value recording one missing monitor requirement by name, mandatory flag, optional
 * permission and type, built from a MonitorRequirement when ValidationContext files it. Equality
 * covers all four fields, so the sets in ValidationContext hold one entry per distinct
 * combination.
 */
package com.telletix.dpa.database.validation.domain;

import com.telletix.dpa.database.validation.domain.enums.MonitorPermission;
import com.telletix.dpa.database.validation.domain.enums.MonitorRequirementType;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MissingRequirement {

    @NotNull
    private final String name;

    private final boolean mandatory;

    /**
     * Null when the requirement declares no permission, i.e. MonitorPermission.NONE.
     */
    @Nullable
    private final MonitorPermission permission;

    @NotNull
    private final MonitorRequirementType type;

    public MissingRequirement(final @NotNull String name, final boolean mandatory, final @Nullable MonitorPermission permission,
                              final @NotNull MonitorRequirementType type) {
        this.name = name;
        this.mandatory = mandatory;
        this.permission = permission;
        this.type = type;
    }

    public @NotNull String getName() {
        return name;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public @Nullable MonitorPermission getPermission() {
        return permission;
    }

    public @NotNull MonitorRequirementType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "MissingRequirement{" +
                "name='" + name + '\'' +
                ", mandatory=" + mandatory +
                ", monitorPermission=" + permission +
                ", type=" + type +
                '}';
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final MissingRequirement that = (MissingRequirement) o;
        // The enums are compared by identity, which also handles a null permission on either side.
        return mandatory == that.mandatory &&
                name.equals(that.name) &&
                permission == that.permission &&
                type == that.type;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal objects hash alike in the sets that hold
        // them.
        return Objects.hash(name, mandatory, permission, type);
    }

}
