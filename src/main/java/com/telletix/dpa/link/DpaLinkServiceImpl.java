/*
 * Resolves page paths against a base URI. Both alert links read the first two parameters, so they
 * need at least two.
 */
package com.telletix.dpa.link;

import java.net.URI;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the addresses of the DPA web application's pages from its base address (a setting).
 */
public class DpaLinkServiceImpl implements DpaLinkService {

	@NotNull
	private final URI baseUrl;

	public DpaLinkServiceImpl( @NotNull String baseUrl ) {
		this.baseUrl = URI.create( baseUrl.endsWith( "/" ) ? baseUrl : baseUrl + "/" );
	}

	@NotNull
	@Override
	public DpaLinkValue evaluateLink( @NotNull DpaLink link, int... parameters ) {
		switch ( link ) {
			case ALERT_DETAIL:
				return new DpaLinkValue( baseUrl.resolve( "alerts/history?dbId=" + parameters[0] + "&alertId=" + parameters[1] ) );
			case ALERT_AT_INSTANCE:
				return new DpaLinkValue( baseUrl.resolve( "databases/" + parameters[0] + "/alerts?alertId=" + parameters[1] ) );
			default:
				return new DpaLinkValue( baseUrl );
		}
	}
}
