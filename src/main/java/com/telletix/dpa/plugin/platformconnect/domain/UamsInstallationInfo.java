/*
 * Mutable holder for the inputs of a UAMS client installation: a Windows flag, an operation id, an
 * ingestion token, an API key and a port. It can be filled through the all-arguments constructor
 * or through setters, and it checks nothing.
 */
package com.telletix.dpa.plugin.platformconnect.domain;

import java.util.UUID;

public class UamsInstallationInfo {

	private boolean isWindows;

	private UUID operationId;

	private String ingestionToken;

	private String apiKey;

	private int port;

	/**
	 * Leaves operationId, ingestionToken and apiKey null, isWindows false and port zero until they
	 * are set.
	 */
	public UamsInstallationInfo() {
	}

	/**
	 * Accepts any port value, including zero or one outside the valid TCP range.
	 */
	public UamsInstallationInfo(boolean isWindows, UUID operationId, String ingestionToken, String apiKey, int port) {
		this.isWindows = isWindows;
		this.operationId = operationId;
		this.ingestionToken = ingestionToken;
		this.apiKey = apiKey;
		this.port = port;
	}

	public boolean isWindows() {
		return isWindows;
	}

	public void setWindows(boolean windows) {
		isWindows = windows;
	}

	public UUID getOperationId() {
		return operationId;
	}

	public void setOperationId(UUID operationId) {
		this.operationId = operationId;
	}

	public String getIngestionToken() {
		return ingestionToken;
	}

	public void setIngestionToken(String ingestionToken) {
		this.ingestionToken = ingestionToken;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
