/*
 * Declares the storage operations for rule assignments. Each assignment links one rule to an
 * entity, identified by an id and a RuleAssignableEntityType, and records the assigning username.
 * Reads return per-entity, per-type or aggregated views.
 */
package com.telletix.dpa.rules.assignment;

import com.telletix.dpa.rules.domain.AggregatedRuleAssignments;
import com.telletix.dpa.rules.domain.RuleAssignableEntityType;
import com.telletix.dpa.rules.domain.RuleAssignments;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RuleAssignmentDao {

  /**
   * Null when the entity of that type has no assigned rule.
   */
  @Nullable
  Integer getRuleForEntity(int entityId, @NotNull RuleAssignableEntityType entityType);

  List<String> getAssignerUsernames(int ruleId);

  void createAssignment(int ruleId, int entityId, @NotNull RuleAssignableEntityType entityType,
      String assignedBy);

  void deleteAssignment(int entityId, @NotNull RuleAssignableEntityType entityType);

  void deleteAllAssignments();

  void deleteAssignmentsForRuleSubset(@NotNull List<Integer> ruleIds);

  RuleAssignments getAllAssignments();

  Map<Integer, Integer> getEntityTypeSpecificAssignments(@NotNull RuleAssignableEntityType entityType);

  AggregatedRuleAssignments getAggregatedAssignments(@NotNull List<Integer> ruleIds);
}
