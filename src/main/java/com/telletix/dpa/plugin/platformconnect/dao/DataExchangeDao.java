package com.telletix.dpa.plugin.platformconnect.dao;

import com.telletix.dpa.plugin.platformconnect.domain.CNSChannel;
import com.telletix.dpa.plugin.platformconnect.domain.DataExchangeStatus;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * WORK entries exchanged with the Platform Connect plugin, and the settings they depend on.
 *
 * @param <T> type of the exchanged data.
 */
public interface DataExchangeDao<T> {

    /**
     * @return the id of the created WORK entry, -1 when it could not be created.
     */
    int createDataExchange(@NotNull T dataExchange);

    /**
     * @return the status of the WORK entry, {@code null} when unknown.
     */
    DataExchangeStatus getDataExchangeStatusById(int id);

    /**
     * @param featureName name of a FEATURES row.
     * @return whether the feature is enabled.
     */
    boolean isFeatureEnabled(String featureName);

    List<CNSChannel> getCNSChannels();
}
