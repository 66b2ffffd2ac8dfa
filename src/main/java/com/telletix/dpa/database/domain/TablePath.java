/*
 * Holds an immutable reference to a table, where the database and schema parts are optional and
 * only the table name is required. The shorter constructors pass null for the parts they omit.
 * Equality and hashing use all three parts, so a path with and without a schema are different
 * keys.
 */
package com.telletix.dpa.database.domain;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Database Table representation
 */
public class TablePath {

    @Nullable
    private final String database;
    @Nullable
    private final String schema;
    @NotNull
    private final String table;

    /**
     * Leaves both qualifiers null, so new TablePath("t") equals new TablePath(null, null, "t") but
     * not new TablePath("s", "t").
     */
    public TablePath(@NotNull final String table) {
        this(null, null, table);
    }

    public TablePath(@Nullable final String schema, @NotNull final String table) {
        this(null, schema, table);
    }

    public TablePath(@Nullable final String database, @Nullable final String schema, @NotNull final String table) {
        this.database = database;
        this.schema = schema;
        this.table = table;
    }

    @Nullable
    public String getDatabase() {
        return database;
    }

    @Nullable
    public String getSchema() {
        return schema;
    }

    @NotNull
    public String getTable() {
        return table;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TablePath)) {
            return false;
        }
        final TablePath tablePath = (TablePath) o;
        // Objects.equals treats two null databases or two null schemas as a match. The table is
        // compared directly because it is declared non-null.
        return Objects.equals(database, tablePath.database)
                && Objects.equals(schema, tablePath.schema)
                && table.equals(tablePath.table);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, which keeps equal paths consistent as
        // map or set keys.
        return Objects.hash(database, schema, table);
    }

    @Override
    public String toString() {
        // Concatenation prints absent parts as the text null inside quotes, for example
        // database='null'.
        return "TablePath{" +
                "database='" + database + '\'' +
                ", schema='" + schema + '\'' +
                ", table='" + table + '\'' +
                '}';
    }
}
