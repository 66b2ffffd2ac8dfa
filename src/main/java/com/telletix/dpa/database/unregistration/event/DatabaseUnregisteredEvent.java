package com.telletix.dpa.database.unregistration.event;

import com.telletix.dpa.core.messaging.Event;

/**
 * Event published when a monitored database has been unregistered.
 */
public class DatabaseUnregisteredEvent implements Event {

    /**
     * Kept fixed so serialized instances stay readable while the class shape is unchanged.
     */
    private static final long serialVersionUID = 7730917538413529836L;

    @Override
    public String toString() {
        return "DatabaseUnregisteredEvent{}";
    }
}
