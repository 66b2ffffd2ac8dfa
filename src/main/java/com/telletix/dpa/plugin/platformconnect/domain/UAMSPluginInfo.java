package com.telletix.dpa.plugin.platformconnect.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

/**
 * Plugins run by the local UAMS agent, as answered by its plugin endpoint ({@code /info/plugins}): for each plugin,
 * the status of its instances by instance id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UAMSPluginInfo {

	/**
	 * Keyed by instance id. Unlike the list holders, these maps have no default, so a plugin
	 * absent from the answer leaves its map null rather than empty.
	 */
	private Map<String, UAMSPluginStatus> platformConnectPlugin;

	/**
	 * Same shape as platformConnectPlugin. It is null when the answer has no otelPlugin entry.
	 */
	private Map<String, UAMSPluginStatus> otelPlugin;

	public UAMSPluginInfo() {
	}

	public UAMSPluginInfo(Map<String, UAMSPluginStatus> platformConnectPlugin, Map<String, UAMSPluginStatus> otelPlugin) {
		this.platformConnectPlugin = platformConnectPlugin;
		this.otelPlugin = otelPlugin;
	}

	public Map<String, UAMSPluginStatus> getPlatformConnectPlugin() {
		return platformConnectPlugin;
	}

	public void setPlatformConnectPlugin(Map<String, UAMSPluginStatus> platformConnectPlugin) {
		this.platformConnectPlugin = platformConnectPlugin;
	}

	public Map<String, UAMSPluginStatus> getOtelPlugin() {
		return otelPlugin;
	}

	public void setOtelPlugin(Map<String, UAMSPluginStatus> otelPlugin) {
		this.otelPlugin = otelPlugin;
	}

	@Override
	public String toString() {
		return "UAMSPluginInfo{" +
				"platformConnectPlugin=" + platformConnectPlugin +
				", otelPlugin=" + otelPlugin +
				'}';
	}
}
