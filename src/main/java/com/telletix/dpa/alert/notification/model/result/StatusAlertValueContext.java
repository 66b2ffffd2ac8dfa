package com.telletix.dpa.alert.notification.model.result;

import com.telletix.dpa.alert.domain.AlertStatus;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Context object for status alert.
 *
 */
public final class StatusAlertValueContext extends AlertValueContext<AlertStatus> {

    /**
     *
     * @param   name         context name
     * @param   value        current alert value
     * @param   status       current alert status
     * @param	description	 status description
     */
    public StatusAlertValueContext(@Nullable String name,
                                  @Nullable AlertStatus value,
                                  @NotNull  AlertStatus status,
                                  @Nullable String description) {
        // The value and the status are both AlertStatus but are stored separately. Nothing here
        // requires them to match.
        super(name, value, status, description);
    }

    /**
     *
     * @param   value        current alert value
     * @param   status       current alert status
     * @param	description	 status description
     */
    public StatusAlertValueContext(@Nullable AlertStatus value,
                                   @NotNull  AlertStatus status,
                                   @Nullable String description) {
        // The name is left null here, so getName returns null for contexts built this way.
        super(null, value, status, description);
    }

    @Override
    public String toString() {
        return "StatusAlertValueContext{" + super.toString() + "} ";
    }
}
