/*
 * Contract for managing a UAMS client: reading its status, installing, uninstalling or deleting
 * it, replacing its ingestion token, and fetching data centers, client and plugin details.
 * Install, uninstall and token updates report success only as a boolean, while install progress is
 * queried separately by a Windows flag and an operation id.
 */
package com.telletix.dpa.plugin.platformconnect.uams;

import com.telletix.dpa.plugin.platformconnect.domain.UAMSClient;
import com.telletix.dpa.plugin.platformconnect.domain.UAMSClientPluginStatus;
import com.telletix.dpa.plugin.platformconnect.domain.UAMSDataCenters;
import com.telletix.dpa.plugin.platformconnect.domain.UAMSPluginInfo;
import com.telletix.dpa.plugin.platformconnect.domain.UamsAgentStatusInfo;
import com.telletix.dpa.plugin.platformconnect.domain.UamsInstallationInfo;

import java.util.UUID;

/**
 * Defines operations for interacting with UAMS.
 */
public interface UAMSService {

	UAMSClientPluginStatus getStatus(UamsAgentStatusInfo uamsAgentStatusInfo);

	boolean installUamsClient(UamsInstallationInfo uamsInstallationInfo);

	UAMSClientActionStatus getInstallUAMSClientActionStatus(boolean windows, UUID operationId);

	UAMSClientPluginStatus deleteSWOAgent();

	boolean uninstallUamsClient(boolean windows, UUID operationId);

	boolean updateUamsClienIngestionToken(boolean windows, String ingestionToken);

	UAMSDataCenters getDataCenters();

	/**
	 * Builds a URL string from a cloud provider id and an endpoint, and implementations choose how
	 * the two are combined.
	 */
	String createServerUrl(String cloudProviderId, String endpoint);

	UAMSClient getClientDetails();

	UAMSPluginInfo getPluginDetails();

}
