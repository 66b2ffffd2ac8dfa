/*
 * Records one statement's plan step from one analysis run that produced an index recommendation,
 * along with its execution count, wait and percentage saving. The saving is checked when the
 * object is built. The id is the only mutable field and is assigned through setId after creation.
 */
package com.telletix.dpa.database.whatif.domain;

import com.telletix.dpa.database.whatif.WhatIfUtils;

import java.time.ZonedDateTime;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class WhatIfRecommendationSource {
    /**
     * Not final and left out of equals and hashCode, so a source keeps the same identity before
     * and after an id is assigned.
     */
    private long id;
    @NotNull
    private final ZonedDateTime analysisDate;
    private final long planHash;
    private final int planStep;
    private final long sqlHash;
    private final long sqlExecutions;
    private final long sqlWait;
    private final double estimatedSaving;

    public WhatIfRecommendationSource(
            @NotNull final ZonedDateTime analysisDate,
            final long planHash,
            final int planStep,
            final long sqlHash,
            final long sqlExecutions,
            final long sqlWait,
            final double estimatedSaving) {

        this.analysisDate = analysisDate;
        this.planHash = planHash;
        this.planStep = planStep;
        this.sqlHash = sqlHash;
        this.sqlExecutions = sqlExecutions;
        this.sqlWait = sqlWait;

        // Values above 100 are replaced by the -1 error marker, e.g. 120 is stored as -1, which
        // WhatIfUtils.isErroredEstimatedSaving then detects.
        this.estimatedSaving = WhatIfUtils.getCheckedEstimatedSaving(estimatedSaving);
    }

    public long getId() {
        return id;
    }

    public void setId(final long id) {
        this.id = id;
    }

    @NotNull
    public ZonedDateTime getAnalysisDate() {
        return analysisDate;
    }

    public long getPlanHash() {
        return planHash;
    }

    public int getPlanStep() {
        return planStep;
    }

    public long getSqlHash() {
        return sqlHash;
    }

    public long getSqlExecutions() {
        return sqlExecutions;
    }

    public long getSqlWait() {
        return sqlWait;
    }

    public double getEstimatedSaving() {
        return estimatedSaving;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof WhatIfRecommendationSource)) return false;
        final WhatIfRecommendationSource that = (WhatIfRecommendationSource) o;
        // A source is identified by analysis date, plan hash, plan step and SQL hash; executions,
        // wait and saving affect neither equality nor the hash.
        return planHash == that.planHash &&
                planStep == that.planStep &&
                sqlHash == that.sqlHash &&
                Objects.equals(analysisDate, that.analysisDate);
    }

    @Override
    public int hashCode() {
        return Objects.hash(analysisDate, planHash, planStep, sqlHash);
    }

    @Override
    public String toString() {
        return "WhatIfRecommendationSource{" +
                "id=" + id +
                ", analysisDate=" + analysisDate +
                ", planHash=" + planHash +
                ", planStep=" + planStep +
                ", sqlHash=" + sqlHash +
                ", sqlExecutions=" + sqlExecutions +
                ", sqlWait=" + sqlWait +
                ", estimatedSaving=" + estimatedSaving +
                '}';
    }
}
