package com.telletix.dpa.service;

import org.jetbrains.annotations.NotNull;

/** Gives the repository database's form of the SQL constructs that differ between database types. */
public interface SqlRepositoryTranslator {

    /**
     * @param orderedSql a query with an {@code order by} clause
     * @param n          the number of rows to keep
     * @return a query returning only the first {@code n} rows of {@code orderedSql}, in the same order
     */
    @NotNull
    String createTopNFilterQuery(@NotNull String orderedSql, int n);
}
