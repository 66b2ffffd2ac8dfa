package com.telletix.dpa.link;

import org.jetbrains.annotations.NotNull;

/**
 * Builds addresses of DPA web application pages, for links sent out in notifications.
 */
public interface DpaLinkService {

	/**
	 * Evaluates the address of a page.
	 *
	 * @param link
	 * 		the page.
	 * @param parameters
	 * 		values of the page's parameters, in the order documented on {@link DpaLink}.
	 * @return the evaluated address.
	 */
	@NotNull
	DpaLinkValue evaluateLink( @NotNull DpaLink link, int... parameters );
}
