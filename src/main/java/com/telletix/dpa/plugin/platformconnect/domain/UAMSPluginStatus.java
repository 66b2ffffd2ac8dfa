package com.telletix.dpa.plugin.platformconnect.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * State of one plugin instance run by the local UAMS agent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UAMSPluginStatus {

	/**
	 * Status code of the plugin: {@code STATUS_CODE_OK}, {@code STATUS_CODE_STARTING}, {@code STATUS_CODE_STOPPED}
	 * or {@code STATUS_CODE_FAILED}.
	 */
	private String statusCode;

	public UAMSPluginStatus() {
	}

	/**
	 * Keeps the raw code string. Comparisons must match the exact codes listed on the field.
	 */
	public UAMSPluginStatus(String statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * Returns null when the answer had no statusCode.
	 */
	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	@Override
	public String toString() {
		return "UAMSPluginStatus{" +
				"statusCode='" + statusCode + '\'' +
				'}';
	}
}
