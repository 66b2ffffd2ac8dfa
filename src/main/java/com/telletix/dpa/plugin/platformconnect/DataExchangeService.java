package com.telletix.dpa.plugin.platformconnect;

import com.telletix.dpa.plugin.platformconnect.domain.CNSChannel;
import com.telletix.dpa.plugin.platformconnect.domain.DataExchange;
import com.telletix.dpa.plugin.platformconnect.domain.DataExchangeStatus;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Exchanges data with the Platform Connect plugin through WORK entries.
 *
 * @param <T> type of the exchanged data.
 */
public interface DataExchangeService<T extends DataExchange> {

    /**
     * Creates a WORK entry for the given data.
     *
     * @param dataExchange the data to hand to the plugin.
     * @return the id of the created WORK entry, -1 when it could not be created.
     */
    int createDataExchange(@NotNull T dataExchange);

    /**
     * @param id id of a WORK entry.
     * @return the status of the WORK entry, {@code null} when unknown.
     */
    DataExchangeStatus getDataExchangeStatusById(int id);

    /**
     * @return the CNS channels configured on the platform.
     */
    List<CNSChannel> getCNSChannels();
}
