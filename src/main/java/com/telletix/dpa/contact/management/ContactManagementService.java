package com.telletix.dpa.contact.management;

import com.telletix.dpa.contact.management.domain.Contact;
import com.telletix.dpa.contact.management.domain.ContactGroup;
import com.telletix.dpa.contact.management.domain.ContactStatus;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Operates on contacts of every ContactType together, identified by integer IDs. Creating,
 * fetching by ID and editing a single contact belong to the per-type ContactService. Groups are
 * contacts of type GROUP too, so getContactGroups() returns a subset of what getContacts()
 * returns.
 */
public interface ContactManagementService {

	/**
	 * Returns list of all configured contacts.
	 *
	 * @return List of all configured contacts.
	 */
	@NotNull
	List<Contact> getContacts( );

	/**
	 * Returns list of contacts for the given ID.
	 *
	 * @param id
	 * 		ID used to select the contacts.
	 * @return List of contacts for the given ID.
	 */
	@NotNull
	List<Contact> getContacts( @NotNull Integer id );

	/**
	 * Deletes contacts with contacts IDs given in list of IDs.
	 *
	 * @param ids
	 * 		List of contacts IDs to delete. Returned from getContacts().
	 */
	void deleteContacts( @NotNull List<Integer> ids );

	/**
	 * Sets contact status of contacts to the value specified. Valid values for status are ACTIVE or INACTIVE.
	 *
	 * @param ids
	 * 		List of contact IDs to set to the status specified in status.
	 * @param status
	 * 		Status to set on contacts specified in ids.
	 * @return true if the entire operation completes successfully; otherwise, false.
	 */
	boolean setStatus( @NotNull List<Integer> ids, @NotNull ContactStatus status );

	/**
	 * Get all contact groups. These can also be retrieved by filtering the result of getContacts() for contacts
	 * of type GROUP.
	 *
	 * @return all configured contact groups.
	 */
	@NotNull
	List<ContactGroup> getContactGroups( );
}
