/*
 * Carries the user's chosen data center id and ingestion token into
 * PlatformConnectOnboardDao.updatePCOnboardInfo. A no-argument constructor plus setters let the
 * fields be filled one by one.
 */
package com.telletix.dpa.plugin.platformconnect.domain;

/**
 * Onboarding information given by the user: the data center and the ingestion token.
 */
public class PlatformConnectOnboardCreate {

    private String cloudProviderId;
    private String ingestionToken;

    public PlatformConnectOnboardCreate() {
    }

    public PlatformConnectOnboardCreate(String cloudProviderId, String ingestionToken) {
        this.cloudProviderId = cloudProviderId;
        this.ingestionToken = ingestionToken;
    }

    public String getCloudProviderId() {
        return cloudProviderId;
    }

    public void setCloudProviderId(String cloudProviderId) {
        this.cloudProviderId = cloudProviderId;
    }

    public String getIngestionToken() {
        return ingestionToken;
    }

    public void setIngestionToken(String ingestionToken) {
        this.ingestionToken = ingestionToken;
    }

    /**
     * Leaves the ingestion token out of the text, so logging this object shows only the data
     * center id and never the token.
     */
    @Override
    public String toString() {
        return "PlatformConnectOnboardCreate{"
                + "cloudProviderId='" + cloudProviderId + '\''
                + '}';
    }
}
