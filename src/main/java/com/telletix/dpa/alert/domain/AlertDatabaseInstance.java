package com.telletix.dpa.alert.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Domain type describing a target monitored database on which alert is defined.
 */
public class AlertDatabaseInstance implements Serializable {

    private static final long serialVersionUID = 8401901074611942173L;

    private final int dbId;

    @NotNull
    private final String name;

    @NotNull
    private List<AlertGroup> assignedAlertGroups;

    /**
     * Creates alert database instance with specified database id and target name.
     *
     * @param dbId Database id.
     * @param name Target name.
     */
    public AlertDatabaseInstance(final int dbId, @NotNull final String name) {
        this.dbId = dbId;
        this.name = name;
        this.assignedAlertGroups = new ArrayList<>();
    }

    /**
     * Gets database ID
     *
     * @return database id
     */
    public int getDbId() {
        return dbId;
    }

    /**
     * Gets target name.
     *
     * @return target name.
     */
    @NotNull
    public String getName() {
        return name;
    }

    /**
     * Gets assigned alert database instance groups.
     *
     * @return assigned alert database instance groups.
     */
    @NotNull
    public List<AlertGroup> getAssignedAlertGroups() {
        return assignedAlertGroups;
    }

    /**
     * Sets assigned alert database instance groups.
     *
     * @param assignedAlertGroups Assigned alert database instance groups.
     */
    public void setAssignedAlertGroups(@NotNull final List<AlertGroup> assignedAlertGroups) {
        this.assignedAlertGroups = assignedAlertGroups;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final AlertDatabaseInstance that = (AlertDatabaseInstance) o;

        return dbId == that.dbId && name.equals(that.name) && Objects.equals(assignedAlertGroups, that.assignedAlertGroups);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dbId, name, assignedAlertGroups);
    }

    @Override
    public String toString() {
        return "AlertDatabaseInstance{"
               + "dbId=" + dbId
               + ", name='" + name + '\''
               + ", assignedAlertGroups=" + assignedAlertGroups
               + '}';
    }
}
