/*
 * Describes an inclusive range of PostgreSQL server_version_num values that Jackson builds from a
 * JSON object with optional from and to fields; either bound may be null to leave that side
 * unlimited.
 */
package com.telletix.dpa.database.postgresql.lexer.domain;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Closed interval of PostgreSQL versions (as {@code server_version_num}, e.g. 90600 or 150004).
 * A missing bound is open.
 */
public class PgKeywordVersionInterval {
    @JsonProperty
    private final Integer from;
    @JsonProperty
    private final Integer to;

    @JsonCreator
    public PgKeywordVersionInterval(
        @JsonProperty("from") Integer from,
        @JsonProperty("to") Integer to
    ) {
        this.from = from;
        this.to = to;
    }

    /**
     * Both bounds are inclusive, and a null bound passes every version: with from 90600 and no to,
     * 150004 is included and 90500 is not.
     */
    public boolean checkIfIncludes(int version) {
        return (from == null || from <= version) && (to == null || version <= to);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PgKeywordVersionInterval that = (PgKeywordVersionInterval) o;
        return Objects.equals(from, that.from) && Objects.equals(to, that.to);
    }

    @Override
    public int hashCode() {
        return Objects.hash(from, to);
    }
}
