/*
 * Groups alert ids by AlertStatus so callers can ask for the highest status present or for the ids
 * under chosen statuses; every method reads or fills the one shared EnumMap.
 */
package com.telletix.dpa.alert.status.domain;

import com.telletix.dpa.alert.domain.AlertStatus;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("ClassCanBeRecord")
public class AlertStatusCounts implements Serializable {
    private static final long serialVersionUID = -1784284705837554225L;
    /**
     * A HashSet per status drops a repeated id within that status, but an id added under two
     * different statuses stays in both.
     */
    @NotNull
    private final Map<AlertStatus, Set<Integer>> statusSetMap = new EnumMap<>(AlertStatus.class);

    @SuppressWarnings("PMD.LawOfDemeter")
    public void addAlertStatus(@Nullable AlertStatus status, int alertId) {
        // A null status is filed under UNKNOWN; a status's set is created on its first id.
        statusSetMap.computeIfAbsent(status == null ? AlertStatus.UNKNOWN : status, key -> new HashSet<>()).add(alertId);
    }

    public AlertStatus getHighestStatus() {
        // Enum keys compare by declaration order, so this is the present status declared last; an
        // empty map gives UNKNOWN.
        return statusSetMap.isEmpty() ? AlertStatus.UNKNOWN : Collections.max(statusSetMap.keySet());
    }

    public List<Integer> getActiveAlertIds() {
        // UNKNOWN and any status not listed here are left out.
        return getAlertIds(AlertStatus.HIGH, AlertStatus.MEDIUM, AlertStatus.LOW, AlertStatus.INFO,
            AlertStatus.NORMAL, AlertStatus.BROKEN);
    }

    public List<Integer> getAlertIds(@Nullable AlertStatus... alertStatuses) {
        if (alertStatuses == null || alertStatuses.length == 0) {
            return List.of();
        }

        // There is possibility for some status not present in map.
        return Stream.of(alertStatuses)
            .map(statusSetMap::get)
            .filter(Objects::nonNull)
            .flatMap(Collection::stream)
            .collect(Collectors.toUnmodifiableList());
    }

    @NotNull
    public Map<AlertStatus, Set<Integer>> getStatuses() {
        // Returns the live map, not a copy.
        return statusSetMap;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AlertStatusCounts)) {
            return false;
        }
        AlertStatusCounts that = (AlertStatusCounts) o;
        return statusSetMap.equals(that.statusSetMap);
    }

    @Override
    public int hashCode() {
        return Objects.hash(statusSetMap);
    }

    @Override
    public String toString() {
        return "AlertStatusCounts{" +
            "statuses=" + statusSetMap +
            '}';
    }
}
