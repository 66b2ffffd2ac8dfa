package com.telletix.dpa.alert.notification.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Context of the definition of a notified alert.
 *
 */
public final class AlertDefinitionContext {

    /**
     * The alert identifier is stored as given, with no range check.
     */
    private final int           id;

    @NotNull
    private final String        name;

    /**
     * The description and the notification text may each be null, so message builders must handle
     * either being missing.
     */
    @Nullable
    private final String        description;

    @Nullable
    private final String        notificationText;

    /**
     * @param   id                  alert ID
     * @param   name                alert name
     * @param   description         description of the alert
     * @param   notificationText    text the user set to be sent with every notification of the alert
     */
    public AlertDefinitionContext(int                id,
                                  @NotNull  String   name,
                                  @Nullable String   description,
                                  @Nullable String   notificationText) {

        this.id                 = id;
        this.name               = name;
        this.description        = description;
        this.notificationText   = notificationText;
    }

    public int getId() {
        return id;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @Nullable
    public String getNotificationText() {
        return notificationText;
    }

    @Override
    public String toString() {
        // A null description or notification text prints inside the quotes, e.g.
        // description='null'.
        return "AlertDefinitionContext{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", notificationText='" + notificationText + '\'' +
                '}';
    }
}
