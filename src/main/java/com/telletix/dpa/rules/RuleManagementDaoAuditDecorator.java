/*
 * Wraps another RuleManagementDao and adds audit events around the calls that change rules, while
 * read and name-check calls are passed straight through. Both collaborators are injected by
 * setters, so the wrapped DAO and the audit service must be set before any method is called. Each
 * change is first run on the wrapped DAO and then recorded through AuditService; updates and bulk
 * deletes read the current rules beforehand so that the old values can be recorded.
 */
package com.telletix.dpa.rules;

import com.telletix.dpa.auditing.domain.AuditActivityType;
import com.telletix.dpa.auditing.domain.AuditEvent;
import com.telletix.dpa.auditing.service.AuditService;
import com.telletix.dpa.rules.domain.Rule;
import com.telletix.dpa.rules.domain.RuleData;

import java.util.ArrayList;
import java.util.List;

/**
 * Decorator class for DAO which provides auditing functionality.
 */
public class RuleManagementDaoAuditDecorator implements RuleManagementDao {

    /**
     * Receives every call; set through setRuleManagementDaoImpl.
     */
    private RuleManagementDao ruleManagementDaoImpl;
    private AuditService auditService;

    public void setRuleManagementDaoImpl(RuleManagementDao ruleManagementDaoImpl) {
        this.ruleManagementDaoImpl = ruleManagementDaoImpl;
    }

    public void setAuditService(AuditService auditService) {
        this.auditService = auditService;
    }

    @Override
    public Rule getRule(int ruleId) {
        return ruleManagementDaoImpl.getRule(ruleId);
    }

    @Override
    public List<Rule> getRules() {
        return ruleManagementDaoImpl.getRules();
    }

    @Override
    public Rule insertRule(RuleData rule) {
        // The insert runs first so that the generated id can be recorded as the audit entity id;
        // the name goes in as the new value.
        Rule insertedRule = ruleManagementDaoImpl.insertRule(rule);
        auditChange(AuditActivityType.RULE_INSERTED, insertedRule.getId(), insertedRule.getDescription(), insertedRule.getName());
        return insertedRule;
    }

    @Override
    public int updateRule(int ruleId, RuleData ruleData) {
        // Read before the update, because once the update has run only the new data is available
        // for the old/new comparison.
        Rule ruleBeforeUpdate = getRule(ruleId);
        int updatedRows = ruleManagementDaoImpl.updateRule(ruleId, ruleData);
        // Zero updated rows means nothing changed, so no field-change events are written.
        if (updatedRows > 0) {
            auditUpdate(AuditActivityType.RULE_UPDATED, ruleId, ruleBeforeUpdate, new Rule(ruleId, ruleData));
        }
        return updatedRows;
    }

    @Override
    public int deleteRule(int ruleId) {
        int numberOfRowsAffected = ruleManagementDaoImpl.deleteRule(ruleId);
        // Audited even when numberOfRowsAffected is 0, with no description or new value.
        auditChange(AuditActivityType.RULE_DELETED, ruleId, null, null);
        return numberOfRowsAffected;
    }

    @Override
    public void deleteRules() {
        ruleManagementDaoImpl.deleteRules();
        // Entity id 0 is used because this event covers all rules rather than one.
        auditChange(AuditActivityType.RULE_DELETED, 0L, "All rules have been deleted.", null);
    }

    @Override
    public int deleteRules(List<Integer> ruleIds) {
        // All rules are loaded before deleting so that each deleted rule's name can be kept as the
        // previous value.
        List<Rule> allRules = getRules();
        int numberOfRowsAffected = ruleManagementDaoImpl.deleteRules(ruleIds);
        List<AuditEvent> auditEventsList = new ArrayList<>();
        // Only rules whose ids are in ruleIds produce events; ids with no matching rule, or a null
        // list, add none, yet auditEvents is still called with the list, which may be empty.
        allRules.stream().filter(rule -> ruleIds != null && ruleIds.contains(rule.getId())).forEach(rule ->
            auditEventsList.add(AuditEvent.userEventBuilder(AuditActivityType.RULE_DELETED)
                    .setPreviousValue(rule.getName())
                    .setEntityId(rule.getId()).build()));
        auditService.auditEvents(auditEventsList);
        return numberOfRowsAffected;
    }

    @Override
    public boolean canRuleBeCreated(String ruleName) {
        return ruleManagementDaoImpl.canRuleBeCreated(ruleName);
    }

    @Override
    public boolean canRuleBeUpdated(int ruleId, String ruleName) {
        return ruleManagementDaoImpl.canRuleBeUpdated(ruleId, ruleName);
    }

    @Override
    public boolean doesRuleExist(int ruleId) {
        return ruleManagementDaoImpl.doesRuleExist(ruleId);
    }

    @Override
    public boolean checkRuleExist(String name) {
        return ruleManagementDaoImpl.checkRuleExist(name);
    }

    @Override
    public int getRuleId(String name) {
        return ruleManagementDaoImpl.getRuleId(name);
    }

    private void auditChange(AuditActivityType auditActivityType, long entityId, String description, String newValue) {
        auditService.auditEvent(AuditEvent.userEventBuilder(auditActivityType)
                .setDescription(description)
                .setNewValue(newValue)
                .setEntityId(entityId).build());

    }

    private void auditUpdate(AuditActivityType auditActivityType, long entityId, Rule oldRule, Rule newRule) {
        // Passes Name, Description and Rule Expression as getter references on the old and new
        // rules, one field per call.
        auditService.auditFieldChange(
                auditActivityType, entityId, "Name", oldRule::getName, newRule::getName);
        auditService.auditFieldChange(
                auditActivityType, entityId, "Description", oldRule::getDescription, newRule::getDescription);
        auditService.auditFieldChange(
                auditActivityType, entityId, "Rule Expression", oldRule::getRuleExpression, newRule::getRuleExpression);
    }
}
