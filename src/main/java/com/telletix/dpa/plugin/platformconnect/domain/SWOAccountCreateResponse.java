/*
 * Answer of an activation, bound by Jackson with unknown properties ignored. It holds the
 * organisation id, plus the ingestion token and data center id, the same pair that
 * PlatformConnectOnboardCreate takes.
 */
package com.telletix.dpa.plugin.platformconnect.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Answer of Cloud Connect to an account activation ({@code /activate}).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SWOAccountCreateResponse {

    private String orgId;
    private String ingestionToken;
    private String cloudProviderId;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getIngestionToken() {
        return ingestionToken;
    }

    public void setIngestionToken(String ingestionToken) {
        this.ingestionToken = ingestionToken;
    }

    public String getCloudProviderId() {
        return cloudProviderId;
    }

    public void setCloudProviderId(String cloudProviderId) {
        this.cloudProviderId = cloudProviderId;
    }
}
