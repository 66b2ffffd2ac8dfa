package com.telletix.dpa.link;

import java.net.URI;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Address of a {@link DpaLink} evaluated for its parameters by {@link DpaLinkService}.
 */
public final class DpaLinkValue {

	@NotNull
	private final URI link;

	public DpaLinkValue( @NotNull URI link ) {
		this.link = link;
	}

	/**
	 * @return absolute address of the linked page.
	 */
	@NotNull
	public URI getLink( ) {
		return link;
	}

	/**
	 * Equality and hash depend on the URI alone, so two values evaluated to the same address are
	 * equal and interchangeable as map keys.
	 */
	@Override
	public boolean equals( Object o ) {
		if ( this == o ) return true;
		if ( !( o instanceof DpaLinkValue ) ) return false;
		return link.equals( ( (DpaLinkValue) o ).link );
	}

	@Override
	public int hashCode( ) {
		return Objects.hash( link );
	}

	@Override
	public String toString( ) {
		return "DpaLinkValue{" + "link=" + link + '}';
	}
}
