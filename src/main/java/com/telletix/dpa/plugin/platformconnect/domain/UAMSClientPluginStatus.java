package com.telletix.dpa.plugin.platformconnect.domain;

/**
 * Status of the local UAMS agent and of its plugins, and of the deletion of the agent.
 */
public enum UAMSClientPluginStatus {
	/**
	 * These texts are descriptions for display and are never parsed. The last two constants report
	 * the outcome of deleting the agent, not its running state.
	 */
	UAMS_UNREACHABLE("UAMS agent is unreachable."),
	UAMS_NOT_REGISTERED_TO_PLATFORM("UAMS agent is not registered to the platform."),
	UAMS_NOT_CONNECTED_TO_PLATFORM("UAMS agent is not connected to the platform."),
	PLUGIN_NOT_INSTALLED("UAMS plugins are not installed."),
	PLUGIN_STATUS_NOT_IDENTIFIABLE("UAMS plugin status cannot be identified."),
	PLUGIN_STARTING("UAMS plugins are starting."),
	PLUGIN_RUNNING("UAMS plugins are running."),
	PLUGIN_STOPPED("UAMS plugin is stopped."),
	PLUGIN_START_FAILED("UAMS plugin failed to start."),
	UNKNOWN("UAMS agent and plugin status is unknown."),
	UAMS_AGENT_DELETE_SUCCESS("UAMS agent deleted."),
	UAMS_AGENT_DELETE_FAILED("UAMS agent deletion failed.");

	private final String status;

	UAMSClientPluginStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the description of the status.
	 */
	public String getStatus() {
		return status;
	}
}
