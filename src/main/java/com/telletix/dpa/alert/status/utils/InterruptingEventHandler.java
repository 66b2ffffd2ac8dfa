/*
 * Strategy for deciding whether a new status event closes the running group, and for producing the
 * closed group plus the event that opens the next one.
 */
package com.telletix.dpa.alert.status.utils;

import com.telletix.dpa.alert.status.detail.domain.StatusEvent;

import org.jetbrains.annotations.NotNull;

public interface InterruptingEventHandler {

    boolean shouldSplit(@NotNull StatusEvent groupEvent, @NotNull StatusEvent newEvent);

    SplitItems splitStatusEvent(@NotNull StatusEvent groupEvent, @NotNull StatusEvent newEvent);
}
