/*
 * Holds one granted permission row (type, action, object and column), immutable once built. Value
 * equality covers all four fields, so identical rows collapse in a set.
 */
package com.telletix.dpa.database.sybase.validation.permissions.domain;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class SybaseUserPermission {
    private final String type;
    private final String action;
    private final String object;
    private final String column;

    /**
     * The NotNull annotations state the contract; the constructor itself performs no check.
     */
    public SybaseUserPermission(@NotNull String type, @NotNull String action, @NotNull String object, @NotNull String column) {
        this.type = type;
        this.action = action;
        this.object = object;
        this.column = column;
    }

    public String getType() {
        return type;
    }

    public String getAction() {
        return action;
    }

    public String getObject() {
        return object;
    }

    public String getColumn() {
        return column;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SybaseUserPermission that = (SybaseUserPermission) o;
        // Calls equals on this object's fields directly, so a null field here throws
        // NullPointerException, while a null field on the other side just gives false.
        return type.equals(that.type) && action.equals(that.action) && object.equals(that.object) && column.equals(that.column);
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts nulls, so hashing never throws and stays consistent with equals for
        // non-null fields.
        return Objects.hash(type, action, object, column);
    }

    @Override
    public String toString() {
        return "SybaseUserPermission{" +
                "type='" + type + '\'' +
                ", action='" + action + '\'' +
                ", object='" + object + '\'' +
                ", column='" + column + '\'' +
                '}';
    }
}
