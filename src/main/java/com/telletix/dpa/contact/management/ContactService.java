package com.telletix.dpa.contact.management;

import com.telletix.dpa.contact.management.domain.Contact;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Base interface for all contact services.
 *
 * @param <T>
 * 		Contact subclass.
 */
public interface ContactService<T extends Contact> {

	/**
	 * Returns list of contacts with type and subtypes depending on T.
	 *
	 * @return List of contacts.
	 */
	@NotNull
	List<T> getContacts( );

	/**
	 * Returns T.
	 *
	 * @param id
	 * 		ID of the contact to be returned.
	 * @return Instance of T.
	 */
	T getContact( int id );

	/**
	 * Creates a contact and returns its identifier.
	 *
	 * @param contact
	 * 		the contact.
	 * @return an identifier for newly created contact.
	 */
	int createContact( @NotNull T contact );

	/**
	 * Edits contact configuration.
	 *
	 * @param contact
	 * 		New configuration for contact. Returned from getContact(int) and modified with new values.
	 * @return Instance of T for contact object.
	 */
	@NotNull
	T editContact( @NotNull T contact );
}
