package com.telletix.dpa.core.messaging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/** Synchronous MessagePublisher implementation.
 * Publishing for SyncMessagePublisher is synchronous; an exception thrown by a listener is logged
 * and does not prevent delivery to the other listeners. It is recommended that listeners
 * do not publish events during execution of onEvent method.
 *
 * @param <T> Event type.
 */
public class SyncMessagePublisher<T extends Event> implements MessagePublisher<T> {
    private static final Logger LOGGER = LoggerFactory.getLogger(SyncMessagePublisher.class);

    @NotNull
    private final Set<EventListener<T>> listeners = Collections.synchronizedSet(new HashSet<>());

    @NotNull
    private final CorrelationIdProvider correlationIdProvider;

    public SyncMessagePublisher(@NotNull Set<EventListener<T>> listeners, @NotNull CorrelationIdProvider correlationIdProvider) {
        this.listeners.addAll(listeners);
        this.correlationIdProvider = correlationIdProvider;
    }

    @Override
    public void publish(@NotNull T event) {
        LOGGER.trace("publish(event = [{}])", event);
        // Saved so the caller's correlation id is back in place after delivery.
        final var originalCorrelationId = MDC.get("DPA-CorrelationId-X");
        try {
            MDC.put("DPA-CorrelationId-X", correlationIdProvider.getCorrelationId());
            // Iterating a copy lets listeners subscribe or unsubscribe while being called; such
            // changes apply from the next publish on.
            for (var listener : new ArrayList<>(this.listeners)) {
                try {
                    listener.onEvent(event);
                } catch (Throwable throwable) {
                    LOGGER.error("An exception occurred during message publishing.", throwable);
                }
            }
        } finally {
            MDC.put("DPA-CorrelationId-X", originalCorrelationId);
        }
    }

    @Override
    public boolean subscribe(@NotNull EventListener<T> listener) {
        LOGGER.trace("subscribe(listener = [{}])", listener);
        return this.listeners.add(listener);
    }

    @Override
    public boolean unsubscribe(@NotNull EventListener<T> listener) {
        LOGGER.trace("unsubscribe(listener = [{}])", listener);
        return this.listeners.remove(listener);
    }
}
