package com.telletix.dpa.core.task;

import java.nio.BufferOverflowException;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs submitted tasks no faster than a given rate: two tasks start at least the minimal interval apart, in the order
 * they were submitted. Tasks wait for their turn in a buffer of limited capacity; a task submitted to a full buffer is
 * refused with a {@link BufferOverflowException}.
 * <p>
 * The returned {@link Future} can be cancelled while the task waits; its listener then receives {@code null}
 * ({@link ListenableCallable#cancelled()}).
 *
 * @param <T> result type of the tasks
 */
public class TaskRateLimiter<T> {

    private static final Logger LOGGER = LoggerFactory.getLogger(TaskRateLimiter.class);

    @NotNull
    private final ScheduledExecutorService executor;
    private final long minIntervalNanos;
    private final int capacity;

    /** Tasks submitted and not started yet. */
    @NotNull
    private final Set<RateLimitedTask> waitingTasks = ConcurrentHashMap.newKeySet();

    /** {@link System#nanoTime()} before which no further task may start; guarded by {@code this}. */
    private long nextStart;

    /**
     * @param executor         executor running the tasks
     * @param minIntervalMillis minimal time between the starts of two tasks, in milliseconds
     * @param capacity         maximal number of tasks waiting to start
     */
    public TaskRateLimiter(@NotNull final ScheduledExecutorService executor, final long minIntervalMillis, final int capacity) {
        if (minIntervalMillis < 0) {
            throw new IllegalArgumentException("Minimal interval must not be negative: " + minIntervalMillis);
        }
        if (capacity < 1) {
            throw new IllegalArgumentException("Capacity must be positive: " + capacity);
        }
        this.executor = executor;
        this.minIntervalNanos = TimeUnit.MILLISECONDS.toNanos(minIntervalMillis);
        this.capacity = capacity;
        // Starting at now lets the first task run without delay.
        this.nextStart = System.nanoTime();
    }

    /**
     * Schedules the task to run at the next free slot.
     *
     * @param task the task
     * @return future of the task's result
     * @throws BufferOverflowException when {@code capacity} tasks are already waiting
     */
    @NotNull
    public Future<T> submitTask(@NotNull final ListenableCallable<T> task) {
        LOGGER.trace("submitTask(task = [{}])", task);

        final RateLimitedTask rateLimitedTask = new RateLimitedTask(task);
        final long delay;
        synchronized (this) {
            // Only tasks not yet started count; run() removes a task before it executes.
            if (waitingTasks.size() >= capacity) {
                throw new BufferOverflowException();
            }
            final long now = System.nanoTime();
            // nanoTime values may wrap, so they are compared by difference, never directly.
            final long start = (nextStart - now > 0) ? nextStart : now;
            // Each submit reserves the next slot: with a 1000 ms interval, three tasks submitted
            // together get delays of 0, 1 and 2 seconds. A cancelled task keeps its slot; later
            // tasks do not move up.
            nextStart = start + minIntervalNanos;
            delay = start - now;
            // Added under the lock so the capacity check and the add cannot interleave with
            // another submit.
            waitingTasks.add(rateLimitedTask);
        }

        try {
            executor.schedule(rateLimitedTask, delay, TimeUnit.NANOSECONDS);
        } catch (RejectedExecutionException e) {
            LOGGER.warn("Task {} was refused by the executor, cancelling it.", task);
            // Cancelling takes the task out of the buffer and gives its listener null; the
            // returned future is then already cancelled.
            rateLimitedTask.cancel(false);
        }
        return rateLimitedTask;
    }

    /**
     * @return number of tasks waiting to start.
     */
    public int getWaitingTaskCount() {
        return waitingTasks.size();
    }

    /**
     * Cancels all tasks that have not started yet; their listeners receive {@code null}.
     */
    public void cancelWaitingTasks() {
        LOGGER.trace("cancelWaitingTasks()");
        // A copy, since done() removes each cancelled task from the set.
        for (RateLimitedTask task : new ArrayList<>(waitingTasks)) {
            task.cancel(false);
        }
    }

    /** Future of one submitted task; leaves the waiting tasks when it starts or is cancelled. */
    private final class RateLimitedTask extends FutureTask<T> {

        @NotNull
        private final ListenableCallable<T> task;

        private RateLimitedTask(@NotNull final ListenableCallable<T> task) {
            super(task);
            this.task = task;
        }

        @Override
        public void run() {
            // Leaving the buffer before running frees its place for the whole run of a slow task.
            waitingTasks.remove(this);
            super.run();
        }

        @Override
        protected void done() {
            // Also runs after normal completion or failure; the removal is then a no-op.
            waitingTasks.remove(this);
            if (isCancelled()) {
                task.cancelled();
            }
        }

        @Override
        public String toString() {
            return "RateLimitedTask{" + task + '}';
        }
    }
}
