/*
 * Empties the whole "alertDefinition" cache when a database unregistered event arrives, so
 * definitions no longer hold stale database assignments for the removed database.
 */
package com.telletix.dpa.alert.definition;

import com.telletix.dpa.core.messaging.EventListener;
import com.telletix.dpa.database.unregistration.event.DatabaseUnregisteredEvent;

import org.jetbrains.annotations.NotNull;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;

public class MonitoredDatabaseUnregisteredChangeListener implements EventListener<DatabaseUnregisteredEvent> {

    private final Cache alertDefinitionCache;

    public MonitoredDatabaseUnregisteredChangeListener(CacheManager cacheManager) {
        alertDefinitionCache = cacheManager.getCache("alertDefinition");
    }

    @Override
    public void onEvent(@NotNull DatabaseUnregisteredEvent event) {
        // The event is not inspected, so every cached definition is dropped, not only those
        // assigned to the unregistered database.
        alertDefinitionCache.clear();
    }
}
