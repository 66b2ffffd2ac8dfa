package com.telletix.dpa.service;

import org.jetbrains.annotations.NotNull;

/** The MySQL (and MariaDB) form of the repository SQL: top-N is a LIMIT clause after the ordering. */
public class MySqlRepositoryTranslator implements SqlRepositoryTranslator {

    @NotNull
    @Override
    public String createTopNFilterQuery(@NotNull final String orderedSql, final int n) {
        // Appended after the whole query so it limits the final ordering; n = 10 gives "... order
        // by X LIMIT 10".
        return orderedSql + " LIMIT " + n;
    }
}
