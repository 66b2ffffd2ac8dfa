/*
 * Thin service over DataExchangeDao for notification data exchanges. Each method forwards to the
 * DAO, except hasPCOnboarded, which asks the onboarding service instead. That service arrives
 * through a setter rather than the constructor, so it must be set before hasPCOnboarded is called.
 */
package com.telletix.dpa.plugin.platformconnect.cns;

import com.telletix.dpa.plugin.platformconnect.DataExchangeService;
import com.telletix.dpa.plugin.platformconnect.PlatformConnectOnboardService;
import com.telletix.dpa.plugin.platformconnect.cns.domain.CNSDataExchange;
import com.telletix.dpa.plugin.platformconnect.dao.DataExchangeDao;
import com.telletix.dpa.plugin.platformconnect.domain.CNSChannel;
import com.telletix.dpa.plugin.platformconnect.domain.DataExchangeStatus;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.springframework.stereotype.Service;

@Service
public class CNSDataExchangeService implements DataExchangeService<CNSDataExchange> {

    @NotNull
    private final DataExchangeDao<CNSDataExchange> dataExchangeDao;
    /**
     * Set only through setPlatformConnectOnboardService; while it is null, hasPCOnboarded throws
     * NullPointerException.
     */
    private PlatformConnectOnboardService platformConnectOnboardService;

    public CNSDataExchangeService(@NotNull final DataExchangeDao<CNSDataExchange> dataExchangeDao) {
        this.dataExchangeDao = dataExchangeDao;
    }

    public void setPlatformConnectOnboardService(final PlatformConnectOnboardService platformConnectOnboardService) {
        this.platformConnectOnboardService = platformConnectOnboardService;
    }


    @Override
    public int createDataExchange(@NotNull final CNSDataExchange dataExchange) {
        // Returns the DAO's int result unchanged; the @NotNull argument is passed straight
        // through.
        return dataExchangeDao.createDataExchange(dataExchange);
    }

    public DataExchangeStatus getDataExchangeStatusById(final int id) {
        return dataExchangeDao.getDataExchangeStatusById(id);
    }

    public List<CNSChannel> getCNSChannels() {
        return dataExchangeDao.getCNSChannels();
    }

    public boolean isCNSEnabled() {
        // Checks the flag stored under this name, so the string must match the stored feature
        // name.
        return dataExchangeDao.isFeatureEnabled("TelleTix Notification Services");
    }

    public boolean hasPCOnboarded() {
        return this.platformConnectOnboardService.isPCOnboard();
    }

}
