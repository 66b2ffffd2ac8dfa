/*
 * Holds a contact of type SNS that cannot be changed after construction. It adds a config ID,
 * optional icon data, a service type and a channel name to the fields kept by Contact. The
 * constructor fixes the type, so callers never choose it. Equality checks these added fields after
 * Contact's own check, while the hash mixes in only the config ID.
 */
package com.telletix.dpa.contact.management.cns.domain;

import com.telletix.dpa.contact.management.domain.Contact;
import com.telletix.dpa.contact.management.domain.ContactStatus;
import com.telletix.dpa.contact.management.domain.ContactType;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Contact is contact type SNS. Contains information about cns contacts.
 */
public class CNSContact extends Contact {

	private static final long serialVersionUID = 8767615947168806463L;

	@NotNull
	private final Integer configId;

	@Nullable
	private final String iconData;

	@NotNull
	private final String serviceType;

	@NotNull
	private final String channelName;


	public CNSContact( @Nullable Integer id, @NotNull String name, @NotNull ContactStatus status,
					   @Nullable String description, @NotNull Integer configId, @Nullable String iconData,
					   @NotNull String serviceType, @NotNull String channelName ) {

		super( id, name, ContactType.SNS, status, description );
		this.configId = configId;
		this.iconData = iconData;
		this.serviceType = serviceType;
		this.channelName = channelName;
	}

	@NotNull
	public Integer getConfigId( ) {
		return configId;
	}

	@Nullable
	public String getIconData( ) {
		return iconData;
	}

	@NotNull
	public String getServiceType( ) {
		return serviceType;
	}

	@NotNull
	public String getChannelName( ) {
		return channelName;
	}


	@Override
	public boolean equals( Object o ) {
		if ( this == o ) return true;
		// Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
		// CNSContact.
		if ( o == null || getClass( ) != o.getClass( ) ) return false;
		if ( !super.equals( o ) ) return false;
		CNSContact that = (CNSContact) o;
		if ( !configId.equals( that.configId ) ) return false;
		if ( !serviceType.equals( that.serviceType ) || !channelName.equals( that.channelName ) ) return false;
		// Descriptions match if both are null or both equal, but not if only one is null; icon
		// data is never compared.
		if ( getDescription( ) == null && that.getDescription( ) == null ) return true;
		return getDescription( ) != null && that.getDescription( ) != null
				&& getDescription( ).equals( that.getDescription( ) );
	}

	@Override
	public int hashCode( ) {
		// Only the config ID is added to the superclass hash; objects that compare equal share a
		// config ID, so the hash stays consistent with equals.
		return Objects.hash( super.hashCode( ), configId );
	}
}
