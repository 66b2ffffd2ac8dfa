/*
 * Builds a CNS notification message from an alert notification context by filling the message's
 * content map with three entries: the alert definition id, the alert's execution time as text, and
 * the database instance id.
 */
package com.telletix.dpa.alert.notification.message;

import com.telletix.dpa.alert.notification.model.AlertNotificationContext;
import com.telletix.dpa.alert.notification.service.NotificationMessageBuilder;
import com.telletix.dpa.notification.platformconnect.service.model.CNSNotificationMessage;

import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class CNSMessageBuilder implements NotificationMessageBuilder<CNSNotificationMessage> {
    @Override
    @NotNull
    public CNSNotificationMessage buildMessage(@NotNull final AlertNotificationContext context) {
        final CNSNotificationMessage cnsNotificationMessage = new CNSNotificationMessage();
        final Map<String, Object> content = cnsNotificationMessage.getContent();
        content.put("ALERTID", context.getAlert().getAlertDefinition().getId());
        // Hours use the 24-hour clock and any fraction of a second is dropped, so an execution
        // time of 14:05:03.250 is written as 14:05:03 after the date.
        content.put("ACTIONDATE", context.getAlert().getAlertExecutionDetails().getExecutionTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        content.put("DB_ID", context.getDatabaseInstance().getId());
        return cnsNotificationMessage;
    }
}
