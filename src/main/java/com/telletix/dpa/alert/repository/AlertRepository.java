/*
 * Declares the lookups for alert configuration, each keyed by an integer id: the alert record, its
 * status-to-level contacts, its database assignments, per-key user parameter values and alert
 * groups grouped under integer keys.
 */
package com.telletix.dpa.alert.repository;

import com.telletix.dpa.alert.domain.AlertDatabaseInstance;
import com.telletix.dpa.alert.domain.AlertGroup;
import com.telletix.dpa.alert.domain.AlertLevel;
import com.telletix.dpa.alert.domain.AlertStatus;
import com.telletix.dpa.alert.repository.domain.DatabaseAlert;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AlertRepository {

    @Nullable
    DatabaseAlert getDatabaseAlert(int id);

    @NotNull
    Map<AlertStatus, AlertLevel> getAlertStatusContacts(int id);

    @NotNull
    List<AlertDatabaseInstance> getAlertDatabaseAssignment(int id);

    /**
     * Unlike the other lookups, this one carries no nullness annotation, so callers cannot count
     * on a non-null value.
     */
    String getUserParameterValue(int id, String key);

    @NotNull Map<Integer, List<AlertGroup>> getAlertGroupsAssignedToDbByAlertId(int alertId);

}
