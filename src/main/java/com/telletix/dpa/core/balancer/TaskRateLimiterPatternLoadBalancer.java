package com.telletix.dpa.core.balancer;

import com.telletix.dpa.core.task.TaskRateLimiter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Spreads tasks over {@link TaskRateLimiter}s, one per key (e.g. the address a task sends to), so that each key is served
 * at its own rate. The rate of a key is the one of the first pattern the whole key matches (patterns are tried in the
 * iteration order of the given map), or the default rate. All limiters run their tasks on one shared pool of threads.
 *
 * @param <T> result type of the tasks
 */
public class TaskRateLimiterPatternLoadBalancer<T> {

    private static final Logger LOGGER = LoggerFactory.getLogger(TaskRateLimiterPatternLoadBalancer.class);

    @NotNull
    private final ScheduledExecutorService executor;
    @NotNull
    private final List<PatternInterval> patternIntervals;
    private final long defaultMinIntervalMillis;
    private final int capacity;
    @NotNull
    private final ConcurrentMap<String, TaskRateLimiter<T>> taskRateLimiters = new ConcurrentHashMap<>();

    /**
     * @param threadCount                number of threads running the tasks of all keys
     * @param minIntervalMillisByPattern minimal time in milliseconds between the starts of two tasks of one key, by regular
     *                                   expression that the key must match as a whole
     * @param defaultMinIntervalMillis   minimal time in milliseconds between two tasks of a key that matches no pattern
     * @param capacity                   maximal number of tasks waiting per key
     */
    public TaskRateLimiterPatternLoadBalancer(final int threadCount,
                                              @NotNull final Map<String, Long> minIntervalMillisByPattern,
                                              final long defaultMinIntervalMillis,
                                              final int capacity) {
        final List<PatternInterval> intervals = new ArrayList<>();
        // Each pattern is compiled once here; an invalid expression makes the constructor throw
        // PatternSyntaxException.
        minIntervalMillisByPattern.forEach(
            (pattern, interval) -> intervals.add(new PatternInterval(Pattern.compile(pattern), interval)));
        this.patternIntervals = Collections.unmodifiableList(intervals);
        this.defaultMinIntervalMillis = defaultMinIntervalMillis;
        this.capacity = capacity;
        // One pool serves all keys, so threadCount caps the tasks running at once across every key
        // together, not per key.
        this.executor = Executors.newScheduledThreadPool(threadCount, new RateLimiterThreadFactory());
    }

    /**
     * @param key key of the tasks, e.g. the address they send to
     * @return the rate limiter of the key, created at the first call
     */
    @NotNull
    public TaskRateLimiter<T> getTaskRateLimiter(@NotNull final String key) {
        // computeIfAbsent creates at most one limiter per key, so concurrent first calls share one
        // schedule. Limiters are never removed.
        return taskRateLimiters.computeIfAbsent(key, this::createTaskRateLimiter);
    }

    /**
     * Cancels all waiting tasks (their listeners receive {@code null}) and stops the threads.
     */
    public void shutdown() {
        LOGGER.trace("shutdown()");
        // Cancelling first is what tells the listeners; shutdownNow drops scheduled tasks without
        // cancelling them, so their listeners would never hear.
        taskRateLimiters.values().forEach(TaskRateLimiter::cancelWaitingTasks);
        executor.shutdownNow();
    }

    @NotNull
    private TaskRateLimiter<T> createTaskRateLimiter(@NotNull final String key) {
        // matches() needs the whole key to fit: pattern "a.*" takes key "ab", but pattern "a" does
        // not.
        final long minIntervalMillis = patternIntervals.stream()
            .filter(patternInterval -> patternInterval.pattern.matcher(key).matches())
            .map(patternInterval -> patternInterval.minIntervalMillis)
            .findFirst()
            .orElse(defaultMinIntervalMillis);
        LOGGER.debug("Creating task rate limiter with minimal interval {} ms.", minIntervalMillis);
        return new TaskRateLimiter<>(executor, minIntervalMillis, capacity);
    }

    private static final class PatternInterval {
        @NotNull
        private final Pattern pattern;
        private final long minIntervalMillis;

        private PatternInterval(@NotNull final Pattern pattern, final long minIntervalMillis) {
            this.pattern = pattern;
            this.minIntervalMillis = minIntervalMillis;
        }
    }

    private static final class RateLimiterThreadFactory implements ThreadFactory {
        private final AtomicInteger threadNumber = new AtomicInteger();

        @Override
        public Thread newThread(@NotNull final Runnable runnable) {
            final Thread thread = new Thread(runnable, "task-rate-limiter-" + threadNumber.incrementAndGet());
            // Daemon threads do not keep the JVM running when shutdown is never called.
            thread.setDaemon(true);
            return thread;
        }
    }
}
