/*
 * Carries everything a registration needs: the database's connection properties plus an optional
 * group, display name, alert group ids and repository tablespace. Instances come only from the
 * nested Builder, whose setters store values as given. copy() seeds a new Builder from an existing
 * instance, so a caller can change one field and build again. The alert group set is shared by
 * reference between the caller, the builder and the built instance; it is never copied.
 */
package com.telletix.dpa.database.registration.domain;

import com.telletix.dpa.database.properties.domain.DatabaseProperties;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*
 * Properties of a database for a registration routine
 */
public final class DatabaseRegistrationProperties {
    private final @NotNull DatabaseProperties databaseProperties;
    private final @Nullable Integer databaseGroupId;
    private final @Nullable String databaseGroup;
    private final @Nullable String displayName;
    /**
     * Can still be null when withAlertGroupIds was never called on the builder, so read it through
     * getAlertGroupIds.
     */
    private final @NotNull Set<Integer> alertGroupIds;
    private final @Nullable String repositoryTablespace;

    /**
     * Takes each builder field once, so later builder calls don't change this instance, but the
     * alert group set is the same object the builder holds.
     */
    private DatabaseRegistrationProperties(Builder builder) {
        databaseProperties = builder.databaseProperties;
        databaseGroupId = builder.databaseGroupId;
        databaseGroup = builder.databaseGroup;
        displayName = builder.displayName;
        alertGroupIds = builder.alertGroupIds;
        repositoryTablespace = builder.repositoryTablespace;
    }

    public @Nullable Integer getDatabaseGroupId() {
        return databaseGroupId;
    }

    public @Nullable String getDatabaseGroup() {
        return databaseGroup;
    }

    public @Nullable String getDisplayName() {
        return displayName;
    }

    public @NotNull Set<Integer> getAlertGroupIds() {
        // When the field is null, each call returns a new empty set, so anything added to that
        // result is not kept.
        return Objects.requireNonNullElseGet(alertGroupIds, HashSet::new);
    }

    public @NotNull DatabaseProperties getDatabaseProperties() {
        return databaseProperties;
    }

    public @Nullable String getRepositoryTablespace() {
        return repositoryTablespace;
    }

    @Override
    public String toString() {
        return "DatabaseRegistrationProperties{" +
                "databaseProperties=" + databaseProperties +
                "databaseGroupId=" + databaseGroupId +
                ", databaseGroup='" + databaseGroup + '\'' +
                ", displayName='" + displayName + '\'' +
                ", alertGroupIds=" + alertGroupIds +
                ", repositoryTablespace=" + repositoryTablespace +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DatabaseRegistrationProperties that = (DatabaseRegistrationProperties) o;
        // Compares all six fields, with two nulls counting as equal.
        return Objects.equals(databaseProperties, that.databaseProperties)
                && Objects.equals(databaseGroupId, that.databaseGroupId)
                && Objects.equals(databaseGroup, that.databaseGroup)
                && Objects.equals(displayName, that.displayName)
                && Objects.equals(repositoryTablespace, that.repositoryTablespace)
                && Objects.equals(alertGroupIds, that.alertGroupIds);
    }

    @Override
    public int hashCode() {
        // Leaves out databaseProperties. This still keeps the equals/hashCode contract, because
        // equal instances agree on the five hashed fields; instances differing only in database
        // properties simply share a hash.
        return Objects.hash(databaseGroupId, databaseGroup, displayName, alertGroupIds, repositoryTablespace);
    }

    /**
     * Prefills a Builder from this instance. A null alert group set becomes a new empty set; a
     * non-null one is shared, so both the original and the rebuilt object see the same set.
     */
    public Builder copy() {
        return new Builder()
                .withDatabaseProperties(this.databaseProperties)
                .withAlertGroupIds(this.alertGroupIds)
                .withDisplayName(this.displayName)
                .withDatabaseGroupId(this.databaseGroupId)
                .withDatabaseGroup(this.databaseGroup)
                .withRepositoryTablespace(this.repositoryTablespace);
    }

    /**
     * Mutable and reusable, and build does no validation, so databaseProperties stays null unless
     * withDatabaseProperties was called. Each build call takes the current values.
     */
    public static class Builder {
        private DatabaseProperties databaseProperties;
        private Set<Integer> alertGroupIds;
        private Integer databaseGroupId;
        private String databaseGroup;
        private String displayName;
        private String repositoryTablespace;

        public Builder withDatabaseProperties(DatabaseProperties databaseProperties) {
            this.databaseProperties = databaseProperties;
            return this;
        }

        public Builder withAlertGroupIds(Set<Integer> alertGroupIds) {
            // Null becomes a new empty HashSet, so the built object's field is non-null. A given
            // set is stored as is, not copied.
            this.alertGroupIds = Objects.requireNonNullElseGet(alertGroupIds,HashSet::new);
            return this;
        }

        public Builder withDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder withDatabaseGroupId(Integer databaseGroupId) {
            this.databaseGroupId = databaseGroupId;
            return this;
        }

        public Builder withDatabaseGroup(String databaseGroup) {
            this.databaseGroup = databaseGroup;
            return this;
        }

        public Builder withRepositoryTablespace(String repositoryTablespace) {
            this.repositoryTablespace = repositoryTablespace;
            return this;
        }

        public DatabaseRegistrationProperties build() {
            return new DatabaseRegistrationProperties(this);
        }
    }
}
