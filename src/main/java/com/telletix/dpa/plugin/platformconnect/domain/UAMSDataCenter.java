package com.telletix.dpa.plugin.platformconnect.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A data center of the platform, as answered by Cloud Connect ({@code /datacenters}).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UAMSDataCenter {

	/**
	 * Id of the data center (the cloud provider id, e.g. {@code na-01}).
	 */
	private String id;

	/**
	 * UAMS endpoint (host) of the data center.
	 */
	private String endpoint;

	/**
	 * The no-arg constructor and the setters serve the JSON mapper. An id or endpoint absent from
	 * the answer stays null.
	 */
	public UAMSDataCenter() {
	}

	public UAMSDataCenter(String id, String endpoint) {
		this.id = id;
		this.endpoint = endpoint;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}
}
