/*
 * Turns audit calls into inserted rows. The field-change calls read both suppliers and drop the
 * change when the old and new values are equal. For secret fields they mask both values, then
 * build one event. Every path ends in auditEvent, which runs one parameterized insert through the
 * JdbcTemplate that JdbcDaoSupport supplies, so a data source must be set before any call.
 */
package com.telletix.dpa.auditing.service;

import com.telletix.dpa.auditing.domain.AuditActivityType;
import com.telletix.dpa.auditing.domain.AuditEvent;

import java.sql.Timestamp;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * Stores each audit event as a row of CON_AUDIT in the repository. A field change is stored only when the value
 * changed; the values of a secret field are not stored.
 */
public class AuditServiceImpl extends JdbcDaoSupport implements AuditService {

    /**
     * auditEvent binds the ten placeholders in this column order, so a new column means changing
     * both together.
     */
    private static final String INSERT_EVENT = "INSERT INTO CON_AUDIT (ACTIVITY_TYPE, ENTITY_ID, EVENT_TIME, "
            + "ACTIVITY_OWNER, USERNAME, IP_ADDRESS, DESCRIPTION, PREVIOUS_VALUE, NEW_VALUE, AUTH_TYPE) "
            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * Stored in place of both values of a secret field, so the row shows that a change happened
     * but not its content; it is stored even when the old value was null.
     */
    private static final String SECRET_VALUE = "********";

    @Override
    public void auditEvents(final List<AuditEvent> events) {
        // Each event is its own insert; an exception from one stops the events after it.
        events.forEach(this::auditEvent);
    }

    @Override
    public void auditUserEvent(final AuditEvent.Builder builder) {
        auditEvent(builder.build());
    }

    @Override
    public void auditEvent(final AuditEvent event) {
        // The instant becomes a SQL timestamp and the optional auth type is stored as its enum
        // name or null; the activity owner is dereferenced, so it must be set on every event.
        getJdbcTemplate().update(INSERT_EVENT, event.getActivityType().name(), event.getEntityId(),
                Timestamp.from(event.getInstant()), event.getActivityOwner().getOwner(), event.getUserName(),
                event.getIpAddress(), event.getDescription(), event.getPreviousValue(), event.getNewValue(),
                event.getAuthType() == null ? null : event.getAuthType().name());
    }

    @Override
    public void auditFieldChange(@NotNull final AuditActivityType activityType, @Nullable final Long entityId,
            @NotNull final String fieldName, @NotNull final Supplier<String> oldValue,
            @NotNull final Supplier<String> newValue) {
        auditFieldChange(activityType, entityId, fieldName, oldValue, newValue, null);
    }

    @Override
    public void auditFieldChange(@NotNull final AuditActivityType activityType, @Nullable final Long entityId,
            @NotNull final String fieldName, @NotNull final Supplier<String> oldValue,
            @NotNull final Supplier<String> newValue, final String addedDescription) {
        // Both suppliers are called here, before the equality check, so both values are computed
        // even when no row is written.
        auditChange(activityType, entityId, fieldName, oldValue.get(), newValue.get(), addedDescription, false);
    }

    @Override
    public void auditSecretFieldChange(@NotNull final AuditActivityType activityType, @Nullable final Long entityId,
            @NotNull final String fieldName, @NotNull final Supplier<String> oldValue,
            @NotNull final Supplier<String> newValue) {
        auditSecretFieldChange(activityType, entityId, fieldName, oldValue, newValue, null);
    }

    @Override
    public void auditSecretFieldChange(@NotNull final AuditActivityType activityType, @Nullable final Long entityId,
            @NotNull final String fieldName, @NotNull final Supplier<String> oldValue,
            @NotNull final Supplier<String> newValue, final String addedDescription) {
        auditChange(activityType, entityId, fieldName, oldValue.get(), newValue.get(), addedDescription, true);
    }

    private void auditChange(final AuditActivityType activityType, final Long entityId, final String fieldName,
            final String oldValue, final String newValue, final String addedDescription, final boolean secret) {
        // Objects.equals counts two nulls as equal, so null to null is skipped, while null to a
        // value, or back, is recorded; old "a" and new "a" give no row.
        if (Objects.equals(oldValue, newValue)) {
            return;
        }
        // The description is the field name, plus a space and the added text when given: field
        // "port" with "on host" gives "port on host".
        final AuditEvent.Builder builder = AuditEvent.builder(activityType)
                .setDescription(addedDescription == null ? fieldName : fieldName + " " + addedDescription)
                .setPreviousValue(secret ? SECRET_VALUE : oldValue)
                .setNewValue(secret ? SECRET_VALUE : newValue);
        // A null entity ID is simply not set, which leaves the builder's own default.
        if (entityId != null) {
            builder.setEntityId(entityId);
        }
        auditEvent(builder.build());
    }
}
