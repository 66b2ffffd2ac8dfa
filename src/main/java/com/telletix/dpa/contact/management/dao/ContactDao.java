/*
 * Generic read and write contract for one kind of contact, with a shared mapping from the database
 * STATUS code to ContactStatus.
 */
package com.telletix.dpa.contact.management.dao;

import com.telletix.dpa.contact.management.domain.Contact;
import com.telletix.dpa.contact.management.domain.ContactStatus;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ContactDao<T extends Contact> {

    @NotNull
    List<T> getContacts();

    @Nullable
    T getContact(int id);

    int createContact(@NotNull T contact);

    T editContact(@NotNull T contact);

    /**
     * "I" maps to INACTIVE and "A" to ACTIVE. Any other code throws, which aborts the whole
     * result-set read, and a null value throws NullPointerException from the string switch.
     */
    @NotNull
    default ContactStatus translateContactStatus(@NotNull String dbValue) {
        switch (dbValue) {
            case "I":
                return ContactStatus.INACTIVE;
            case "A":
                return ContactStatus.ACTIVE;
            default:
                throw new IllegalArgumentException("Unknown ContactStatus: " + dbValue);
        }
    }
}
