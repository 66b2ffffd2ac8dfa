/*
 * Holds a fixed description of one database instance: its name, number and host machine, plus an
 * int id. The three-argument constructor delegates to the four-argument one and fills id with 0.
 * equals and hashCode include id, so two objects built from the same instance details but with
 * different ids are not equal.
 */
package com.telletix.dpa.database.oracle.serverinfo.domain;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class InstanceInformation {

    private final int id;
    @Nullable
    private final String instanceName;
    private final long instanceNumber;
    @Nullable
    private final String machineName;

    public InstanceInformation(int id,
                               @Nullable String instanceName,
                               long instanceNumber,
                               @Nullable String machineName) {
        this.id = id;
        this.instanceName = instanceName;
        this.instanceNumber = instanceNumber;
        this.machineName = machineName;
    }

    /**
     * Leaves id at 0, so an object made here equals one made with the four-argument constructor
     * only when that one was also given 0.
     */
    public InstanceInformation(@Nullable String instanceName,
                               long instanceNumber,
                               @Nullable String machineName) {
        this(0, instanceName, instanceNumber, machineName);
    }

    @Nullable
    public String getInstanceName() {
        return instanceName;
    }

    public long getInstanceNumber() {
        return instanceNumber;
    }

    @Nullable
    public String getMachineName() {
        return machineName;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return "InstanceInformation{" +
                "id=" + id +
                ", instanceName='" + instanceName + '\'' +
                ", instanceNumber=" + instanceNumber +
                ", machineName='" + machineName + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InstanceInformation that = (InstanceInformation) o;
        // Name and machine may be null; Objects.equals treats two nulls as equal.
        return id == that.id &&
                instanceNumber == that.instanceNumber &&
                Objects.equals(instanceName, that.instanceName) &&
                Objects.equals(machineName, that.machineName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, instanceName, instanceNumber, machineName);
    }
}
