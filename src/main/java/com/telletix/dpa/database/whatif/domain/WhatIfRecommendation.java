/*
 * Aggregates one recommended index, identified by its index SQL, across the statements that would
 * benefit from it. Each addOrigin call adds one statement's wait and percentage saving, and
 * getEstimatedSaving turns the totals back into a wait-weighted percentage through WhatIfUtils.
 * The three-argument constructor also parses the table path and column list from the SQL, which
 * the table getters then read. Sources and dismissal details are held alongside the totals.
 */
package com.telletix.dpa.database.whatif.domain;

import com.telletix.dpa.database.domain.TablePath;
import com.telletix.dpa.database.whatif.WhatIfUtils;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WhatIfRecommendation {
    private final long id;
    private ZonedDateTime dateTime;
    @NotNull
    private final String indexSql;
    private TablePath tablePath;
    private String columns;
    private int origin; // Sources count
    private long waitSum; // Sum of every dependent sql_wait
    private double estimatedWaitSaving; // Sum of estimated wait saving
    private boolean dismissed;
    private ZonedDateTime dismissedDate;
    private String dismissedBy;
    private String dismissedNote;

    @NotNull
    private final List<WhatIfRecommendationSource> sources = new ArrayList<>();

    /**
     * Constructor with ID and SQL only; no date is set and the table path and columns are not parsed.
     *
     * @param id ID of the current object.
     * @param indexSql Recommendation SQL.
     */
    public WhatIfRecommendation(final long id, @NotNull final String indexSql) {
        this.id = id;
        this.indexSql = indexSql;
    }

    /**
     * Parses the table path and columns once here; statements the parsers cannot match leave them
     * null.
     */
    public WhatIfRecommendation(final long id, final ZonedDateTime dateTime, @NotNull final String indexSql) {
        this.id = id;
        this.dateTime = dateTime;
        this.indexSql = indexSql;

        tablePath = WhatIfUtils.parseTablePath(indexSql);
        columns = WhatIfUtils.parseColumns(indexSql);
    }

    public long getId() {
        return id;
    }

    public ZonedDateTime getDateTime() {
        return dateTime;
    }

    @NotNull
    public String getIndexSql() {
        return indexSql;
    }

    /**
     * Adds one origin: addOrigin(2000, 25) then addOrigin(1000, 10) gives a waitSum of 3000 and an
     * estimatedWaitSaving of 500 + 100 = 600. Once an input saving or the running total is -1, the
     * total is set to -1 and stays there on later calls, while waitSum and origin still grow.
     */
    public void addOrigin(final long waitSum, final double estimatedSaving) {
        this.waitSum += waitSum;

        if (!WhatIfUtils.isErroredEstimatedSaving(estimatedSaving)
                && !WhatIfUtils.isErroredEstimatedWaitSaving(estimatedWaitSaving)) {

            estimatedWaitSaving += WhatIfUtils.calculateEstimatedWaitSaving(estimatedSaving, waitSum);

        } else {
            estimatedWaitSaving = WhatIfUtils.ERRORED_ESTIMATED_WAIT_SAVING;
        }

        origin++;
    }

    public int getOrigin() {
        return origin;
    }

    public long getWaitSum() {
        return waitSum;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public void setDismissed(final boolean dismissed) {
        this.dismissed = dismissed;
    }

    public ZonedDateTime getDismissedDate() {
        return dismissedDate;
    }

    public void setDismissedDate(final ZonedDateTime dismissedDate) {
        this.dismissedDate = dismissedDate;
    }

    public String getDismissedBy() {
        return dismissedBy;
    }

    public void setDismissedBy(final String dismissedBy) {
        this.dismissedBy = dismissedBy;
    }

    public String getDismissedNote() {
        return dismissedNote;
    }

    public void setDismissedNote(final String dismissedNote) {
        this.dismissedNote = dismissedNote;
    }

    @NotNull
    public List<WhatIfRecommendationSource> getSources() {
        // Returns an unmodifiable snapshot, so callers cannot change the internal list, and later
        // addSource calls do not show through it.
        return List.copyOf(sources);
    }

    public void addSource(@NotNull final WhatIfRecommendationSource source) {
        sources.add(source);
    }

    /**
     * Wait-weighted percentage: continuing the addOrigin example, 600 × 100 / 3000 gives 20; a
     * total of -1 stays -1, and a zero waitSum gives 0.
     */
    public double getEstimatedSaving() {
        return WhatIfUtils.calculateCheckedEstSaving(estimatedWaitSaving, waitSum);
    }

    /**
     * Rounds the running total, e.g. 600.4 gives 600, while the -1 marker stays -1.
     */
    public long getEstimatedWaitSaving() {
        return Math.round(estimatedWaitSaving);
    }

    /**
     * The table getters read tablePath, which only the three-argument constructor sets, and strip
     * double quotes from each part.
     */
    @Nullable
    public String getDatabase() {
        return WhatIfUtils.removeDoubleQuotes(tablePath.getDatabase());
    }

    @Nullable
    public String getSchema() {
        return WhatIfUtils.removeDoubleQuotes(tablePath.getSchema());
    }

    @NotNull
    public String getTable() {
        return WhatIfUtils.removeDoubleQuotes(tablePath.getTable());
    }

    @NotNull
    public String getColumns() {
        return columns;
    }


    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof WhatIfRecommendation)) return false;
        final WhatIfRecommendation that = (WhatIfRecommendation) o;
        // Identity is the index SQL alone, so recommendations with different ids or totals but the
        // same SQL are equal, matching hashCode.
        return Objects.equals(indexSql, that.indexSql);
    }

    @Override
    public int hashCode() {
        return Objects.hash(indexSql);
    }

    @Override
    public String toString() {
        return "WhatIfRecommendation{" +
                "id=" + id +
                ", dateTime=" + dateTime +
                ", indexSql='" + indexSql + '\'' +
                ", origin=" + origin +
                ", waitSum=" + waitSum +
                ", estimatedWaitSaving=" + estimatedWaitSaving +
                '}';
    }
}
