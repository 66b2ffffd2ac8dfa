package com.telletix.dpa.alert.domain;

import java.io.Serializable;
import java.time.ZonedDateTime;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Domain type describing details of recent acknowledge or unacknowledge actions.
 */
public class AcknowledgeDetail implements Serializable {

    private static final long serialVersionUID = -8990234101500951080L;

    /**
     * Date and time when action was executed
     */
    @NotNull
    private final ZonedDateTime dateTime;

    /**
     * User who executed acknowledgment action, may be null.
     */
    @Nullable
    private final String user;

    /**
     * The acknowledge type
     */
    @NotNull
    private final AcknowledgeType acknowledge;

    /**
     * Note assigned to the action (where available)
     */
    @Nullable
    private final String note;

    /**
     * Creates alert acknowledge details object.
     *
     * @param dateTime    Date and time when action was executed
     * @param user        User who executed acknowledgment action, may be null.
     * @param acknowledge The acknowledge type
     * @param note        Note assigned to the action (where available)
     */
    public AcknowledgeDetail(@NotNull final ZonedDateTime dateTime, @Nullable final String user, @NotNull final AcknowledgeType acknowledge,
                             @Nullable final String note) {
        this.dateTime = dateTime;
        this.user = user;
        this.acknowledge = acknowledge;
        this.note = note;
    }

    /**
     * Gets date and time when action was executed
     *
     * @return date and time when action was executed
     */
    @NotNull
    public ZonedDateTime getDateTime() {
        return dateTime;
    }

    /**
     * Gets user who executed acknowledgment action.
     *
     * @return user who executed acknowledgment action, may be null.
     */
    @Nullable
    public String getUser() {
        return user;
    }

    /**
     * Gets the acknowledge type
     *
     * @return acknowledge type
     */
    @NotNull
    public AcknowledgeType getAcknowledge() {
        return acknowledge;
    }

    /**
     * Gets note assigned to the action (where available)
     *
     * @return note assigned to the action (where available)
     */
    @Nullable
    public String getNote() {
        return note;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        final AcknowledgeDetail that = (AcknowledgeDetail) o;

        return acknowledge == that.acknowledge && dateTime.equals(that.dateTime) && Objects.equals(user, that.user) && Objects.equals(note, that.note);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dateTime, user, acknowledge, note);
    }

    @Override
    public String toString() {
        return "AcknowledgeDetail{"
               + "dateTime=" + dateTime
               + ", user='" + user + '\''
               + ", acknowledge=" + acknowledge
               + ", note='" + note + '\''
               + '}';
    }
}
