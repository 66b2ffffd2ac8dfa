package com.telletix.dpa.core.messaging;

import org.jetbrains.annotations.NotNull;

/**
 * Event listener, that produces consuming and reacting to the event
 *
 * @param <T> the type of {@link Event}
 */
public interface EventListener<T extends Event> {

    /**
     * Callers must never pass null; implementations may use the event without checking.
     */
    void onEvent(@NotNull T event);
}
