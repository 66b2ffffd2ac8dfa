/*
 * Pairs the group closed by a split with the event that opens the next group, handed from a
 * handler back to the merger.
 */
package com.telletix.dpa.alert.status.utils;

import com.telletix.dpa.alert.status.detail.domain.StatusEvent;

import org.jetbrains.annotations.NotNull;

class SplitItems {
    
    @NotNull
    private final StatusEvent sealedEvent;
    @NotNull
    private final StatusEvent newEvent;

    /**
     * The argument order is newEvent first, then sealedEvent.
     */
    public SplitItems(@NotNull StatusEvent newEvent, @NotNull StatusEvent sealedEvent) {
        this.sealedEvent = sealedEvent;
        this.newEvent = newEvent;
    }

    @NotNull
    public StatusEvent getSealedEvent() {
        return sealedEvent;
    }

    @NotNull
    public StatusEvent getNewEvent() {
        return newEvent;
    }
}
