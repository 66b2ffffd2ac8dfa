/*
 * Empties the whole "alertDefinition" cache on each contact change event, so the next
 * getAlertDefinition call rebuilds definitions from the repository.
 */
package com.telletix.dpa.alert.definition;

import com.telletix.dpa.contacts.event.ContactChangeEvent;
import com.telletix.dpa.core.messaging.EventListener;

import org.jetbrains.annotations.NotNull;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;

public class AlertDefinitionFactoryContactChangeListener implements EventListener<ContactChangeEvent> {

    private final Cache alertDefinitionCache;

    public AlertDefinitionFactoryContactChangeListener(CacheManager cacheManager) {
        alertDefinitionCache = cacheManager.getCache("alertDefinition");
    }

    @Override
    public void onEvent(@NotNull ContactChangeEvent event) {
        // The event is not inspected, so every cached definition is dropped, not only those that
        // involve the changed contact.
        alertDefinitionCache.clear();
    }
}
