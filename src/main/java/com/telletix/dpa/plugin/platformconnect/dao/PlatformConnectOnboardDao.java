package com.telletix.dpa.plugin.platformconnect.dao;

import com.telletix.dpa.plugin.platformconnect.domain.PcFeature;
import com.telletix.dpa.plugin.platformconnect.domain.PlatformConnectOnboardCreate;

import java.util.List;

/**
 * Onboarding state and settings of Platform Connect in the repository (CONPRM, FEATURES, CNS_CONFIG).
 */
public interface PlatformConnectOnboardDao {

    boolean isPCOnboard();

    /**
     * Stores the data center and the ingestion token given by the user.
     */
    void updatePCOnboardInfo(PlatformConnectOnboardCreate platformConnectOnboardCreate);

    void resetPCOnboardInfo();

    void deletePCInfo();

    /**
     * Sets the final onboarding status flag to the given value.
     */
    void updatePCOnBoardStatus(boolean status);

    List<PcFeature> getPcFeatures();

    PcFeature updatePcFeature(PcFeature pcFeature);

    /**
     * @param key a CONPRM key.
     * @return the value of the key, {@code null} when there is none.
     */
    String getValueByKey(String key);
}
