package com.telletix.dpa.rules;

import com.telletix.dpa.rules.domain.AggregatedRuleAssignments;
import com.telletix.dpa.rules.domain.RuleAssignableEntityType;
import com.telletix.dpa.rules.domain.RuleAssignments;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Each entity holds at most one rule: assigning overwrites the previous one, and a lookup by
 * entity returns a single rule id.
 */
@Service
public interface RuleAssignmentService {

    /**
     * Assigns rule with provided id to entity
     *
     * @param ruleId               id of the rule
     * @param assignedEntityId     id of the entity to which the rule should be assigned
     * @param ruleAssignableEntity entity type to which rule should be assigned
     * @return previous rule id of the assigned entity which has been overwritten, {@code null} if the entity was not previously assigned
     */
    Integer assignRule(int ruleId, int assignedEntityId, RuleAssignableEntityType ruleAssignableEntity);

    void unassignRule(int assignedEntityId, RuleAssignableEntityType ruleAssignableEntity);

    /**
     * Unlike assignRule, this returns a primitive int, so it cannot report a missing previous
     * assignment as null.
     */
    int reassignRule(int ruleId, int assignedEntityId, RuleAssignableEntityType ruleAssignableEntity);

    void unassignSubsetOfRules(List<Integer> ruleIds);

    void unassignAllRules();

    /**
     * @param assignedEntityId     id of the entity to which the rule should be fetched
     * @param ruleAssignableEntity entity type to which rule is assigned
     * @return rule id associated with given entity, {@code null} if the entity was not associated with any rules
     */
    Integer getRuleIdForEntity(int assignedEntityId, RuleAssignableEntityType ruleAssignableEntity);

    /**
     * @param ruleId of the rule to query assigned users
     * @return list of users that have assigned the rule
     */
    List<String> getAssignerUsernames(int ruleId);

    /**
     * The result is keyed by rule id, and each rule maps to its entity ids grouped by entity type.
     */
    RuleAssignments getAllAssignments();

    /**
     * Entity ids assigned to one rule, grouped by entity type.
     */
    AggregatedRuleAssignments getRuleAssignments(int ruleId);

    /**
     * Returns a map of alert ids with corresponding assigned rule ids
     *
     * @return map of alert ids with corresponding assigned rule ids
     */
    Map<Integer, Integer> getAlertAssignments();

}
