/*
 * Holds one immutable snapshot of an alert on a data source: an optional name, a typed value, a
 * status and an optional description, all set once by the constructor and read back through the
 * getters. The subclasses fix T to AlarmLevel, Boolean, Double or AlertStatus, and each adds a
 * shorter constructor that passes a null name.
 */
package com.telletix.dpa.alert.notification.model.result;

import com.telletix.dpa.alert.domain.AlertStatus;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Context of alert value on single datasource.
 *
 */
public abstract class AlertValueContext<T extends Serializable> {

    @Nullable
    private final String                name;

    @Nullable
    private final T                     value;

    @NotNull
    private final AlertStatus           status;

    @Nullable
    private final String                description;

    /**
     * Protected so that only subclasses create contexts; the arguments are stored exactly as
     * passed.
     */
    protected AlertValueContext(@Nullable   String name,
                                @Nullable   T      value,
                                @NotNull    AlertStatus status,
                                @Nullable   String description) {

        this.name           = name;
        this.value          = value;
        this.status         = status;
        this.description    = description;
    }


    /**
     * @return name context for alert.
     */
    @Nullable
    public String getName() {
        return name;
    }

    /**
     * @return alert value status.
     */
    @NotNull
    public AlertStatus getStatus() {
        return status;
    }

    /**
     * @return value of alert on the context.
     */
    @Nullable
    public T getValue() {
        return value;
    }

    /**
     * @return description of threshold causing status.
     */
    @Nullable
    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Subclasses wrap this text, so a NumericAlertValueContext with no name prints
        // NumericAlertValueContext{AlertValueContext{name='null', ...}}; a null name or
        // description shows as 'null' because string concatenation renders null that way.
        return "AlertValueContext{" +
                "name='" + name + '\'' +
                ", value=" + value +
                ", status=" + status +
                ", description='" + description + '\'' +
                '}';
    }
}
