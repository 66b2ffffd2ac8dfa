/*
 * Declares a lookup of an alert definition by integer id, whose result may be null.
 */
package com.telletix.dpa.alert.definition;

import com.telletix.dpa.alert.definition.domain.AlertDefinition;

import org.jetbrains.annotations.Nullable;

public interface AlertDefinitionFactory {

  @Nullable
  AlertDefinition getAlertDefinition(int alertDefinitionId);
}
