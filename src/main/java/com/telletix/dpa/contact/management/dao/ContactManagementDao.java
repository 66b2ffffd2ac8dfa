/*
 * Operations on the CON_CONTACT base row shared by all contact kinds, plus defaults that map
 * ContactStatus and ContactType to one-letter database codes and back.
 */
package com.telletix.dpa.contact.management.dao;

import com.telletix.dpa.contact.management.domain.Contact;
import com.telletix.dpa.contact.management.domain.ContactStatus;
import com.telletix.dpa.contact.management.domain.ContactType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ContactManagementDao {

    /**
     * @return ID of created contact
     */
    int createContact(Contact contact);

    @NotNull
    Contact editContact(@NotNull Contact contact);

    boolean contactNameExist(String name);

    /**
     * existingContactId leaves that contact out of the count, so a contact that keeps its own name
     * is not a clash.
     */
    boolean contactNameExist(String name, Integer existingContactId);

    /**
     * delete contacts and their groups, etc.
     * @param ids contact IDs to delete
     */
    void deleteContacts(List<Integer> ids);

    boolean setStatus(List<Integer> ids, ContactStatus status);

    /**
     * Inverse of the string overload below; both must use the same letters so a stored status
     * reads back unchanged.
     */
    default String translateContactStatus(ContactStatus contactStatus) {
        switch (contactStatus) {
            case INACTIVE:
                return "I";
            case ACTIVE:
                return "A";
            default:
                throw new IllegalArgumentException("Unknown ContactStatus: " + contactStatus);
        }
    }

    default ContactStatus translateContactStatus(String dbValue) {
        switch (dbValue) {
            case "I":
                return ContactStatus.INACTIVE;
            case "A":
                return ContactStatus.ACTIVE;
            default:
                throw new IllegalArgumentException("Unknown ContactStatus: " + dbValue);
        }
    }

    /**
     * Codes are single letters but not all initials: EMAIL is stored as "C" and SNS as "N". A null
     * type throws NullPointerException from the enum switch.
     */
    default String translateContactType(ContactType contactType) {
        switch (contactType) {
            case SNMP:
                return "S";
            case EMAIL:
                return "C";
            case GROUP:
                return "G";
            case WEBHOOK:
                return "W";
            case SNS:
                return "N";
            default:
                throw new IllegalArgumentException("Unknown ContactType: " + contactType);
        }
    }


}
