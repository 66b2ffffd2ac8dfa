/*
 * Pairs an AlertReturnType with the list of single result values recorded for it; both are fixed
 * at construction and compared together by equals and hashCode.
 */
package com.telletix.dpa.alert.status.result.domain;

import com.telletix.dpa.alert.domain.AlertReturnType;
import com.telletix.dpa.alert.domain.result.SingleResultValue;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("ClassCanBeRecord")
public class SingleResultHistory {
    @NotNull
    private final AlertReturnType returnType;
    @NotNull
    private final List<? extends SingleResultValue<? extends Serializable>> results;

    public SingleResultHistory(
        @NotNull AlertReturnType returnType,
        @NotNull List<? extends SingleResultValue<? extends Serializable>> results) {
        this.returnType = returnType;
        // The list is kept by reference, so edits the caller makes to it afterwards change
        // getResults, equals and hashCode.
        this.results = results;
    }

    @NotNull
    public AlertReturnType getReturnType() {
        return returnType;
    }

    @NotNull
    public List<? extends SingleResultValue<? extends Serializable>> getResults() {
        return results;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass comparison means a subclass instance never equals this class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SingleResultHistory that = (SingleResultHistory) o;
        // Two histories match only when their return types are the same instance and their result
        // lists hold equal values in the same order.
        return returnType == that.returnType && results.equals(that.results);
    }

    @Override
    public int hashCode() {
        return Objects.hash(returnType, results);
    }

    @Override
    public String toString() {
        return "SingleResultHistory{" +
            "returnType=" + returnType +
            ", results=" + results +
            '}';
    }
}
