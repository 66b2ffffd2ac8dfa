/*
 * Declares the operations for recording audit events: ready-built events, singly or as a list, or
 * a builder for the implementation to finish. It also records field changes, described by activity
 * type, an optional entity ID, the field name, old and new values given as Suppliers, and an
 * optional added description. The secret-field variants take the same parameters.
 */
package com.telletix.dpa.auditing.service;

import com.telletix.dpa.auditing.domain.AuditActivityType;
import com.telletix.dpa.auditing.domain.AuditEvent;

import java.util.List;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AuditService {
    void auditEvents(List<AuditEvent> events);

    void auditUserEvent(AuditEvent.Builder builder);

    void auditEvent(AuditEvent event);

    /**
     * The entityId here is a nullable Long, while AuditEvent stores a primitive long that defaults
     * to 0.
     */
    void auditFieldChange(@NotNull AuditActivityType activityType, @Nullable Long entityId, @NotNull String fieldName,
                          @NotNull Supplier<String> oldValue, @NotNull Supplier<String> newValue);

    void auditFieldChange(@NotNull AuditActivityType activityType, @Nullable Long entityId, @NotNull String fieldName,
                          @NotNull Supplier<String> oldValue, @NotNull Supplier<String> newValue, String addedDescription);

    void auditSecretFieldChange(@NotNull AuditActivityType activityType, @Nullable Long entityId, @NotNull String fieldName,
                          @NotNull Supplier<String> oldValue, @NotNull Supplier<String> newValue);

    void auditSecretFieldChange(@NotNull AuditActivityType activityType, @Nullable Long entityId, @NotNull String fieldName,
                          @NotNull Supplier<String> oldValue, @NotNull Supplier<String> newValue, String addedDescription);
}
