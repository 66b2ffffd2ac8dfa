/*
 * Holds a contact of type WEBHOOK with a fixed service name and a target address. Unlike the other
 * fields, the address can be changed after construction. Equality and hashing build on Contact's
 * versions and add both fields.
 */
package com.telletix.dpa.contact.management.webhook.domain;

import com.telletix.dpa.contact.management.domain.Contact;
import com.telletix.dpa.contact.management.domain.ContactStatus;
import com.telletix.dpa.contact.management.domain.ContactType;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Contact is contact type WEBHOOK. Contains information about webhook contacts.
 */
public class WebhookContact extends Contact {

	private static final long serialVersionUID = 824430207752390789L;

	@NotNull
	private final WebhookServiceName serviceName;

	/**
	 * Not final, so setAddress can replace it, and the value takes part in equals and hashCode.
	 */
	@NotNull
	private String address;

	public WebhookContact( @Nullable	Integer id, @NotNull String name, @NotNull ContactStatus status, @Nullable String description,
						   @NotNull WebhookServiceName serviceName, @NotNull String address ) {

		super( id, name, ContactType.WEBHOOK, status, description );
		this.serviceName = serviceName;
		this.address = address;
	}

	@NotNull
	public WebhookServiceName getServiceName( ) {
		return serviceName;
	}

	@NotNull
	public String getAddress( ) {
		return address;
	}

	/**
	 * This changes the hash code, so a contact used as a key in a hash-based set or map must be
	 * removed before the call and added back afterwards.
	 */
	public void setAddress(@NotNull String address) {
		this.address = address;
	}

	@Override
	public boolean equals( Object o ) {
		if ( this == o ) return true;
		if ( !( o instanceof WebhookContact) ) return false;
		if ( !super.equals( o ) ) return false;
		WebhookContact that = (WebhookContact) o;
		return serviceName == that.serviceName && address.equals( that.address );
	}

	@Override
	public int hashCode( ) {
		return Objects.hash( super.hashCode( ), serviceName, address );
	}

	@Override
	public String toString( ) {
		// The address is left out of this text.
		return "WebhookContact{" + "contact='" + super.toString( ) + '\'' + ", serviceName='" + serviceName + '\'' + '}';
	}

}
