/*
 * Holds one alert definition as an immutable value, which can be created only through its nested
 * Builder because the constructor is private. A caller starts from builder() for a fresh
 * definition, or from copy(existing) to change a few fields of an existing one, and then calls
 * build(). The result exposes every field through getters and implements value equality, hashing
 * and a readable string form. Nested data lives in AlertExecutable and AlertReturnValue, so
 * equality on a definition also compares those objects by value.
 */
package com.telletix.dpa.alert.definition.domain;

import com.telletix.dpa.alert.domain.AlertCategoryType;
import com.telletix.dpa.alert.domain.AlertDatabaseInstance;
import com.telletix.dpa.alert.domain.AlertLevel;
import com.telletix.dpa.alert.domain.AlertNotificationPolicy;
import com.telletix.dpa.alert.domain.AlertStatus;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A non-provisional domain object which defines properties to be assigned to resulting Alert.
 */
@SuppressWarnings({"java:S2160", "java:S1104", "squid:MissingDeprecatedCheck", "java:S6218",
        "NullableProblems"})
public class AlertDefinition implements Serializable {

    // Fixes the serialized form's version, so instances serialized earlier still deserialize;
    // changing it makes those stored forms unreadable.
    private static final long serialVersionUID = -8349744801188897168L;

    private final int id;
    private final int templateId;
    @NotNull
    private final String name;
    @NotNull
    private final String type;
    @NotNull
    private final AlertCategoryType category;
    @NotNull
    private final AlertExecutable executable;
    private final boolean enabled;
    @Nullable
    private final String comment;
    @NotNull
    private final String description;
    private final int frequency;
    // Maps each alert status to the level assigned to it, and is empty unless the builder was
    // given a map.
    @NotNull
    private final Map<AlertStatus, AlertLevel> levels;
    @Nullable
    private final AlertNotificationPolicy notificationPolicy;
    @Nullable
    private final Integer emailTemplateId;
    @NotNull
    private final List<AlertDatabaseInstance> databaseAssignments;
    private final boolean ruleBased;

    // Stores the builder's map and list references as given, so a mutable collection passed to the
    // builder is still shared with the caller after build().
    private AlertDefinition(final Builder builder) {
        this.id = builder.id;
        this.templateId = builder.templateId;
        this.name = builder.name;
        this.type = builder.type;
        this.category = builder.category;
        this.executable = builder.executable;
        this.enabled = builder.enabled;
        this.comment = builder.comment;
        this.description = builder.description;
        this.frequency = builder.frequency;
        this.levels = builder.levels;
        this.notificationPolicy = builder.notificationPolicy;
        this.emailTemplateId = builder.emailTemplateId;
        this.databaseAssignments = builder.databaseAssignments;
        this.ruleBased = builder.ruleBased;
    }

    public int getId() {
        return id;
    }

    public int getTemplateId() {
        return templateId;
    }

    public @NotNull String getName() {
        return name;
    }

    public @NotNull String getType() {
        return type;
    }

    public @NotNull AlertCategoryType getCategory() {
        return category;
    }

    public @NotNull AlertExecutable getExecutable() {
        return executable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public @Nullable String getComment() {
        return comment;
    }

    public @NotNull String getDescription() {
        return description;
    }

    public int getFrequency() {
        return frequency;
    }

    public @NotNull Map<AlertStatus, AlertLevel> getLevels() {
        return levels;
    }

    public @Nullable AlertNotificationPolicy getNotificationPolicy() {
        return notificationPolicy;
    }

    public @Nullable Integer getEmailTemplateId() {
        return emailTemplateId;
    }

    public @NotNull List<AlertDatabaseInstance> getDatabaseAssignments() {
        return databaseAssignments;
    }

    public boolean isRuleBased() {
        return ruleBased;
    }

    // Two definitions are equal only when they have the same runtime class and every field except
    // ruleBased matches, so definitions that differ only in ruleBased compare equal.
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final AlertDefinition that = (AlertDefinition) o;
        // Category and notificationPolicy are compared by reference identity, and the nullable
        // comment and emailTemplateId go through Objects.equals. The other reference fields call
        // equals directly, so a null name, type, executable, description, levels or
        // databaseAssignments throws NullPointerException here.
        return id == that.id
               && templateId == that.templateId
               && enabled == that.enabled
               && frequency == that.frequency
               && name.equals(that.name)
               && type.equals(that.type)
               && category == that.category
               && executable.equals(that.executable)
               && Objects.equals(comment, that.comment)
               && description.equals(that.description)
               && levels.equals(that.levels)
               && notificationPolicy == that.notificationPolicy
               && Objects.equals(emailTemplateId, that.emailTemplateId)
               && databaseAssignments.equals(that.databaseAssignments);
    }

    // Hashes exactly the fields that equals compares, leaving out ruleBased, so objects that are
    // equal always get the same hash.
    @Override
    public int hashCode() {
        return Objects.hash(id,
                            templateId,
                            name,
                            type,
                            category,
                            executable,
                            enabled,
                            comment,
                            description,
                            frequency,
                            levels,
                            notificationPolicy,
                            emailTemplateId,
                            databaseAssignments);
    }

    // Null text fields print inside the quotes, so a missing comment appears as comment='null';
    // ruleBased is not printed.
    @Override
    public String toString() {
        return "AlertDefinition{" +
               "id=" + id +
               ", templateId=" + templateId +
               ", name='" + name + '\'' +
               ", type='" + type + '\'' +
               ", category=" + category +
               ", executable=" + executable +
               ", enabled=" + enabled +
               ", comment='" + comment + '\'' +
               ", description='" + description + '\'' +
               ", frequency=" + frequency +
               ", levels=" + levels +
               ", notificationPolicy=" + notificationPolicy +
               ", emailTemplateId=" + emailTemplateId +
               ", databaseAssignments=" + databaseAssignments +
               '}';
    }

    // Returns an empty builder in which numbers are 0, flags are false, nullable fields are null
    // and the two collections are empty.
    public static Builder builder() {
        return new Builder();
    }


    // Seeds a new builder with every field of src, ruleBased included, so chaining a single with
    // call and build() yields a copy that differs only in that field. The levels map and
    // assignment list are the same objects that src holds.
    public static Builder copy(final AlertDefinition src) {
        final Builder builder = new Builder();
        builder.id = src.id;
        builder.templateId = src.templateId;
        builder.name = src.name;
        builder.type = src.type;
        builder.category = src.category;
        builder.executable = src.executable;
        builder.enabled = src.enabled;
        builder.comment = src.comment;
        builder.description = src.description;
        builder.frequency = src.frequency;
        builder.levels = src.levels;
        builder.notificationPolicy = src.notificationPolicy;
        builder.emailTemplateId = src.emailTemplateId;
        builder.databaseAssignments = src.databaseAssignments;
        builder.ruleBased = src.ruleBased;
        return builder;
    }

    // Mutable, non-thread-safe accumulator in which each with method overwrites one field and
    // returns this for chaining. Calling a method twice keeps the last value.
    public static class Builder {
        private int id;
        private int templateId;
        @NotNull
        private String name;
        @NotNull
        private String type;
        @NotNull
        private AlertCategoryType category;
        @NotNull
        private AlertExecutable executable;
        private boolean enabled;
        @Nullable
        private String comment;
        @NotNull
        private String description;
        private int frequency;
        /**
         * Starts as an immutable empty map, so a definition built without withLevels has no levels
         * rather than a null map.
         */
        @NotNull
        private Map<AlertStatus, AlertLevel> levels = Map.of();
        @Nullable
        private AlertNotificationPolicy notificationPolicy;
        @Nullable
        private Integer emailTemplateId;
        /**
         * Starts as an immutable empty list, so a definition with no assignments still returns a
         * non-null list.
         */
        @NotNull
        private List<AlertDatabaseInstance> databaseAssignments = List.of();
        private boolean ruleBased;

        /**
         * Private, so builders come only from builder() or copy().
         */
        private Builder() {

        }

        public Builder withId(final int id) {
            this.id = id;
            return this;
        }

        public Builder withTemplateId(final int templateId) {
            this.templateId = templateId;
            return this;
        }

        public Builder withName(final @NotNull String name) {
            this.name = name;
            return this;
        }

        public Builder withType(final @NotNull String type) {
            this.type = type;
            return this;
        }

        public Builder withCategory(final @NotNull AlertCategoryType category) {
            this.category = category;
            return this;
        }

        public Builder withExecutable(final @NotNull AlertExecutable executable) {
            this.executable = executable;
            return this;
        }

        public Builder withEnabled(final boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder withComment(final @Nullable String comment) {
            this.comment = comment;
            return this;
        }

        public Builder withDescription(final @NotNull String description) {
            this.description = description;
            return this;
        }

        public Builder withFrequency(final int frequency) {
            this.frequency = frequency;
            return this;
        }

        /**
         * Keeps the given map itself, so later changes to it show in any definition built
         * afterwards.
         */
        public Builder withLevels(final @NotNull Map<AlertStatus, AlertLevel> levels) {
            this.levels = levels;
            return this;
        }

        public Builder withNotificationPolicy(final @Nullable AlertNotificationPolicy notificationPolicy) {
            this.notificationPolicy = notificationPolicy;
            return this;
        }

        public Builder withEmailTemplateId(final @Nullable Integer emailTemplateId) {
            this.emailTemplateId = emailTemplateId;
            return this;
        }

        public Builder withDatabaseAssignments(final @NotNull List<AlertDatabaseInstance> databaseAssignments) {
            this.databaseAssignments = databaseAssignments;
            return this;
        }

        public Builder withRuleBased(final boolean ruleBased) {
            this.ruleBased = ruleBased;
            return this;
        }

        /**
         * Performs no validation, so name, type, category, executable and description must be set
         * first; otherwise the definition holds nulls in fields marked NotNull. The builder can be
         * reused, and each call creates a new definition from its current fields.
         */
        public AlertDefinition build() {
            return new AlertDefinition(this);
        }
    }
}
