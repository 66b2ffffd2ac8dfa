package com.telletix.dpa.contact.management.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of all contacts (CON_CONTACT). A contact is notified by alerts either directly or through the contact groups it is a
 * member of.
 */
public abstract class Contact implements Serializable {

	private static final long serialVersionUID = -2433542016342935468L;

	/** ID of the contact, {@code null} for a contact that has not been created yet. */
	@Nullable
	private final Integer id;

	@NotNull
	private final String name;

	@NotNull
	private final ContactType type;

	@NotNull
	private final ContactStatus status;

	@Nullable
	private final String description;

	/** Contact groups this contact is a member of. */
	@NotNull
	private final List<ContactGroup> groupMembership = new ArrayList<>( );

	protected Contact( @Nullable Integer id, @NotNull String name, @NotNull ContactType type, @NotNull ContactStatus status,
					   @Nullable String description ) {

		this.id = id;
		this.name = name;
		this.type = type;
		this.status = status;
		this.description = description;
	}

	@Nullable
	public Integer getId( ) {
		return id;
	}

	@NotNull
	public String getName( ) {
		return name;
	}

	@NotNull
	public ContactType getType( ) {
		return type;
	}

	@NotNull
	public ContactStatus getStatus( ) {
		return status;
	}

	@Nullable
	public String getDescription( ) {
		return description;
	}

	/**
	 * @return contact groups this contact is a member of (read only).
	 */
	@NotNull
	public List<ContactGroup> getGroupMembership( ) {
		// A live read-only view: later additions show through it.
		return Collections.unmodifiableList( groupMembership );
	}

	/**
	 * Makes this contact a member of the given group.
	 *
	 * @param group
	 * 		the contact group.
	 */
	public void addToGroup( @NotNull ContactGroup group ) {
		// No duplicate check. Equality compares group IDs as a set, so a duplicate entry does not
		// change it.
		groupMembership.add( group );
	}

	/**
	 * Makes this contact a member of all the given groups.
	 *
	 * @param groups
	 * 		the contact groups.
	 */
	public void addToGroups( @NotNull Collection<ContactGroup> groups ) {
		groups.forEach( this::addToGroup );
	}

	/**
	 * Two contacts are equal when they hold the same values and are members of the same groups (compared by group ID).
	 */
	@Override
	public boolean equals( Object o ) {
		if ( this == o ) return true;
		if ( o == null || getClass( ) != o.getClass( ) ) return false;
		Contact that = (Contact) o;
		// Contacts of different classes are never equal. Groups are compared as sets of IDs, so
		// order and duplicates do not matter.
		return Objects.equals( id, that.id ) && name.equals( that.name ) && type == that.type && status == that.status
				&& Objects.equals( description, that.description )
				&& getGroupIds( ).equals( that.getGroupIds( ) );
	}

	@Override
	public int hashCode( ) {
		// Groups are left out of the hash, so adding a membership does not change it. Equal
		// objects still hash alike.
		return Objects.hash( id, name, type, status, description );
	}

	@Override
	public String toString( ) {
		return "Contact{" + "id=" + id + ", name='" + name + '\'' + ", type=" + type + ", status=" + status
				+ ", description='" + description + '\'' + ", groups=" + getGroupIds( ) + '}';
	}

	@NotNull
	private Set<Integer> getGroupIds( ) {
		// All groups with a null ID collapse into one null entry.
		return groupMembership.stream( ).map( ContactGroup::getId ).collect( Collectors.toSet( ) );
	}
}
