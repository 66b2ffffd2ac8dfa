/*
 * Builds immutable audit records through a nested Builder whose static entry points preset who
 * acted. builder() asks SecurityUtils for the current Ignite user details and falls back to an
 * automation-owned event when there are none. Otherwise, like userEventBuilder, it fills in the
 * user name, an LDAP or IGNITE auth type and the current request's remote address. Callers then
 * chain the optional setters and call build(), which rejects a missing activity type, instant or
 * owner.
 */
package com.telletix.dpa.auditing.domain;

import com.zaltadex.iwc.security.WebUtils;
import com.zaltadex.iwc.user.IgniteUserDetails;
import com.telletix.dpa.security.SecurityUtils;

import java.time.Instant;
import java.util.Objects;

/**
 * Represents a single auditable event.
 */
public final class AuditEvent {

    private final AuditActivityType activityType;
    private final long entityId; //corresponding entity ID e.g. for contact events id of the corresponding contact
    private final Instant instant;
    private final AuditActivityOwner activityOwner;
    private final String userName;
    private final String ipAddress;
    private final String description;
    private final String previousValue;
    private final String newValue;
    /**
     * The user presets set LDAP or IGNITE here, while automation events leave it null unless
     * setAuthType is called.
     */
    private final AuditAuthType authType;

    private AuditEvent(Builder builder) {
        // Only these three fields are mandatory, and each check throws NullPointerException with
        // its message. The rest stay null, or 0 for entityId, when the builder never set them.
        this.activityType = Objects.requireNonNull(builder.activityType, "AuditEvent 'activityType' cannot be null.");
        this.instant = Objects.requireNonNull(builder.instant, "AuditEvent 'instant' cannot be null.");
        this.activityOwner = Objects.requireNonNull(builder.activityOwner, "AuditEvent 'activityOwner' cannot be null.");

        this.entityId = builder.entityId;
        this.userName = builder.userName;
        this.ipAddress = builder.ipAddress;
        this.description = builder.description;
        this.previousValue = builder.previousValue;
        this.newValue = builder.newValue;
        this.authType = builder.authType;
    }

    /**
     * Presets only the AUTOMATION owner, so user name, IP address and auth type stay null unless
     * set afterwards.
     */
    public static Builder automationEventBuilder(final AuditActivityType auditActiveType) {
        return new Builder(auditActiveType)
                .setActivityOwner(AuditActivityOwner.AUTOMATION);
    }

    /**
     * Assumes a signed-in user, because getUserEventBuilder calls getUsername on the details
     * without a null check. Use builder() when the caller may be unauthenticated.
     */
    public static Builder userEventBuilder(final AuditActivityType activityType) {
        IgniteUserDetails igniteUserDetails = SecurityUtils.getIgniteUserDetails();
        return getUserEventBuilder(igniteUserDetails, activityType);
    }

    /**
     * A null from SecurityUtils gives an AUTOMATION builder; any other value gets the same USER
     * presets as userEventBuilder.
     */
    public static Builder builder(final AuditActivityType auditActiveType) {
        IgniteUserDetails igniteUserDetails = SecurityUtils.getIgniteUserDetails();
        if (igniteUserDetails == null) {
            return automationEventBuilder(auditActiveType);
        }
        return getUserEventBuilder(igniteUserDetails, auditActiveType);
    }

    /**
     * The auth type depends on isLdapUser alone, so this method never chooses SSO and records
     * every non-LDAP user as IGNITE. The IP address comes from WebUtils' current request, not from
     * the passed details.
     */
    private static Builder getUserEventBuilder(final IgniteUserDetails igniteUserDetails, final AuditActivityType auditActiveType) {
        return new Builder(auditActiveType)
                .setActivityOwner(AuditActivityOwner.USER)
                .setUserName(igniteUserDetails.getUsername())
                .setAuthType(igniteUserDetails.isLdapUser() ? AuditAuthType.LDAP : AuditAuthType.IGNITE)
                .setIpAddress(WebUtils.getCurrentRequestRemoteAddress());
    }

    public AuditActivityType getActivityType() {
        return this.activityType;
    }

    /**
     * Returns 0 when setEntityId was never called, since the field is a primitive long.
     */
    public long getEntityId() {
        return this.entityId;
    }

    public Instant getInstant() {
        return this.instant;
    }

    public AuditActivityOwner getActivityOwner() {
        return this.activityOwner;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    public String getDescription() {
        return this.description;
    }

    public String getPreviousValue() {
        return this.previousValue;
    }

    public String getNewValue() {
        return this.newValue;
    }

    public AuditAuthType getAuthType() {
        return this.authType;
    }

    @Override
    public String toString() {
        return "Event{" +
                "activityType=" + activityType +
                ", entityId=" + entityId +
                ", instant=" + instant +
                ", activityOwner=" + activityOwner +
                ", userName='" + userName +
                ", ipAddress='" + ipAddress +
                ", description='" + description +
                ", previousValue='" + previousValue +
                ", newValue='" + newValue +
                ", authType=" + authType +
                '}';
    }

    /**
     * Its constructor is private, so only the three factories create builders, and each of them
     * sets an owner. Calling setActivityOwner(null) before build() still makes construction fail.
     */
    public final static class Builder {
        private AuditActivityType activityType;
        private long entityId;
        /**
         * The default time is captured when the builder is created, not when build() runs, unless
         * atInstant overrides it.
         */
        private Instant instant = Instant.now();
        private AuditActivityOwner activityOwner;
        private String userName;
        private String ipAddress;
        private String description;
        private String previousValue;
        private String newValue;
        private AuditAuthType authType;

        private Builder(final AuditActivityType auditActiveType) {
            this.activityType = auditActiveType;
        }

        public Builder setEntityId(final long entityId) {
            this.entityId = entityId;
            return this;
        }

        /**
         * Passing null here makes build() throw NullPointerException.
         */
        public Builder atInstant(final Instant instant) {
            this.instant = instant;
            return this;
        }

        public Builder setActivityOwner(final AuditActivityOwner activityOwner) {
            this.activityOwner = activityOwner;
            return this;
        }

        public Builder setUserName(final String userName) {
            this.userName = userName;
            return this;
        }

        public Builder setIpAddress(final String ipAddress) {
            this.ipAddress = ipAddress;
            return this;
        }

        public Builder setDescription(final String description) {
            this.description = description;
            return this;
        }

        public Builder setPreviousValue(final String previousValue) {
            this.previousValue = previousValue;
            return this;
        }

        public Builder setNewValue(final String newValue) {
            this.newValue = newValue;
            return this;
        }

        public Builder setAuthType(final AuditAuthType authType) {
            this.authType = authType;
            return this;
        }

        /**
         * Each call creates a new event from the builder's current state, so one builder can
         * produce several events that differ only in fields changed between calls.
         */
        public AuditEvent build(){
            return new AuditEvent(this);
        }
    }
}
