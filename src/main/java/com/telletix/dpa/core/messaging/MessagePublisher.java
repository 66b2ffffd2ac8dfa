package com.telletix.dpa.core.messaging;

import org.jetbrains.annotations.NotNull;

/**
 * Publisher that serves for event publishing
 *
 * @param <T> the type of {@link Event}
 */
public interface MessagePublisher<T extends Event> {

    void publish(@NotNull T event);

    /**
     * In SyncMessagePublisher, false means the listener was already subscribed.
     */
    boolean subscribe(@NotNull EventListener<T> listener);

    boolean unsubscribe(@NotNull EventListener<T> listener);
}
