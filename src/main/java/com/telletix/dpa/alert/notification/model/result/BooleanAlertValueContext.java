package com.telletix.dpa.alert.notification.model.result;

import com.telletix.dpa.alert.domain.AlertStatus;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Context object for boolean alert.
 *
 */
public final class BooleanAlertValueContext extends AlertValueContext<Boolean> {

    /**
     *
     * @param   name         context name
     * @param   value        current alert value
     * @param   status       current alert status
     * @param	description	 status description
     */
    public BooleanAlertValueContext(@Nullable String name,
                                  @Nullable Boolean value,
                                  @NotNull  AlertStatus status,
                                  @Nullable String description) {
        super(name, value, status, description);
    }

    /**
     *
     * @param   value        current alert value
     * @param   status       current alert status
     * @param	description	 status description
     */
    public BooleanAlertValueContext(@Nullable Boolean value,
                                    @NotNull  AlertStatus status,
                                    @Nullable String description) {
        // The name is left null here, so getName returns null for contexts built this way.
        super(null, value, status, description);
    }


    @Override
    public String toString() {
        // Wraps the base text and ends with a space, e.g.
        // "BooleanAlertValueContext{AlertValueContext{...}} ".
        return "BooleanAlertValueContext{" + super.toString() + "} ";
    }
}
