/*
 * A contact of type EMAIL that adds a required address; equality and hash code extend the base
 * ones with that address.
 */
package com.telletix.dpa.contact.management.email.domain;

import com.telletix.dpa.contact.management.domain.Contact;
import com.telletix.dpa.contact.management.domain.ContactStatus;
import com.telletix.dpa.contact.management.domain.ContactType;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Contact is contact type EMAIL. Contains information about e-mail contacts.
 */
public class EmailContact extends Contact {

	private static final long serialVersionUID = -3350981440387405781L;

	@NotNull
	private final String email;

	public EmailContact( @Nullable Integer id, @NotNull String name, @NotNull ContactStatus status, @Nullable String description,
						 @NotNull String email ) {

		// The type is fixed to EMAIL here; callers choose only the status.
		super( id, name, ContactType.EMAIL, status, description );
		this.email = email;
	}

	@NotNull
	public String getEmail( ) {
		return email;
	}

	@Override
	public boolean equals( Object o ) {
		if ( this == o ) return true;
		if ( !( o instanceof EmailContact ) ) return false;
		// The base equals already requires the same runtime class and compares the values and
		// group IDs, so only the address is left to check.
		if ( !super.equals( o ) ) return false;
		EmailContact that = (EmailContact) o;
		return email.equals( that.email );
	}

	@Override
	public int hashCode( ) {
		// Combines the base hash, which leaves out group membership, with the address.
		return Objects.hash( super.hashCode( ), email );
	}

	@Override
	public String toString( ) {
		return "EmailContact{" + "contact='" + super.toString( ) + '\'' + ", email='" + email + '\'' + '}';
	}
}
