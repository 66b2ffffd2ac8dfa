/*
 * Holds one SQL statement's plan together with the plan steps tied to an index recommendation,
 * plus its wait, execution count and percentage saving. The absolute wait saving is derived once
 * in the constructor through WhatIfUtils. Plan steps accumulate afterwards through addPlanStep.
 * Equality depends on the SQL hash, the plan hash and the step set.
 */
package com.telletix.dpa.database.whatif.domain;

import com.telletix.dpa.database.whatif.WhatIfUtils;

import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

public class WhatIfIndexDetail {
    private final long sqlHash;
    @Nullable
    private String sqlName;
    private final long planHash;
    /**
     * The TreeSet keeps steps sorted and unique, so adding 7, 3 and 7 leaves {3, 7}.
     */
    private final Set<Integer> planSteps = new TreeSet<>();
    private final long sqlWait;
    private final long sqlExecutions;
    private final double estimatedSaving;
    private final long estimatedWaitSaving;

    public WhatIfIndexDetail(
            final long sqlHash,
            final long planHash,
            final long sqlWait,
            final long sqlExecutions,
            final double estimatedSaving) {

        this.sqlHash = sqlHash;
        this.planHash = planHash;
        this.sqlWait = sqlWait;
        this.sqlExecutions = sqlExecutions;
        this.estimatedSaving = estimatedSaving;

        // Computed once and rounded: 25 percent of a wait of 2000 stores 500, and an errored
        // saving of -1 stays -1 after rounding.
        estimatedWaitSaving = Math.round(WhatIfUtils.calculateCheckedEstWaitSaving(estimatedSaving, sqlWait));
    }

    public long getSqlHash() {
        return sqlHash;
    }

    @Nullable
    public String getSqlName() {
        return sqlName;
    }

    public void setSqlName(@Nullable final String sqlName) {
        this.sqlName = sqlName;
    }

    public long getPlanHash() {
        return planHash;
    }

    public long getSqlWait() {
        return sqlWait;
    }

    public long getSqlExecutions() {
        return sqlExecutions;
    }

    public void addPlanStep(final int planStep) {
        planSteps.add(planStep);
    }

    public String getPlanSteps() {
        // Joins the sorted steps, e.g. "3, 7"; an empty set gives an empty string.
        return planSteps.stream().map(Object::toString).collect(Collectors.joining(", "));
    }

    public double getEstimatedSaving() {
        return estimatedSaving;
    }

    public long getEstimatedWaitSaving() {
        return estimatedWaitSaving;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof WhatIfIndexDetail)) return false;
        final WhatIfIndexDetail that = (WhatIfIndexDetail) o;
        // The name, wait, executions and savings take no part here. Because planSteps is mutable,
        // adding a step changes both equality and the hash code.
        return sqlHash == that.sqlHash &&
                planHash == that.planHash &&
                planSteps.equals(that.planSteps);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sqlHash, planHash, planSteps);
    }

    @Override
    public String toString() {
        return "WhatIfIndexDetail{" +
                "sqlHash=" + sqlHash +
                ", sqlName='" + sqlName + '\'' +
                ", planHash=" + planHash +
                ", planSteps=" + planSteps +
                ", sqlWait=" + sqlWait +
                ", sqlExecutions=" + sqlExecutions +
                ", estimatedWaitSaving=" + estimatedWaitSaving +
                '}';
    }
}
