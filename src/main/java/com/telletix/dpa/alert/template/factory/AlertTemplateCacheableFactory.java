/*
 * Serves alert templates by numeric id from a map built lazily from the deserializer's output.
 * Both public lookups first call initializeTemplates, which deserializes once on first use and
 * indexes the templates by id. Later calls reuse that map.
 */
package com.telletix.dpa.alert.template.factory;

import com.telletix.dpa.alert.template.deserialization.AlertTemplateDeserializer;
import com.telletix.dpa.alert.template.domain.AlertTemplate;
import com.telletix.dpa.alert.template.domain.AlertTemplates;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Alert template factory provides an alert template based on Id.
 */
public class AlertTemplateCacheableFactory implements AlertTemplateFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(AlertTemplateCacheableFactory.class);

    /**
     * This stays null until the first lookup and is never rebuilt afterwards, so later changes to
     * the source are not picked up.
     */
    private Map<Integer, AlertTemplate> templates;

    private final AlertTemplateDeserializer deserializer;

    public AlertTemplateCacheableFactory(AlertTemplateDeserializer deserializer) {
        this.deserializer = deserializer;
    }

    @Nullable
    public AlertTemplate getTemplate(int templateId) {
        LOGGER.trace("getTemplate(id = [{}])", templateId);
        initializeTemplates();
        // An unknown id gives null.
        return templates.get(templateId);
    }

    @NotNull
    public Collection<AlertTemplate> getAllTemplates() {
        LOGGER.trace("getAllTemplates()");
        initializeTemplates();
        // This is the map's live values view, not a copy.
        return templates.values();
    }

    private void initializeTemplates() {
        if (templates == null) {
            AlertTemplates alertTemplates = deserializer.deserialize();
            templates = new HashMap<>();
            alertTemplates.getAlertTemplates().forEach(template -> {
                // With duplicate ids, the template read last wins, since put overwrites the
                // earlier entry.
                templates.put(template.getId(), template);
            });
        }
    }

}
