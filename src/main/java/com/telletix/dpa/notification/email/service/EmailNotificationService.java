/*
 * Sends email notifications by handing each send to an injected EmailService. sendNotifications
 * turns one message into a separate copy for each non-null contact, addressed to that contact
 * alone, and sends the copies one after another on the calling thread. Each result is wrapped in a
 * future that is already complete. testService builds a fixed confirmation message for one
 * contact, waits on the same kind of future and turns a failed future into a DpaException.
 */
package com.telletix.dpa.notification.email.service;

import com.zaltadex.ignite.common.exceptions.DpaException;
import com.zaltadex.ignite.common.exceptions.ExceptionCode;
import com.zaltadex.ignite.common.exceptions.MessageSeverity;
import com.telletix.dpa.contact.management.email.domain.EmailContact;
import com.telletix.dpa.notification.email.DefaultEmailMessage;
import com.telletix.dpa.notification.email.EmailMessage;
import com.telletix.dpa.notification.email.EmailService;
import com.telletix.dpa.notification.service.NotificationService;
import com.telletix.dpa.notification.service.model.NotificationSendResult;
import com.telletix.dpa.rest.HttpStatus;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.apache.commons.lang3.concurrent.ConcurrentUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link NotificationService} using an {@link EmailService}
 */
public class EmailNotificationService implements NotificationService<EmailContact, EmailMessage> {
    private static final Logger LOGGER = LoggerFactory.getLogger(EmailNotificationService.class);

    /**
     * Shared by all calls; every send in this class goes through its sendEmail method.
     */
    @NotNull
    private final EmailService emailService;

    public EmailNotificationService(@NotNull final EmailService emailService) {
        this.emailService = emailService;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NotNull
    public NotificationSendResult testService(@NotNull final EmailContact contact) {
        // Builds a message with a single recipient, the contact's own address, and leaves from and
        // replyTo unset.
        final DefaultEmailMessage testMessage = DefaultEmailMessage.build("")
                .to(List.of(contact.getEmail()))
                .withSubject("DPA Contact Email Test Succeeded for " + contact.getName())
                .withText(String.format("Your test of the contact %s (%s) was successful. No further action is required.",
                        contact.getName(), contact.getEmail()))
                .build();

        try {
            // The future is already complete, so get() returns at once. An exception thrown by
            // sendEmail itself escapes before get() runs and is not caught by this block.
            return sendNotification(testMessage).get();
        } catch (InterruptedException | ExecutionException e) {
            LOGGER.error("Failed to send test message to a service.", e);
            // Reports the failure as a general error with an internal server error status and
            // keeps the original exception as the cause.
            throw new DpaException(ExceptionCode.GENERAL_EXCEPTION, MessageSeverity.ERROR,
                    HttpStatus.INTERNAL_SERVER_ERROR, e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NotNull
    public List<Future<NotificationSendResult>> sendNotifications(@NotNull final EmailMessage notificationMessage,
                                                                  @NotNull final Collection<EmailContact> contacts) {
        // Sends happen eagerly while the stream is collected, in the collection's iteration order.
        // If sendEmail throws for one contact, the exception leaves the stream and later contacts
        // are not sent. For example, three contacts with one null among them give an unmodifiable
        // list of two completed futures.
        return contacts.stream()
                .filter(Objects::nonNull)
                .map(contact -> sendNotification(addressedTo(notificationMessage, contact)))
                .collect(Collectors.toUnmodifiableList());
    }

    /* The message addressed to the contact alone. */
    @NotNull
    private static EmailMessage addressedTo(@NotNull final EmailMessage message, @NotNull final EmailContact contact) {
        // Copies every field except cc and bcc, so each copy drops the original's cc and bcc lists
        // and shows the recipient only their own address. Priority falls back to the NORMAL
        // default, because DefaultEmailMessage does not override getPriority.
        return DefaultEmailMessage.build(message.getCorrelationId()).to(List.of(contact.getEmail()))
                .withFrom(message.getFrom()).withReplyTo(message.getReplyTo()).withSubject(message.getSubject())
                .withText(message.getText()).withHtml(message.getHtml()).withFileAttachments(message.getFileAttachments())
                .withInlineResources(message.getInlineResources()).build();
    }

    /*
       Sends synchronously and wraps the result in an already completed future.
     */
    @NotNull
    private Future<NotificationSendResult> sendNotification(@NotNull final EmailMessage notificationMessage) {
        // The send runs here on the calling thread. constantFuture returns a future that is done
        // from the start, so get() never blocks and cancel has no effect.
        return ConcurrentUtils.constantFuture(this.emailService.sendEmail(notificationMessage));
    }
}
