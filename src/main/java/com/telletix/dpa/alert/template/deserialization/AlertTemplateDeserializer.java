/*
 * Declares the one call that yields the whole AlertTemplates tree, annotated never to return null.
 */
package com.telletix.dpa.alert.template.deserialization;

import com.telletix.dpa.alert.template.domain.AlertTemplates;

import org.jetbrains.annotations.NotNull;

public interface AlertTemplateDeserializer {

  @NotNull
  AlertTemplates deserialize();
}
