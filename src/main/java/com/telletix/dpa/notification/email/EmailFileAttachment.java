package com.telletix.dpa.notification.email;

import java.io.File;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a file attached to an email.
 */
@SuppressWarnings("WeakerAccess") // Needs to be public
public class EmailFileAttachment {
    @NotNull
    private final String fileName;
    @NotNull
    private final File file;

    /**
     * Creates a file attachment for an email.
     *
     * @param fileName name under which the file is attached
     * @param file file to attach to the email
     */
    public EmailFileAttachment(@NotNull final String fileName, @NotNull final File file) {
        // The attachment name is independent of the file's own name, so a file can be attached
        // under a different, readable name.
        this.fileName = fileName;
        this.file = file;
    }

    @NotNull
    public String getFileName() {
        return fileName;
    }

    @NotNull
    public File getFile() {
        return file;
    }

    /**
     * File.equals compares paths, not contents. The same file attached under two names gives two
     * unequal attachments.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof EmailFileAttachment)) {
            return false;
        }

        final EmailFileAttachment that = (EmailFileAttachment) o;
        return Objects.equals(fileName, that.fileName) &&
                Objects.equals(file, that.file);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fileName, file);
    }

    @Override
    public String toString() {
        return "EmailFileAttachment{" +
                "fileName='" + fileName + '\'' +
                ", file=" + file +
                '}';
    }
}
