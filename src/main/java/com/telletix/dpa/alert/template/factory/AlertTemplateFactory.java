/*
 * Defines lookup of alert templates, either one by integer id or the full collection.
 */
package com.telletix.dpa.alert.template.factory;

import com.telletix.dpa.alert.template.domain.AlertTemplate;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AlertTemplateFactory {
    /**
     * The result may be null, so callers must check it before use.
     */
    @Nullable AlertTemplate getTemplate(final int templateId);

    @NotNull Collection<AlertTemplate> getAllTemplates();
}
