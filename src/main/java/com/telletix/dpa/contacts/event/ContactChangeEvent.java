package com.telletix.dpa.contacts.event;

import com.telletix.dpa.core.messaging.Event;

/**
 * Event published when a contact (an alert notification recipient) has changed.
 */
public class ContactChangeEvent implements Event {

    private static final long serialVersionUID = -2587465283920713364L;

    @Override
    public String toString() {
        // Carries no data: listeners learn only that some contact changed, not which one.
        return "ContactChangeEvent{}";
    }
}
