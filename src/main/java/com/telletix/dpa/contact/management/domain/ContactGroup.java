package com.telletix.dpa.contact.management.domain;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Contact of type GROUP. Other contacts are assigned to it (CON_CONTACT_GROUP) and are all notified when the group is. A group
 * is always active and cannot be a member of another group.
 */
public class ContactGroup extends Contact {

	private static final long serialVersionUID = 3186208398475230474L;

	public ContactGroup( @Nullable Integer id, @NotNull String name, @Nullable String description ) {
		// Type GROUP and status ACTIVE are fixed, so only id, name and description vary.
		super( id, name, ContactType.GROUP, ContactStatus.ACTIVE, description );
	}

	@Override
	public String toString( ) {
		return "ContactGroup{" + "contact='" + super.toString( ) + '\'' + '}';
	}
}
