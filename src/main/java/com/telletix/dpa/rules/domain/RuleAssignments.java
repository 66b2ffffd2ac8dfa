/*
 * Collects rule assignments keyed by rule id, then by entity type, then as a set of entity ids.
 * The inner map and set are created on first use.
 */
package com.telletix.dpa.rules.domain;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;

public class RuleAssignments {

    private final Map<Integer, AggregatedRuleAssignments> assignments = new HashMap<>();

    public void addRecord(int ruleId, RuleAssignableEntityType entityType, int entityId) {
        // Adding the same record twice changes nothing, because ids are kept in a set: calling
        // addRecord(5, ALERT, 9) twice leaves {5={ALERT=[9]}}.
        assignments.computeIfAbsent(ruleId, __ -> new AggregatedRuleAssignments())
                .computeIfAbsent(entityType, __ -> new HashSet<>())
                .add(entityId);
    }

    public void clear() {
        assignments.clear();
    }

    public AggregatedRuleAssignments getRuleAssignments(int ruleId) {
        // Returns null for a rule with no records.
        return assignments.get(ruleId);
    }

    public int getNumberOfAssignedRules() {
        // Counts rule ids that have at least one record, not entities.
        return assignments.values().size();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RuleAssignments that = (RuleAssignments) o;
        return Objects.equals(assignments, that.assignments);
    }

    @Override
    public int hashCode() {
        return Objects.hash(assignments);
    }
}
