/*
 * Holds a contact of type SNMP that cannot be changed after construction. It adds a host, a port,
 * an optional community string and optional instructions to Contact's fields. The constructor
 * fixes the type to SNMP. Equals, hashCode and toString each build on the Contact versions and
 * then take in every added field.
 */
package com.telletix.dpa.contact.management.snmp.domain;

import com.telletix.dpa.contact.management.domain.Contact;
import com.telletix.dpa.contact.management.domain.ContactStatus;
import com.telletix.dpa.contact.management.domain.ContactType;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Contact is contact type SNMP. Contains information about SNMP contacts.
 */
public class SnmpContact extends Contact {

	private static final long serialVersionUID = -8552210484489096540L;

	@NotNull
	private final String host;

	/**
	 * Stored as given, since no range check is made on the port number.
	 */
	private final int port;

	@Nullable
	private final String communityString;

	@Nullable
	private final String instructions;

	public SnmpContact( Integer id, @NotNull String name, @NotNull ContactStatus status, String description,
						@NotNull String host, int port, @Nullable String communityString,
						@Nullable String instructions ) {

		super( id, name, ContactType.SNMP, status, description );
		this.host = host;
		this.port = port;
		this.communityString = communityString;
		this.instructions = instructions;
	}

	@NotNull
	public String getHost( ) {
		return host;
	}

	public int getPort( ) {
		return port;
	}

	@Nullable
	public String getCommunityString( ) {
		return communityString;
	}

	@Nullable
	public String getInstructions( ) {
		return instructions;
	}

	@Override
	public boolean equals( Object o ) {
		if ( this == o ) return true;
		// Uses instanceof, so an instance of a subclass can equal an SnmpContact whenever the
		// superclass check and the field checks agree.
		if ( !( o instanceof SnmpContact) ) return false;
		if ( !super.equals( o ) ) return false;
		SnmpContact that = (SnmpContact) o;
		// Objects.equals treats the two nullable strings as matching when both are null.
		return port == that.port && host.equals( that.host )
				&& Objects.equals( communityString, that.communityString )
				&& Objects.equals( instructions, that.instructions );
	}

	@Override
	public int hashCode( ) {
		return Objects.hash( super.hashCode( ), host, port, communityString, instructions );
	}

	@Override
	public String toString( ) {
		// Wraps the superclass text in quotes and prints each absent nullable field as the word
		// null.
		return "SnmpContact{" + "contact='" + super.toString( ) + '\'' + ", host='" + host + '\'' + ", port=" + port
				+ ", communityString='" + communityString + '\'' + ", instructions='" + instructions + '\'' + '}';
	}
}
