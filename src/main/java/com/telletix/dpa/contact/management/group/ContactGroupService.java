/*
 * Defines contact group operations: listing groups, creating and editing a group together with the
 * contact IDs assigned to it, and adding or replacing the groups that one contact belongs to.
 */
package com.telletix.dpa.contact.management.group;

import com.telletix.dpa.contact.management.domain.ContactGroup;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ContactGroupService {
    @NotNull
    List<ContactGroup> getContactGroups();

    int createContactGroup(@NotNull ContactGroup group, @NotNull List<Integer> assignedContacts);

    @NotNull
    ContactGroup editContactGroup(@NotNull ContactGroup group, @NotNull List<Integer> assignedContacts);

    void assignContactToGroups(int contactId, @NotNull List<ContactGroup> groups);

    void updateContactGroupAssignment(int contactId, @NotNull List<ContactGroup> groups);
}
