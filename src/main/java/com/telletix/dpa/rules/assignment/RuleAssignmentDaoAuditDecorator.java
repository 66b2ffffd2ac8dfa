/*
 * Wraps another RuleAssignmentDao, recording audit events for writes and passing reads straight
 * through. Both collaborators are set through setters after the no-argument constructor. The
 * delegate is used by every method and the audit service by every write, so both must be set
 * before any call. Single creates, single deletes and the delete-all write first and audit
 * afterwards, so a failing write produces no event. The rule-subset delete instead audits one
 * event per rule id before delegating.
 */
package com.telletix.dpa.rules.assignment;

import com.telletix.dpa.auditing.domain.AuditActivityType;
import com.telletix.dpa.auditing.domain.AuditEvent;
import com.telletix.dpa.auditing.service.AuditService;
import com.telletix.dpa.rules.domain.AggregatedRuleAssignments;
import com.telletix.dpa.rules.domain.RuleAssignableEntityType;
import com.telletix.dpa.rules.domain.RuleAssignments;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decorator using Decorator pattern in order to audit additional information about rule assignments.
 * The decorator is intended to add auditing of rule assignments to
 * {@link com.telletix.dpa.rules.assignment.RuleAssignmentDao}.
 */
public class RuleAssignmentDaoAuditDecorator implements RuleAssignmentDao {

  private RuleAssignmentDao ruleAssignmentDao;
  private AuditService auditService;

  public RuleAssignmentDaoAuditDecorator() {
  }

  public void setRuleAssignmentDao(RuleAssignmentDao ruleAssignmentDao) {
    this.ruleAssignmentDao = ruleAssignmentDao;
  }

  public void setAuditService(AuditService auditService) {
    this.auditService = auditService;
  }

  @Nullable
  @Override
  public Integer getRuleForEntity(int entityId, @NotNull RuleAssignableEntityType entityType) {
    return this.ruleAssignmentDao.getRuleForEntity(entityId, entityType);
  }

  @Override
  public List<String> getAssignerUsernames(int ruleId) {
    return this.ruleAssignmentDao.getAssignerUsernames(ruleId);
  }

  /**
   * The event's description is the entity type's enum name and its new value is the rule id as
   * text. For example, rule 7 assigned to alert 12 gives entity id 12, description ALERT and new
   * value "7".
   */
  @Override
  public void createAssignment(int ruleId, int entityId, @NotNull RuleAssignableEntityType entityType, String assignedBy) {
    this.ruleAssignmentDao.createAssignment(ruleId, entityId, entityType, assignedBy);
    this.auditChange(AuditActivityType.RULE_ASSIGNMENT_CREATED, entityId, entityType.name(), String.valueOf(ruleId));
  }

  /**
   * Audited with a null new value, keyed by the entity id and type name like creation.
   */
  @Override
  public void deleteAssignment(int entityId, @NotNull RuleAssignableEntityType entityType) {
    this.ruleAssignmentDao.deleteAssignment(entityId, entityType);
    this.auditChange(AuditActivityType.RULE_ASSIGNMENT_DELETED, entityId, entityType.name(), null);
  }

  /**
   * Records a single event with no entity id for the whole deletion, not one per assignment.
   */
  @Override
  public void deleteAllAssignments() {
    ruleAssignmentDao.deleteAllAssignments();

    auditService.auditEvent(
      AuditEvent
        .userEventBuilder(AuditActivityType.RULE_ASSIGNMENT_DELETED)
        .setPreviousValue(null)
        .setNewValue(null)
        .setDescription(
          "All rule assignments have been deleted."
        ).build()
    );
  }

  /**
   * Each event carries the rule id as its entity id, unlike the single-assignment events, which
   * carry the entity id. An empty list still sends an empty event list to the audit service before
   * the delegate is called.
   */
  @Override
  public void deleteAssignmentsForRuleSubset(@NotNull List<Integer> ruleIds) {
    List<AuditEvent> auditEventsList = new ArrayList<>();
    ruleIds.forEach(ruleId -> {
      auditEventsList.add(
        AuditEvent
          .userEventBuilder(AuditActivityType.RULE_ASSIGNMENT_DELETED)
          .setEntityId(ruleId)
          .setDescription(
            "All assignments for ruleId = " + ruleId + " have been deleted."
          )
          .setPreviousValue(null)
          .build()
      );
    });

    auditService.auditEvents(auditEventsList);
    ruleAssignmentDao.deleteAssignmentsForRuleSubset(ruleIds);
  }

  @Override
  public RuleAssignments getAllAssignments() {
    return this.ruleAssignmentDao.getAllAssignments();
  }

  @Override
  public Map<Integer, Integer> getEntityTypeSpecificAssignments(@NotNull RuleAssignableEntityType entityType) {
    return this.ruleAssignmentDao.getEntityTypeSpecificAssignments(entityType);
  }

  @Override
  public AggregatedRuleAssignments getAggregatedAssignments(@NotNull List<Integer> ruleIds) {
    return this.ruleAssignmentDao.getAggregatedAssignments(ruleIds);
  }

  /**
   * Creates new audit event and adds it into audit events table within database.
   *
   * @param auditActivityType audit activity type
   * @param entityId          entity ID
   * @param description       description
   * @param newValue          new value of entity
   */
  private void auditChange(AuditActivityType auditActivityType, long entityId, String description, String newValue) {
    // Callers' int entity ids widen to long here. No previous value is set on these events.
    this.auditService.auditEvent(
      AuditEvent.userEventBuilder(auditActivityType)
        .setDescription(description)
        .setNewValue(newValue)
        .setEntityId(entityId)
        .build()
    );
  }
}
