/*
 * Sends email through SMTP using a JavaMail session built once in the constructor from the host,
 * port, sign-in and STARTTLS settings and 30-second timeouts. sendEmail rejects a message with no
 * recipients, then builds a MIME message from its headers and a body from body(). File attachments
 * go into a mixed multipart, and the message is sent with or without credentials. Failures while
 * building or sending are logged and returned as an error result, not thrown.
 */
package com.telletix.dpa.notification.email;

import com.telletix.dpa.notification.service.model.NotificationSendResult;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link EmailService} sending through an SMTP server with JavaMail. The server, the default sender and the optional
 * credentials are settings; a message without its own From is sent from the default sender.
 */
public class JavaMailEmailService implements EmailService {
    private static final Logger LOGGER = LoggerFactory.getLogger(JavaMailEmailService.class);
    private static final String UTF_8 = StandardCharsets.UTF_8.name();
    /**
     * Milliseconds, kept as a string because Properties holds strings. It is used for the connect,
     * read and write timeouts.
     */
    private static final String TIMEOUT_MILLIS = "30000";

    @NotNull
    private final Session session;
    @NotNull
    private final String defaultFrom;
    @Nullable
    private final String user;
    @Nullable
    private final String password;

    /**
     * @param host        SMTP server
     * @param port        SMTP port
     * @param defaultFrom sender of the messages that name none
     * @param user        SMTP user; blank for a server that needs no sign-in
     * @param password    SMTP password
     * @param startTls    whether to switch to TLS with STARTTLS (required when {@code true})
     */
    public JavaMailEmailService(@NotNull final String host, final int port, @NotNull final String defaultFrom,
                                @Nullable final String user, @Nullable final String password, final boolean startTls) {
        final Properties properties = new Properties();
        properties.setProperty("mail.transport.protocol", "smtp");
        properties.setProperty("mail.smtp.host", host);
        properties.setProperty("mail.smtp.port", String.valueOf(port));
        // Sign-in is on exactly when the user is non-blank; for a blank user the field below also
        // becomes null.
        properties.setProperty("mail.smtp.auth", String.valueOf(StringUtils.isNotBlank(user)));
        properties.setProperty("mail.smtp.starttls.enable", String.valueOf(startTls));
        // With "required" set as well as "enable", sending fails when the server does not offer
        // STARTTLS, instead of going on in plain text.
        properties.setProperty("mail.smtp.starttls.required", String.valueOf(startTls));
        // The host name in the server's certificate is checked against mail.smtp.host.
        properties.setProperty("mail.smtp.ssl.checkserveridentity", "true");
        properties.setProperty("mail.smtp.connectiontimeout", TIMEOUT_MILLIS);
        properties.setProperty("mail.smtp.timeout", TIMEOUT_MILLIS);
        properties.setProperty("mail.smtp.writetimeout", TIMEOUT_MILLIS);
        // getInstance makes a new session, so these settings are not shared with the default
        // session.
        this.session = Session.getInstance(properties);
        this.defaultFrom = defaultFrom;
        // Normalising blank to null lets the send step test a single value to choose between
        // signed-in and anonymous sending.
        this.user = StringUtils.isBlank(user) ? null : user;
        this.password = password;
    }

    @Override
    public NotificationSendResult sendEmail(@NotNull final EmailMessage emailMessage) {
        LOGGER.trace("sendEmail(emailMessage = [{}])", emailMessage);
        // A message is sent when any one of the three lists has an address.
        if (emailMessage.getTo().isEmpty() && emailMessage.getCc().isEmpty() && emailMessage.getBcc().isEmpty()) {
            LOGGER.warn("E-mail {} has no recipients, nothing sent.", emailMessage.getCorrelationId());
            return NotificationSendResult.error("The e-mail has no recipients.");
        }
        try {
            final MimeMessage message = new MimeMessage(session);
            // A badly formed sender throws AddressException, a MessagingException, which the catch
            // below turns into an error result.
            message.setFrom(new InternetAddress(emailMessage.getFrom() == null ? defaultFrom : emailMessage.getFrom()));
            if (emailMessage.getReplyTo() != null) {
                // parse accepts a comma-separated list, so several reply-to addresses are
                // possible.
                message.setReplyTo(InternetAddress.parse(emailMessage.getReplyTo()));
            }
            message.setRecipients(Message.RecipientType.TO, addresses(emailMessage.getTo()));
            message.setRecipients(Message.RecipientType.CC, addresses(emailMessage.getCc()));
            message.setRecipients(Message.RecipientType.BCC, addresses(emailMessage.getBcc()));
            message.setSubject(emailMessage.getSubject(), UTF_8);
            message.setHeader("X-Priority", priority(emailMessage.getPriority()));

            final MimeBodyPart body = body(emailMessage);
            if (emailMessage.getFileAttachments().isEmpty()) {
                // With no attachments, the body's content and content type are moved onto the
                // message itself, so a text-only email is a plain single-part message.
                message.setContent(body.getContent(), body.getDataHandler().getContentType());
            } else {
                final MimeMultipart mixed = new MimeMultipart("mixed");
                mixed.addBodyPart(body);
                for (EmailFileAttachment attachment : emailMessage.getFileAttachments()) {
                    final MimeBodyPart part = new MimeBodyPart();
                    part.attachFile(attachment.getFile());
                    // attachFile names the part after the file on disk, and this replaces that
                    // name with the attachment's chosen one.
                    part.setFileName(attachment.getFileName());
                    mixed.addBodyPart(part);
                }
                message.setContent(mixed);
            }

            // A null user means no credentials are passed, matching mail.smtp.auth=false.
            if (user == null) {
                Transport.send(message);
            } else {
                Transport.send(message, user, password);
            }
            LOGGER.debug("E-mail {} sent to {}.", emailMessage.getCorrelationId(), emailMessage.getTo());
            return NotificationSendResult.ok();
        } catch (MessagingException | IOException e) {
            LOGGER.error("Failed to send e-mail {}: {}", emailMessage.getCorrelationId(), e.getMessage(), e);
            return NotificationSendResult.error("Failed to send e-mail: " + e.getMessage());
        }
    }

    /** The text and/or HTML of the message; HTML with its inline resources. */
    @NotNull
    private static MimeBodyPart body(@NotNull final EmailMessage emailMessage) throws MessagingException, IOException {
        MimeBodyPart text = null;
        // The text part is made when there is text or when there is no HTML, so a message with
        // neither still gets an empty plain-text body.
        if (emailMessage.getText() != null || emailMessage.getHtml() == null) {
            text = new MimeBodyPart();
            text.setText(StringUtils.defaultString(emailMessage.getText()), UTF_8);
        }
        if (emailMessage.getHtml() == null) {
            return text;
        }

        MimeBodyPart html = new MimeBodyPart();
        html.setText(emailMessage.getHtml(), UTF_8, "html");
        // Inline resources are only used alongside HTML; a message with only text leaves them out.
        if (!emailMessage.getInlineResources().isEmpty()) {
            final MimeMultipart related = new MimeMultipart("related");
            related.addBodyPart(html);
            for (EmailInlineResource resource : emailMessage.getInlineResources()) {
                final MimeBodyPart part = new MimeBodyPart();
                part.attachFile(resource.getFile());
                // Angle brackets form the Content-ID, which the HTML can refer to as
                // cid:identifier.
                part.setContentID("<" + resource.getIdentifier() + ">");
                part.setDisposition(Part.INLINE);
                related.addBodyPart(part);
            }
            html = wrap(related);
        }
        if (text == null) {
            return html;
        }

        // Plain text comes first and HTML last, because mail clients show the last alternative
        // part they can display.
        final MimeMultipart alternative = new MimeMultipart("alternative");
        alternative.addBodyPart(text);
        alternative.addBodyPart(html);
        return wrap(alternative);
    }

    @NotNull
    private static MimeBodyPart wrap(@NotNull final Multipart multipart) throws MessagingException {
        final MimeBodyPart part = new MimeBodyPart();
        part.setContent(multipart);
        return part;
    }

    @NotNull
    private static InternetAddress[] addresses(@NotNull final List<String> addresses) throws MessagingException {
        final InternetAddress[] result = new InternetAddress[addresses.size()];
        for (int i = 0; i < result.length; i++) {
            // Strict parsing rejects a badly formed address with AddressException.
            result[i] = new InternetAddress(addresses.get(i), true);
        }
        return result;
    }

    @NotNull
    private static String priority(@NotNull final EmailPriority priority) {
        // NORMAL, and any other value, maps to 3.
        switch (priority) {
            case HIGH:
                return "1 (Highest)";
            case LOW:
                return "5 (Lowest)";
            default:
                return "3 (Normal)";
        }
    }
}
