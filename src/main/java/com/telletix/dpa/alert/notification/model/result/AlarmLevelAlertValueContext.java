package com.telletix.dpa.alert.notification.model.result;

import com.telletix.dpa.alert.domain.AlarmLevel;
import com.telletix.dpa.alert.domain.AlertStatus;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Context object for alarm level alert.
 *
 */
public final class AlarmLevelAlertValueContext extends AlertValueContext<AlarmLevel> {

    /**
     *
     * @param   name         context name
     * @param   value        current alert value
     * @param   status       current alert status
     * @param	description	 status description
     */
    public AlarmLevelAlertValueContext(@Nullable String name,
                                  @Nullable  AlarmLevel value,
                                  @NotNull   AlertStatus status,
                                  @Nullable  String description) {
        super(name, value, status, description);
    }

    /**
     *
     * @param   value        current alert value
     * @param   status       current alert status
     * @param	description	 status description
     */
    public AlarmLevelAlertValueContext(@Nullable  AlarmLevel value,
                                       @NotNull   AlertStatus status,
                                       @Nullable  String description) {
        // The name is left null here, so getName returns null for contexts built this way.
        super(null, value, status, description);
    }

    @Override
    public String toString() {
        // Wraps the base text and ends with a space, e.g.
        // "AlarmLevelAlertValueContext{AlertValueContext{name='null', ...}} ".
        return "AlarmLevelAlertValueContext{" + super.toString() + "} ";
    }
}
