package com.telletix.dpa.alert.notification.model;

import com.telletix.dpa.link.DpaLink;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Everything an alert notification tells: the alert and its result, the database it ran on, links to DPA pages and the
 * custom properties of the database. Built when an alert changes status and handed to the message builders.
 *
 */
public final class AlertNotificationContext {

    @NotNull
    private final AlertContext                              alert;

    @NotNull
    private final DatabaseInstanceContext                   databaseInstance;

    /**
     * Links are keyed by page, so each page has at most one link value.
     */
    @NotNull
    private final Map<DpaLink, AlertLinkValueContext>       alertLink;

    @NotNull
    private final Collection<CustomPropertyContext>         customProperties;

    /**
     * @param   alert               alert, its definition and result
     * @param   databaseInstance    database the alert ran on
     * @param   alertLink           evaluated links to DPA pages about the alert
     * @param   customProperties    custom properties of the database
     */
    public AlertNotificationContext(@NotNull AlertContext                           alert,
                                    @NotNull DatabaseInstanceContext                databaseInstance,
                                    @NotNull Map<DpaLink, AlertLinkValueContext>    alertLink,
                                    @NotNull Collection<CustomPropertyContext>      customProperties) {

        this.alert              = alert;
        this.databaseInstance   = databaseInstance;
        // Map.copyOf and List.copyOf take immutable snapshots. Later changes to the caller's
        // collections do not show here, and the getters hand out read-only views. A null key,
        // value or element throws NullPointerException when the context is built.
        this.alertLink          = Map.copyOf(alertLink);
        // The properties keep the caller's iteration order.
        this.customProperties   = List.copyOf(customProperties);
    }

    /**
     * @return alert, its definition and result.
     */
    @NotNull
    public AlertContext getAlert() {
        return alert;
    }

    /**
     * @return database the alert ran on.
     */
    @NotNull
    public DatabaseInstanceContext getDatabaseInstance() {
        return databaseInstance;
    }

    /**
     * @return evaluated links to DPA pages about the alert, by page.
     */
    @NotNull
    public Map<DpaLink, AlertLinkValueContext> getAlertLink() {
        return alertLink;
    }

    /**
     * @return custom properties of the database.
     */
    @NotNull
    public Collection<CustomPropertyContext> getCustomProperties() {
        return customProperties;
    }

    @Override
    public String toString() {
        return "AlertNotificationContext{" +
                "alert=" + alert +
                ", databaseInstance=" + databaseInstance +
                ", alertLink=" + alertLink +
                ", customProperties=" + customProperties +
                '}';
    }
}
