package com.telletix.dpa.core.task;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link Callable} that tells a listener when it is done: the listener receives the result once the task has run, or
 * {@code null} when the task was cancelled (see {@link #cancelled()}). The listener is told at most once.
 *
 * @param <T> result type of the task
 */
public class ListenableCallable<T> implements Callable<T> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ListenableCallable.class);

    @NotNull
    private final Callable<T> callable;
    @NotNull
    private final Consumer<T> onDone;
    @NotNull
    private final AtomicBoolean listenerTold = new AtomicBoolean();

    /**
     * @param callable the task
     * @param onDone   listener receiving the result of the task, or {@code null} when the task was cancelled
     */
    public ListenableCallable(@NotNull final Callable<T> callable, @NotNull final Consumer<T> onDone) {
        this.callable = callable;
        this.onDone = onDone;
    }

    /**
     * Runs the task and hands its result to the listener. When the task throws, the exception is passed on and the
     * listener is not told.
     */
    @Override
    public T call() throws Exception {
        final T result = callable.call();
        // Reached only when the task returns; if it throws, a later cancelled() still delivers
        // null.
        tellListener(result);
        return result;
    }

    /**
     * Tells the listener that the task was cancelled; it receives {@code null}. Does nothing when the listener has already
     * been told.
     */
    public void cancelled() {
        tellListener(null);
    }

    private void tellListener(@Nullable final T result) {
        // compareAndSet lets only the first of result or cancellation reach the listener, even
        // when both race.
        if (listenerTold.compareAndSet(false, true)) {
            try {
                onDone.accept(result);
            } catch (RuntimeException e) {
                LOGGER.error("Listener of task {} failed.", callable, e);
            }
        }
    }
}
