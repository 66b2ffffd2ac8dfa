package com.telletix.dpa.alert.notification.model.result;

import com.telletix.dpa.alert.domain.AlertReturnCardinality;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Context of the result of a notified alert run: the overall result and, for alerts returning multiple values, every
 * single result.
 *
 */
@SuppressWarnings("rawtypes") // callers iterate the results as raw AlertValueContext
public final class AlertResultContext {

    /**
     * This is the overall result, and its status is the alert status. For a single value alert it
     * is also the only entry of allResults.
     */
    @NotNull
    private final AlertValueContext<?>              result;

    @NotNull
    private final AlertReturnCardinality            cardinality;

    @Nullable
    private final String                            label;

    @Nullable
    private final String                            units;

    /**
     * The element type is raw so callers can iterate without wildcard capture, hence the class
     * level suppression.
     */
    @NotNull
    private final Collection<AlertValueContext>     allResults;

    /**
     * @param   result          overall result; its status is the alert status
     * @param   cardinality     whether the alert returns a single or multiple values
     * @param   label           label of the returned values
     * @param   units           units of the returned values
     * @param   allResults      every single result (for a single value alert, the result itself)
     */
    public AlertResultContext(@NotNull  AlertValueContext<?>            result,
                              @NotNull  AlertReturnCardinality          cardinality,
                              @Nullable String                          label,
                              @Nullable String                          units,
                              @NotNull  Collection<AlertValueContext>   allResults) {

        this.result         = result;
        this.cardinality    = cardinality;
        this.label          = label;
        this.units          = units;
        // This is an immutable copy in the caller's order, and a null element throws
        // NullPointerException. It holds every single result for a multiple value alert.
        this.allResults     = List.copyOf(allResults);
    }

    @NotNull
    public AlertValueContext<?> getResult() {
        return result;
    }

    @NotNull
    public AlertReturnCardinality getCardinality() {
        return cardinality;
    }

    @Nullable
    public String getLabel() {
        return label;
    }

    @Nullable
    public String getUnits() {
        return units;
    }

    @NotNull
    public Collection<AlertValueContext> getAllResults() {
        return allResults;
    }

    @Override
    public String toString() {
        return "AlertResultContext{" +
                "result=" + result +
                ", cardinality=" + cardinality +
                ", label='" + label + '\'' +
                ", units='" + units + '\'' +
                ", allResults=" + allResults +
                '}';
    }
}
