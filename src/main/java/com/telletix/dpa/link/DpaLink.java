package com.telletix.dpa.link;

/**
 * Pages of the DPA web application that notifications link to. {@link DpaLinkService} turns a link and its parameters into
 * an address.
 */
public enum DpaLink {
	/** Home page of the DPA server; no parameters. */
	DPA_SERVER,
	/** Status history of one alert on one database; parameters: database ID, alert ID. */
	ALERT_DETAIL,
	/** Alerts of one monitored database instance; parameters: database ID, alert ID. */
	ALERT_AT_INSTANCE
}
