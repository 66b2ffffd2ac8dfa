/*
 * Mutable carrier for the inputs of a UAMS agent status request: an operation id, a flag for
 * whether the UI needs an update, a polling frequency and a retry attempt count. Values are stored
 * exactly as given, with no validation.
 */
package com.telletix.dpa.plugin.platformconnect.domain;

import java.util.UUID;

/**
 * Input data object for UAMS agent status requests.
 */
public class UamsAgentStatusInfo {

	private UUID operationId;

	private boolean isUIUpdateRequired;

	private int agentPollingFrequency;

	private int retryAttempt;

	/**
	 * Leaves operationId null, the flag false and both counters zero until the setters are called.
	 */
	public UamsAgentStatusInfo() {
	}

	/**
	 * Accepts any values, including a null operation id or negative counts.
	 */
	public UamsAgentStatusInfo(UUID operationId, boolean isUIUpdateRequired, int agentPollingFrequency, int retryAttempt) {
		this.operationId = operationId;
		this.isUIUpdateRequired = isUIUpdateRequired;
		this.agentPollingFrequency = agentPollingFrequency;
		this.retryAttempt = retryAttempt;
	}

	public UUID getOperationId() {
		return operationId;
	}

	public void setOperationId(UUID operationId) {
		this.operationId = operationId;
	}

	public boolean isUIUpdateRequired() {
		return isUIUpdateRequired;
	}

	public void setUIUpdateRequired(boolean UIUpdateRequired) {
		isUIUpdateRequired = UIUpdateRequired;
	}

	public int getAgentPollingFrequency() {
		return agentPollingFrequency;
	}

	public void setAgentPollingFrequency(int agentPollingFrequency) {
		this.agentPollingFrequency = agentPollingFrequency;
	}

	public int getRetryAttempt() {
		return retryAttempt;
	}

	public void setRetryAttempt(int retryAttempt) {
		this.retryAttempt = retryAttempt;
	}
}
