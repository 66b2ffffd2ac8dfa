package com.telletix.dpa.notification.email;

import com.telletix.dpa.notification.service.model.NotificationSendResult;

import org.jetbrains.annotations.NotNull;

/**
 * Interface for sending email. Provides a single send method {@link #sendEmail(EmailMessage)}.
 */
public interface EmailService {
    /**
     * Sends an {@link EmailMessage}.
     *
     * @param emailMessage the message to send
     * @return the result of the send action
     */
    NotificationSendResult sendEmail(@NotNull final EmailMessage emailMessage);
}
