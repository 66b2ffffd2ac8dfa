/*
 * Accumulates the outcome of validating one database: two statuses, the certificates seen, the set
 * of missing monitor requirements and a ValidationContext of details keyed by category. Adding a
 * missing requirement updates both the set and the context, filing it under the mandatory or
 * optional category so the two views stay in step. Certificates arrive as X509Certificate objects
 * and are converted to DatabaseCertificate snapshots, which are also recorded in the context.
 * Collection getters return read-only views, while getContextInfo hands out the live context.
 */
package com.telletix.dpa.database.validation.domain;

import com.zaltadex.ignite.common.exceptions.helpers.StreamException;
import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.validation.domain.enums.DatabaseStatus;
import com.telletix.dpa.database.validation.domain.enums.UserStatus;
import com.telletix.dpa.database.validation.domain.enums.ValidationContextCategory;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseValidationResult {

    private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseValidationResult.class);

    @NotNull
    private DatabaseStatus databaseValidationStatus;

    @NotNull
    private UserStatus monitoringUserValidationStatus;

    /**
     * Replaced, not appended to, by each setCertificates call.
     */
    @NotNull
    private List<DatabaseCertificate> certificates = new ArrayList<>();

    /**
     * Final and handed out by getContextInfo, so changes made through that getter show up here
     * too.
     */
    @NotNull
    private final ValidationContext contextInfo = new ValidationContext();

    /**
     * Membership follows the requirement implementation's equals, so adding the same requirement
     * twice keeps one entry.
     */
    @NotNull
    private final Set<MonitorRequirement> missingMonitorRequirements = new HashSet<>();

    @Nullable
    private String displayName;

    /**
     * Stays 0 until setDbId is called.
     */
    private int dbId;

    /**
     * Results start out valid; validators lower the statuses through the setters.
     */
    public DatabaseValidationResult() {
        this.databaseValidationStatus = DatabaseStatus.VALID;
        this.monitoringUserValidationStatus = UserStatus.VALID;
    }

    public @NotNull DatabaseStatus getDatabaseValidationStatus() {
        return databaseValidationStatus;
    }

    public @NotNull UserStatus getMonitoringUserValidationStatus() {
        return monitoringUserValidationStatus;
    }

    public void setDatabaseValidationStatus(final @NotNull DatabaseStatus databaseValidationStatus) {
        this.databaseValidationStatus = databaseValidationStatus;
    }

    /**
     * The database type is stored only in the context, so it affects equality through contextInfo.
     */
    public void setDatabaseType(final @Nullable DatabaseType databaseType) {
        contextInfo.setDatabaseType(databaseType);
    }

    public void setMonitoringUserValidationStatus(final @NotNull UserStatus monitoringUserValidationStatus) {
        this.monitoringUserValidationStatus = monitoringUserValidationStatus;
    }

    /**
     * The requirement goes into both the raw set and the context, and isMandatory, read from its
     * annotation, picks the context category.
     */
    public void addMissingMonitorRequirement(final @NotNull MonitorRequirement monitorRequirement) {
        missingMonitorRequirements.add(monitorRequirement);
        if (monitorRequirement.isMandatory()) {
            contextInfo.addValidationContext(ValidationContextCategory.MISSING_MANDATORY_MONITOR_REQUIREMENTS, monitorRequirement);
        } else {
            contextInfo.addValidationContext(ValidationContextCategory.MISSING_OPTIONAL_MONITOR_REQUIREMENTS, monitorRequirement);
        }
    }

    public @NotNull Set<MonitorRequirement> getMissingMonitorRequirements() {
        return Collections.unmodifiableSet(missingMonitorRequirements);
    }

    /**
     * Scans the set on each call, reading each requirement's annotation through reflection; an
     * empty set gives false.
     */
    public boolean isMissingMandatoryRequirements() {
        return missingMonitorRequirements.stream().anyMatch(MonitorRequirement::isMandatory);
    }

    /**
     * Merges through ValidationContext.addAll: missing-requirement maps are combined, and other
     * categories keep any value already present here.
     */
    public void addValidationContext(final @NotNull ValidationContext validationContext) {
        this.contextInfo.addAll(validationContext);
    }

    /**
     * For the two missing-requirement categories a String is not stored, because ValidationContext
     * keeps only MonitorRequirement or Map values there.
     */
    public void addValidationContext(final @NotNull ValidationContextCategory contextCategory, final @NotNull String value) {
        this.contextInfo.addValidationContext(contextCategory, value);
    }

    public @NotNull ValidationContext getContextInfo() {
        return contextInfo;
    }

    public @Nullable String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(final @NotNull String displayName) {
        this.displayName = displayName;
    }

    public @NotNull List<DatabaseCertificate> getCertificates() {
        return Collections.unmodifiableList(certificates);
    }

    public void setCertificates(final @NotNull List<X509Certificate> certificates) {
        // Null entries are dropped. A certificate whose conversion throws goes to the logging
        // handler, and because only present Optionals are kept, it is left out of the list.
        this.certificates = certificates.stream()
                .filter(Objects::nonNull)
                .map(StreamException.tryValue(DatabaseCertificate::new,
                                              Function.identity(),
                                              ex -> LOGGER.error("Error reading certificate", ex)))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());

        // The converted list is recorded even when empty; the context keeps the first value for
        // this category, so a later call changes the certificates field but not this context
        // entry.
        contextInfo.addValidationContext(ValidationContextCategory.UNTRUSTED_CERTIFICATES, this.certificates);
    }

    public int getDbId() {
        return dbId;
    }

    public void setDbId(final int dbId) {
        this.dbId = dbId;
    }

    @Override
    public String toString() {
        return "DatabaseValidationResult{" +
                "databaseValidationStatus=" + databaseValidationStatus +
                ", monitoringUserValidationStatus=" + monitoringUserValidationStatus +
                ", certificates=" + certificates +
                ", contextInfo=" + contextInfo +
                ", missingMonitorRequirements=" + missingMonitorRequirements +
                ", displayName='" + displayName + '\'' +
                ", dbId=" + dbId +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final DatabaseValidationResult that = (DatabaseValidationResult) o;
        // Every field takes part, matching hashCode, including dbId and the whole context.
        return dbId == that.dbId &&
                databaseValidationStatus == that.databaseValidationStatus &&
                monitoringUserValidationStatus == that.monitoringUserValidationStatus &&
                certificates.equals(that.certificates) &&
                contextInfo.equals(that.contextInfo) &&
                missingMonitorRequirements.equals(that.missingMonitorRequirements) &&
                Objects.equals(displayName, that.displayName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(databaseValidationStatus,
                            monitoringUserValidationStatus,
                            certificates,
                            contextInfo,
                            missingMonitorRequirements,
                            displayName,
                            dbId);
    }
}
