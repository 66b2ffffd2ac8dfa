/*
 * Empties the whole "alertDefinition" cache whenever an alert group change event arrives, so
 * cached alert definitions are rebuilt with current group assignments.
 */
package com.telletix.dpa.alert.definition;

import com.telletix.dpa.alert.groups.AlertGroupChangeEvent;
import com.telletix.dpa.core.messaging.EventListener;

import org.jetbrains.annotations.NotNull;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;

public class AlertDefinitionFactoryAlertGroupChangeListener implements EventListener<AlertGroupChangeEvent> {

    private final Cache alertDefinitionCache;

    public AlertDefinitionFactoryAlertGroupChangeListener(CacheManager cacheManager) {
        alertDefinitionCache = cacheManager.getCache("alertDefinition");
    }

    @Override
    public void onEvent(@NotNull AlertGroupChangeEvent event) {
        // Every entry is dropped, not only the affected alerts, because the event's contents are
        // not inspected.
        alertDefinitionCache.clear();
    }

}
