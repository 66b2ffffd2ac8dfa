package com.telletix.dpa.alert.domain;

import java.io.Serializable;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Domain type representing alert database instance group information.
 */
public class AlertGroup implements Serializable {

    private static final long serialVersionUID = -4597399059926901522L;

    private final int groupId;

    @NotNull
    private final String name;

    /**
     * Creates alert database group instance.
     *
     * @param groupId Group ID.
     * @param name    Group name
     */
    public AlertGroup(final int groupId, @NotNull final String name) {
        this.groupId = groupId;
        this.name = name;
    }

    /**
     * Gets group id.
     *
     * @return group id.
     */
    public int getGroupId() {
        return groupId;
    }

    /**
     * Gets group name.
     *
     * @return Group name.
     */
    @NotNull
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final AlertGroup that = (AlertGroup) o;

        return groupId == that.groupId && name.equals(that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(groupId, name);
    }
}
