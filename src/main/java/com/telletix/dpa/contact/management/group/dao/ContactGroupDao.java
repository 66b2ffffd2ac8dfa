/*
 * Declares the persistence operations for contact groups: listing, creating and editing groups,
 * adding contacts to groups from either side, and replacing a contact's or a group's whole set of
 * memberships.
 */
package com.telletix.dpa.contact.management.group.dao;

import com.telletix.dpa.contact.management.domain.ContactGroup;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ContactGroupDao {

    @NotNull List<ContactGroup> getContactGroups();

    int createContactGroup(@NotNull ContactGroup group);

    @NotNull
    ContactGroup editContactGroup(@NotNull ContactGroup group);

    void assignContactToGroups(int contactId, @NotNull List<ContactGroup> groups);

    void assignContactsToGroup(int groupId, @NotNull List<Integer> contacts);

    void updateContactAssignment(int contactId, @NotNull List<ContactGroup> groups);

    void updateGroupAssignment(int groupId, @NotNull List<Integer> contactsIds);
}
