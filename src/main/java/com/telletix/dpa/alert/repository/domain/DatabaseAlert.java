/*
 * Holds one alert's stored settings as an immutable value, set once through the constructor and
 * read through getters. Identity rests on the numeric id alone, so instances can be used as map
 * keys or set members keyed by alert id regardless of their other settings.
 */
package com.telletix.dpa.alert.repository.domain;

import com.telletix.dpa.alert.domain.AlertNotificationPolicy;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DatabaseAlert {

    private final int id;
    private final String alertName;
    private final boolean enabled;
    private final String comment;
    private final int frequency;
    private final int templateId;
    private final AlertNotificationPolicy notificationPolicy;
    /**
     * Boxed, unlike templateId, so the absence of an email template can be held as null.
     */
    private final Integer emailTemplateId;

    /**
     * Nullness annotations here only document intent: no argument is checked, so a null alertName
     * is stored as given.
     */
    public DatabaseAlert(int id, @NotNull String alertName, boolean enabled, @Nullable String comment, int frequency, int templateId, @Nullable AlertNotificationPolicy notificationPolicy, @Nullable Integer emailTemplateId) {
        this.id = id;
        this.alertName = alertName;
        this.enabled = enabled;
        this.comment = comment;
        this.frequency = frequency;
        this.templateId = templateId;
        this.notificationPolicy = notificationPolicy;
        this.emailTemplateId = emailTemplateId;
    }

    public int getId() {
        return id;
    }

    public @NotNull String getAlertName() {
        return alertName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public @Nullable String getComment() {
        return comment;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getTemplateId() {
        return templateId;
    }

    public @Nullable AlertNotificationPolicy getNotificationPolicy() {
        return notificationPolicy;
    }

    public @Nullable Integer getEmailTemplateId() {
        return emailTemplateId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes exactly means an instance of a subclass is never equal to a plain
        // DatabaseAlert, even with the same id.
        if (o == null || getClass() != o.getClass()) return false;
        DatabaseAlert that = (DatabaseAlert) o;
        // Only id counts: alerts with id 7, one enabled and one disabled with different names, are
        // still equal.
        return id == that.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public String toString() {
        // A null comment prints as comment='null' because string concatenation turns null into
        // that text.
        return "DatabaseAlert{" +
                "id=" + id +
                ", alertName='" + alertName + '\'' +
                ", enabled=" + enabled +
                ", comment='" + comment + '\'' +
                ", frequency=" + frequency +
                ", templateId=" + templateId +
                ", notificationPolicy=" + notificationPolicy +
                ", emailTemplateId=" + emailTemplateId +
                '}';
    }
}
