package com.telletix.dpa.notification.email;

import java.io.File;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Represents an Inline image for embedding in an HTML email.
 */
@SuppressWarnings("WeakerAccess") // Needs to be public
public class EmailInlineResource {
    @NotNull
    private final String identifier;
    @NotNull
    private final File file;

    /**
     * Creates an Inline Resource for attaching to an HTML email.
     *
     * @param identifier an {@link EmailMessage#getHtml() html} picture identifier
     * @param file file to attach to the email
     */
    public EmailInlineResource(@NotNull final String identifier, @NotNull final File file) {
        // The identifier is expected to match the picture reference in the message's HTML. Neither
        // argument is checked for null here.
        this.identifier = identifier;
        this.file = file;
    }

    @NotNull
    public String getIdentifier() {
        return identifier;
    }

    @NotNull
    public File getFile() {
        return file;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof EmailInlineResource)) {
            return false;
        }

        final EmailInlineResource that = (EmailInlineResource) o;
        // File equality compares abstract pathnames, so two resources naming the same file through
        // different paths are not equal.
        return Objects.equals(identifier, that.identifier) &&
                Objects.equals(file, that.file);
    }

    @Override
    public int hashCode() {
        return Objects.hash(identifier, file);
    }

    @Override
    public String toString() {
        return "EmailInlineResource{" +
                "identifier='" + identifier + '\'' +
                ", file=" + file +
                '}';
    }
}
