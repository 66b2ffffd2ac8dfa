package com.telletix.dpa.notification.email;

import com.telletix.dpa.notification.service.model.NotificationMessage;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Email message, used primarily be {@link EmailService} for sending a message.
 * <br>
 * See {@link DefaultEmailMessage#build(String)}
 */
public interface EmailMessage extends NotificationMessage {
    /**
     * To Recipients
     */
    @NotNull List<String> getTo();

    /**
     * CC Recipients
     */
    @NotNull List<String> getCc();

    /**
     * BCC Recipients
     */
    @NotNull List<String> getBcc();

    /**
     * From
     */
    @Nullable String getFrom();

    /**
     * Reply To
     */
    @Nullable String getReplyTo();

    /**
     * Subject
     */
    @NotNull String getSubject();

    /**
     * HTML markup, as content of the email
     */
    @Nullable String getHtml();

    /**
     * Plain text content of the message.
     */
    @Nullable String getText();

    /**
     * Identifier used to tag results.
     */
    @NotNull String getCorrelationId();

    /**
     * Priority of the message.
     */
    @NotNull default EmailPriority getPriority() {
        // Implementations that do not override this, including DefaultEmailMessage, always report
        // NORMAL. Its builder has no way to set a priority.
        return EmailPriority.NORMAL;
    }

    /**
     * Email attachments, can be empty
     */
    @NotNull List<EmailFileAttachment> getFileAttachments();

    /**
     * Inline resources, or images, for embedding inline in the email
     *
     * @see EmailInlineResource
     */
    @NotNull List<EmailInlineResource> getInlineResources();
}
