/*
 * Immutable keyword description that Jackson builds from a name, a category and a set of
 * supported-version mappings. It answers whether the keyword applies to a given type and version.
 * A null mapping set is stored as an empty set, which isCompatible treats as valid for every type
 * and version. Otherwise at least one mapping must accept both the type and the version.
 */
package com.telletix.dpa.database.postgresql.lexer.domain;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

public class PgKeyword {

    @JsonProperty
    private final String name;
    @JsonProperty
    private final PgKeywordCategory category;
    @JsonProperty
    private final Set<PgKeywordMapping> supportedVersions;

    @JsonCreator
    public PgKeyword(
        @JsonProperty("name") String name,
        @JsonProperty("category") PgKeywordCategory category,
        @JsonProperty("supportedVersions") Set<PgKeywordMapping> supportedVersions
    ) {
        this.name = name;
        this.category = category;
        // Null becomes an empty immutable set, so isCompatible, equals and hashCode never see a
        // null set.
        this.supportedVersions = Objects.requireNonNullElseGet(supportedVersions, Set::of);
    }

    public String getName() {
        return name;
    }

    public PgKeywordCategory getCategory() {
        return category;
    }

    public boolean isCompatible(String type, int version) {
        if (supportedVersions.isEmpty()) {
            return true;
        }
        final Predicate<PgKeywordMapping> typeMatches = pgKeywordMapping -> pgKeywordMapping.isTypeCompatible(type);
        final Predicate<PgKeywordMapping> versionMatches = pgKeywordMapping -> pgKeywordMapping.isVersionCompatible(version);
        // The type and the version must match within one mapping. A type match in one mapping plus
        // a version match in another does not count.
        return supportedVersions.stream().anyMatch(typeMatches.and(versionMatches));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PgKeyword pgKeyword = (PgKeyword) o;
        return Objects.equals(name, pgKeyword.name) &&
            category == pgKeyword.category &&
            Objects.equals(supportedVersions, pgKeyword.supportedVersions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, category, supportedVersions);
    }

    @Override
    public String toString() {
        // Only the name is printed, so keywords that differ in category or versions print alike
        // even though equals tells them apart.
        return "PgKeyword[" + name + "]";
    }
}
