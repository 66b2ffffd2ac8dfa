package com.telletix.dpa.plugin.platformconnect.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * State of the local UAMS agent, as answered by its status endpoint.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UAMSClient {

	/**
	 * Whether the agent is connected to the platform.
	 */
	private Boolean connected;

	/**
	 * Whether the agent is registered to the platform.
	 */
	private Boolean registered;

	/**
	 * The no-arg constructor and the setters serve the JSON mapper. A flag absent from the answer
	 * stays null, so callers must handle null as well as false.
	 */
	public UAMSClient() {
	}

	public UAMSClient(Boolean connected, Boolean registered) {
		this.connected = connected;
		this.registered = registered;
	}

	public Boolean getConnected() {
		return connected;
	}

	public void setConnected(Boolean connected) {
		this.connected = connected;
	}

	public Boolean getRegistered() {
		return registered;
	}

	public void setRegistered(Boolean registered) {
		this.registered = registered;
	}

	@Override
	public String toString() {
		return "UAMSClient{" +
				"connected=" + connected +
				", registered=" + registered +
				'}';
	}
}
