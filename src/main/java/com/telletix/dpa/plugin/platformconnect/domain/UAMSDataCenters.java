/*
 * Wraps the data center list of a datacenters answer, bound by Jackson with unknown properties
 * ignored.
 */
package com.telletix.dpa.plugin.platformconnect.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Data centers of the platform, as answered by Cloud Connect ({@code /datacenters}).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UAMSDataCenters {

	/**
	 * Empty by default, so an answer without a dataCenters key gives an empty list; the list
	 * constructor and the setter store the given list as it is, null included.
	 */
	private List<UAMSDataCenter> dataCenters = new ArrayList<>();

	public UAMSDataCenters() {
	}

	public UAMSDataCenters(List<UAMSDataCenter> dataCenters) {
		this.dataCenters = dataCenters;
	}

	public List<UAMSDataCenter> getDataCenters() {
		return dataCenters;
	}

	public void setDataCenters(List<UAMSDataCenter> dataCenters) {
		this.dataCenters = dataCenters;
	}
}
