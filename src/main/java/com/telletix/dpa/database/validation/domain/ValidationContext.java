/*
 * Collects validation details in an EnumMap keyed by ValidationContextCategory, plus an optional
 * database type. The two missing-requirement categories, mandatory and optional, each hold a map
 * from MonitorRequirementType to a set of MissingRequirement values and merge on every addition.
 * Every other category keeps the first value added and ignores later ones. addAll replays another
 * context's entries through the same rules, so merging copies requirement sets instead of sharing
 * them.
 */
package com.telletix.dpa.database.validation.domain;

import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.validation.domain.enums.MonitorRequirementType;
import com.telletix.dpa.database.validation.domain.enums.ValidationContextCategory;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ValidationContext implements Serializable  {

    private static final long serialVersionUID = -632220112708717357L;

    /**
     * Values are untyped: the two missing-requirement categories hold a type-to-set map and the
     * rest hold any object, so Java serialization of this object succeeds only if every stored
     * value is serializable.
     */
    @NotNull
    private final Map<ValidationContextCategory, Object> validationContextParameters =
            new EnumMap<>(ValidationContextCategory.class);

    @Nullable
    private DatabaseType databaseType;

    /**
     * Only the other context's parameters are copied; its database type is not.
     */
    public void addAll(final @NotNull ValidationContext validationContext) {
        validationContext.getValidationContextParameters()
                         .forEach(this::addValidationContext);
    }

    public void addValidationContext(final @NotNull ValidationContextCategory contextCategory,
                                     final Object validationObject) {

        final boolean isMissingRequirement = contextCategory == ValidationContextCategory.MISSING_MANDATORY_MONITOR_REQUIREMENTS
                || contextCategory == ValidationContextCategory.MISSING_OPTIONAL_MONITOR_REQUIREMENTS;

        // Within the missing-requirement categories, a value that is neither a MonitorRequirement
        // nor a Map is dropped without notice.
        if (isMissingRequirement && validationObject instanceof MonitorRequirement) {
            addMissingMonitorRequirement(contextCategory, (MonitorRequirement) validationObject);
        } else if (isMissingRequirement && validationObject instanceof Map) {
            mergeMissingRequirements(contextCategory, (Map<?, ?>) validationObject);
        } else if (!isMissingRequirement) {
            // First write wins: a second value for the same category is ignored.
            validationContextParameters.putIfAbsent(contextCategory, validationObject);
        }
    }

    public void setDatabaseType(final @Nullable DatabaseType databaseType) {
        this.databaseType = databaseType;
    }

    /**
     * The outer map is read-only, but the nested maps and sets inside it are still the live ones.
     */
    public @NotNull Map<ValidationContextCategory, Object> getValidationContextParameters() {
        return Collections.unmodifiableMap(validationContextParameters);
    }

    public Optional<DatabaseType> getDatabaseType() {
        return Optional.ofNullable(databaseType);
    }

    @SuppressWarnings("unchecked")
    private void mergeMissingRequirements(final ValidationContextCategory validationContextCategory,
                                          final Map<?, ?> missingRequirements) {
        // The incoming map must be keyed by MonitorRequirementType with Set<MissingRequirement>
        // values; a wrong key type fails with ClassCastException, while the set cast is unchecked.
        final Map<MonitorRequirementType, Set<MissingRequirement>> existing =
                (Map<MonitorRequirementType, Set<MissingRequirement>>) validationContextParameters.computeIfAbsent(
                        validationContextCategory, k -> new EnumMap<>(MonitorRequirementType.class));
        // Fresh sets are created here and filled with addAll, so this context never shares a set
        // with the source map.
        missingRequirements.forEach((type, requirements) -> existing
                .computeIfAbsent((MonitorRequirementType) type, k -> new HashSet<>())
                .addAll((Set<MissingRequirement>) requirements));
    }

    private void addMissingMonitorRequirement(final ValidationContextCategory validationContextCategory,
                                              final MonitorRequirement monitorRequirement) {

        // An absent permission becomes null, matching MissingRequirement's nullable field.
        final MissingRequirement missingRequirement = new MissingRequirement(monitorRequirement.getName(),
                                                                             monitorRequirement.isMandatory(),
                                                                             monitorRequirement.getPermission().orElse(null),
                                                                             monitorRequirement.getType());

        // The requirement's type is an EnumMap key, so it must not be null; EnumMap rejects null
        // keys with NullPointerException.
        final Map<MonitorRequirementType, Set<MissingRequirement>> missingRequirementsByType = new EnumMap<>(MonitorRequirementType.class);
        missingRequirementsByType.computeIfAbsent(monitorRequirement.getType(), v -> new HashSet<>()).add(missingRequirement);

        // For a category's first requirement this inserts the fresh map, and computeIfPresent then
        // adds the same MissingRequirement again, which the set stores only once. E.g. adding r1
        // of type A and then r2 of type B leaves {A:{r1}, B:{r2}}.
        validationContextParameters.putIfAbsent(validationContextCategory, missingRequirementsByType);
        validationContextParameters.computeIfPresent(validationContextCategory, (oldKey, oldValue) -> {
            @SuppressWarnings("unchecked") final Map<MonitorRequirementType, Set<MissingRequirement>> existingMissingRequirementType =
                    (Map<MonitorRequirementType, Set<MissingRequirement>>) oldValue;
            existingMissingRequirementType.computeIfAbsent(monitorRequirement.getType(), (k) -> new HashSet<>()).add(missingRequirement);
            return existingMissingRequirementType;
        });
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if(!(o instanceof ValidationContext)) {
            return false;
        }
        final ValidationContext that = (ValidationContext) o;
        // instanceof lets subclasses compare equal, and the database type counts alongside the
        // parameters.
        return validationContextParameters.equals(that.validationContextParameters) && databaseType == that.databaseType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(validationContextParameters, databaseType);
    }

    @Override
    public String toString() {
        return "ValidationContext{" +
                "validationContextParameters=" + validationContextParameters +
                ", databaseType=" + databaseType +
                '}';
    }

}
