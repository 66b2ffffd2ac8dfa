/*
 * Holds one outgoing email as a fixed set of recipient lists, sender fields, subject, bodies,
 * attachments and inline resources, keyed by a correlation id. Callers start with the static
 * build(correlationId) method, set fields through the returned Builder's chained setters and then
 * call Builder.build(), which hands each field reference to a new message. The message has no
 * setters, so its fields stay as the builder held them at build time. Lists are stored by
 * reference, so a message reflects later changes a caller makes to a list it passed in.
 */
package com.telletix.dpa.notification.email;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Default implementation of {@link EmailMessage}. {@link EmailMessage} are owned by the caller and are internally treated
 * as immutable.
 */
@SuppressWarnings("UnusedDeclaration")
public final class DefaultEmailMessage implements EmailMessage {
    /**
     * The three recipient lists start as empty lists in the Builder, so a message built without
     * setting them returns empty lists, not null.
     */
    @NotNull
    private final List<String> to;
    @NotNull
    private final List<String> cc;
    @NotNull
    private final List<String> bcc;
    /**
     * from, replyTo, text and html may stay null, so a message may carry only text, only html,
     * both or neither.
     */
    @Nullable
    private final String from;
    @Nullable
    private final String replyTo;
    @NotNull
    private final String subject;
    @Nullable
    private final String text;
    @Nullable
    private final String html;
    @NotNull
    private final List<EmailFileAttachment> fileAttachments;
    @NotNull
    private final List<EmailInlineResource> inlineResources;
    /**
     * Supplied up front through build(correlationId); it is the only field with no default in the
     * Builder.
     */
    @NotNull
    private final String correlationId;

    /**
     * Two messages are equal when all eleven fields match. The nullable strings go through
     * Objects.equals, so two nulls count as equal, while the non-null fields call equals directly.
     * getPriority is not compared.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        // instanceof also rejects null, so equals(null) returns false.
        if (!(o instanceof DefaultEmailMessage)) {
            return false;
        }

        final DefaultEmailMessage that = (DefaultEmailMessage) o;
        return correlationId.equals(that.correlationId) &&
                to.equals(that.to) &&
                cc.equals(that.cc) &&
                bcc.equals(that.bcc) &&
                Objects.equals(from, that.from) &&
                Objects.equals(replyTo, that.replyTo) &&
                subject.equals(that.subject) &&
                Objects.equals(text, that.text) &&
                Objects.equals(html, that.html) &&
                fileAttachments.equals(that.fileAttachments) &&
                inlineResources.equals(that.inlineResources);
    }

    @Override
    public int hashCode() {
        // Hashes the same eleven fields that equals compares, so equal messages get equal hash
        // codes; Objects.hash accepts the null from, replyTo, text and html values.
        return Objects.hash(correlationId, to, cc, bcc, from, replyTo, subject, text, html, fileAttachments, inlineResources);
    }

    @Override
    public String toString() {
        // Prints every field, including the full text and html bodies, so the output grows with
        // the message content.
        return "DefaultEmailMessage{" +
                "correlationId='" + correlationId + '\'' +
                ", to=" + to +
                ", cc=" + cc +
                ", bcc=" + bcc +
                ", from='" + from + '\'' +
                ", replyTo='" + replyTo + '\'' +
                ", subject='" + subject + '\'' +
                ", text='" + text + '\'' +
                ", html='" + html + '\'' +
                ", fileAttachments=" + fileAttachments +
                ", inlineResources=" + inlineResources +
                '}';
    }

    /**
     * Private, so instances come only from Builder.build(); each field takes the builder's current
     * reference and the lists are not copied.
     */
    private DefaultEmailMessage(@NotNull Builder builder) {
        this.correlationId = builder.correlationId;
        this.to = builder.to;
        this.cc = builder.cc;
        this.bcc = builder.bcc;
        this.from = builder.from;
        this.replyTo = builder.replyTo;
        this.subject = builder.subject;
        this.text = builder.text;
        this.html = builder.html;
        this.fileAttachments = builder.fileAttachments;
        this.inlineResources = builder.inlineResources;
    }

    @NotNull
    @Override
    public String getCorrelationId() {
        return correlationId;
    }

    @NotNull
    @Override
    public List<String> getTo() {
        return to;
    }

    @NotNull
    @Override
    public List<String> getCc() {
        return cc;
    }

    @NotNull
    @Override
    public List<String> getBcc() {
        return bcc;
    }

    @Nullable
    @Override
    public String getFrom() {
        return from;
    }

    @Nullable
    @Override
    public String getReplyTo() {
        return replyTo;
    }

    @NotNull
    @Override
    public String getSubject() {
        return subject;
    }

    @Nullable
    @Override
    public String getText() {
        return text;
    }

    @Nullable
    @Override
    public String getHtml() {
        return html;
    }

    @NotNull
    @Override
    public List<EmailFileAttachment> getFileAttachments() {
        return fileAttachments;
    }

    @NotNull
    @Override
    public List<EmailInlineResource> getInlineResources() {
        return inlineResources;
    }

    /**
     * Despite its name, this returns a Builder, not a message; the message itself comes from the
     * Builder's build() call.
     */
    public static Builder build(@NotNull final String correlationId) {
        return new Builder(correlationId);
    }

    /**
     * The Builder is mutable and reusable: each build() call copies the current field references
     * into a new message, so two messages built from one builder share the same list objects.
     */
    public static final class Builder {
        @NotNull
        private final String correlationId;
        @NotNull
        private List<String> to = Collections.emptyList();
        @NotNull
        private List<String> cc = Collections.emptyList();
        @NotNull
        private List<String> bcc = Collections.emptyList();
        @Nullable
        private String from;
        @Nullable
        private String replyTo;
        /**
         * A non-null default, so getSubject returns a string even when withSubject is never
         * called.
         */
        @NotNull
        private String subject = "";
        @Nullable
        private String text;
        @Nullable
        private String html;
        @NotNull
        private List<EmailFileAttachment> fileAttachments = Collections.emptyList();
        @NotNull
        private List<EmailInlineResource> inlineResources = Collections.emptyList();

        private Builder(@NotNull final String correlationId) {
            this.correlationId = correlationId;
        }

        /**
         * This setter has no with prefix. Like the others, it replaces any earlier list rather
         * than adding to it.
         */
        public Builder to(@NotNull final List<String> to) {
            this.to = to;
            return this;
        }

        public Builder withCc(@NotNull final List<String> cc) {
            this.cc = cc;
            return this;
        }

        public Builder withBcc(@NotNull final List<String> bcc) {
            this.bcc = bcc;
            return this;
        }

        public Builder withFrom(@Nullable final String from) {
            this.from = from;
            return this;
        }

        public Builder withReplyTo(@Nullable final String replyTo) {
            this.replyTo = replyTo;
            return this;
        }

        public Builder withSubject(@NotNull final String subject) {
            this.subject = subject;
            return this;
        }

        public Builder withText(@Nullable final String text) {
            this.text = text;
            return this;
        }

        public Builder withHtml(@Nullable final String html) {
            this.html = html;
            return this;
        }

        public Builder withFileAttachments(@NotNull final List<EmailFileAttachment> fileAttachments) {
            this.fileAttachments = fileAttachments;
            return this;
        }

        public Builder withInlineResources(@NotNull final List<EmailInlineResource> inlineResources) {
            this.inlineResources = inlineResources;
            return this;
        }

        public DefaultEmailMessage build() {
            return new DefaultEmailMessage(this);
        }
    }
}
