/*
 * Jackson-built pairing of an optional type name with a set of version intervals, which PgKeyword
 * uses to decide compatibility. A null or blank type matches every type, and a null or empty
 * interval set matches every version.
 */
package com.telletix.dpa.database.postgresql.lexer.domain;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;
import java.util.Set;

public class PgKeywordMapping {
    @JsonProperty
    private final String type;
    @JsonProperty
    private final Set<PgKeywordVersionInterval> ranges;

    @JsonCreator
    public PgKeywordMapping(
        @JsonProperty("type") String type,
        @JsonProperty("ranges") Set<PgKeywordVersionInterval> ranges
    ) {
        this.type = type;
        // Null and empty both collapse to one empty set, so a mapping built with null ranges
        // equals one built with an empty set.
        if (ranges == null || ranges.isEmpty()) {
            this.ranges = Set.of();
        } else {
            this.ranges = ranges;
        }
    }

    public boolean isVersionCompatible(int versionToCheck) {
        // One interval that contains the version is enough; each interval decides this through
        // checkIfIncludes.
        return ranges.isEmpty() || ranges.stream().anyMatch(version -> version.checkIfIncludes(versionToCheck));
    }

    public boolean isTypeCompatible(String type) {
        // The comparison is exact and case-sensitive. A null argument fails unless this mapping's
        // own type is null or blank.
        return (this.type == null || this.type.isBlank()) ||
            (this.type.equals(type));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PgKeywordMapping that = (PgKeywordMapping) o;
        return Objects.equals(type, that.type) && Objects.equals(ranges, that.ranges);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, ranges);
    }
}
