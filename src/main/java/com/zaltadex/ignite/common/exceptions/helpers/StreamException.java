package com.zaltadex.ignite.common.exceptions.helpers;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

/** Helpers for calling code that throws checked exceptions from streams. */
public final class StreamException {

    private StreamException() {}

    @FunctionalInterface
    public interface ThrowingFunction<T, R> {
        R apply(T t) throws Exception;
    }

    /**
     * Wraps a throwing function: its result goes through {@code mapper}; when it throws, {@code onError} gets the
     * exception and the result is empty.
     */
    public static <T, R, V> Function<T, Optional<V>> tryValue(final ThrowingFunction<? super T, ? extends R> function,
            final Function<? super R, ? extends V> mapper, final Consumer<? super Exception> onError) {
        return value -> {
            try {
                // Exceptions from mapper are caught too. A null from mapper gives empty just like
                // a failure; only onError tells them apart.
                return Optional.ofNullable(mapper.apply(function.apply(value)));
            } catch (Exception ex) {
                onError.accept(ex);
                return Optional.empty();
            }
        };
    }
}
