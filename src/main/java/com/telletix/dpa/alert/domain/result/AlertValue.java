package com.telletix.dpa.alert.domain.result;

import com.telletix.dpa.alert.domain.AlertStatus;

import java.io.Serializable;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base domain type encapsulating one value computed by an alert execution together with its status and description.
 *
 * @param <T> Data type of the value.
 */
public abstract class AlertValue<T extends Serializable> {

    /**
     * The constructor stores all three fields as given. Only status is annotated non-null, and the
     * annotations are not checked at runtime here.
     */
    @Nullable
    private final T value;

    @NotNull
    private final AlertStatus status;

    @Nullable
    private final String description;

    /**
     * Creates an AlertValue.
     *
     * @param value       The alert value.
     * @param status      The alert code.
     * @param description The message description.
     */
    protected AlertValue(@Nullable final T value, @NotNull final AlertStatus status, @Nullable final String description) {
        this.value = value;
        this.status = status;
        this.description = description;
    }

    /**
     * Gets the {@link #value}.
     *
     * @return The value of the result.
     */
    @Nullable
    public T getValue() {
        return value;
    }

    /**
     * Gets the {@link #status}.
     *
     * @return The code/status of the result.
     */
    @NotNull
    public AlertStatus getStatus() {
        return status;
    }

    /**
     * Gets the {@link #description}.
     *
     * @return The description of the result.
     */
    @Nullable
    public String getDescription() {
        return description;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        // Comparing getClass rather than using instanceof keeps two different subclasses with the
        // same fields unequal, and keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final AlertValue<?> that = (AlertValue<?>) o;

        // Value and description may be null, hence Objects.equals. hashCode uses the same three
        // fields, so equal values hash alike.
        return Objects.equals(this.value, that.value) && this.status == that.status && Objects.equals(this.description, that.description);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.value, this.status, this.description);
    }

    @Override
    public String toString() {
        // Uses the runtime subclass name. The description is quoted, so an empty one prints as ''
        // and a null one as 'null'.
        return getClass().getSimpleName() + "{value=" + this.value + ", status=" + this.status + ", description='" + this.description + '\'' + '}';
    }
}
