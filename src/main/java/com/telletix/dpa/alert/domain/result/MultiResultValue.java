package com.telletix.dpa.alert.domain.result;

import com.telletix.dpa.alert.domain.AlertReturnCardinality;
import com.telletix.dpa.alert.domain.AlertReturnType;
import com.telletix.dpa.alert.domain.AlertStatus;

import java.io.Serializable;
import java.time.ZonedDateTime;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Domain type representing the AlertStatus and list of key-value {@link AlertValue}
 *
 * @param <T> the specified datatype of the AlertValue
 */
public class MultiResultValue<T extends Serializable> extends AbstractAlertResult {
    @NotNull
    private final AlertStatus status;

    @NotNull
    private final Map<String, AlertValue<T>> values = new TreeMap<>();

    public MultiResultValue(@NotNull final AlertReturnType returnType, @NotNull final ZonedDateTime actionDate, @NotNull final AlertStatus status,
                            @Nullable final Map<AlertStatus, Set<String>> recipients) {
        super(returnType, AlertReturnCardinality.MULTI, actionDate, recipients);
        this.status = status;
    }

    public MultiResultValue(@NotNull final AlertReturnType returnType, @NotNull final ZonedDateTime actionDate, @Nullable final Double levelMin,
                            @Nullable final Double levelMax, @NotNull final AlertStatus status, @Nullable final Map<AlertStatus, Set<String>> recipients) {
        super(returnType, AlertReturnCardinality.MULTI, actionDate, levelMin, levelMax, recipients);
        this.status = status;
    }

    @NotNull
    public AlertStatus getStatus() {
        return status;
    }

    @NotNull
    public Map<String, AlertValue<T>> getValues() {
        return values;
    }

    /**
     * Stores a value in a map. NOTICE: Key is the parameter key. It is recommended that key be unique for each alert. Duplicate Parameter key overwrites an existing one
     *
     * @param paramName The alert parameter key.
     * @param values    The alert value.
     * @return The current {@link MultiResultValue}
     */
    public MultiResultValue<T> addValues(@Nullable final String paramName, @NotNull final AlertValue<T> values) {
        this.values.put(paramName, values);
        return this;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        final MultiResultValue<?> that = (MultiResultValue<?>) o;

        return this.status == that.status && this.values.equals(that.values) && super.equals(that);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), this.status, this.values);
    }

    @Override
    public String toString() {
        return "MultiResultValue{status=" + status + ", actionDate=" + super.getActionDate() + ", levelMin=" + super.getLevelMin() + ", levelMax=" + super.getLevelMax()
               + ", recipients=" + super.getRecipients() + ", returnType=" + super.getReturnType() + ", cardinality=" + super.getCardinality() + ", values=" + values + '}';
    }
}
