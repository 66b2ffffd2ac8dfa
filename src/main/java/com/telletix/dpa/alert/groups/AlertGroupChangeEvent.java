package com.telletix.dpa.alert.groups;

import com.telletix.dpa.core.messaging.Event;

/**
 * Event published when an alert group, its alerts or its databases have changed.
 */
public class AlertGroupChangeEvent implements Event {

    /**
     * Fixed so that serialized events stay compatible across class changes.
     */
    private static final long serialVersionUID = 4318022760133935409L;

    @Override
    public String toString() {
        // The event has no fields; it only signals that something changed.
        return "AlertGroupChangeEvent{}";
    }
}
