/*
 * Builds an AlertDefinition for one alert id. It combines the stored alert row, its template, the
 * status-to-level map, the database assignments, the rule assignment and the per-database alert
 * groups, read from the repository and the other collaborators. Results are cached under
 * "alertDefinition", and the change listeners clear that cache wholesale. getExecutable derives
 * the return-value description from the template and resolves a user-parameter unit for this
 * alert.
 */
package com.telletix.dpa.alert.definition;

import com.telletix.dpa.alert.definition.domain.AlertDefinition;
import com.telletix.dpa.alert.definition.domain.AlertExecutable;
import com.telletix.dpa.alert.definition.domain.AlertReturnValue;
import com.telletix.dpa.alert.domain.AlertDatabaseInstance;
import com.telletix.dpa.alert.domain.AlertGroup;
import com.telletix.dpa.alert.domain.AlertLevel;
import com.telletix.dpa.alert.domain.AlertReturnCardinality;
import com.telletix.dpa.alert.domain.AlertStatus;
import com.telletix.dpa.alert.domain.UnitValueType;
import com.telletix.dpa.alert.repository.AlertRepository;
import com.telletix.dpa.alert.repository.domain.DatabaseAlert;
import com.telletix.dpa.alert.template.domain.AlertTemplate;
import com.telletix.dpa.alert.template.domain.AlertTemplateExecutableReturn;
import com.telletix.dpa.alert.template.factory.AlertTemplateFactory;
import com.telletix.dpa.rules.RuleAssignmentService;
import com.telletix.dpa.rules.domain.RuleAssignableEntityType;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.annotation.Cacheable;

public class AlertDefinitionFactoryImpl implements AlertDefinitionFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(AlertDefinitionFactoryImpl.class);

    private final AlertRepository alertRepository;

    private final AlertTemplateFactory alertTemplateFactory;
    private final RuleAssignmentService ruleAssignmentService;

    public AlertDefinitionFactoryImpl(AlertRepository alertRepository, AlertTemplateFactory alertTemplateFactory, RuleAssignmentService ruleAssignmentService) {
        this.alertRepository = alertRepository;
        this.alertTemplateFactory = alertTemplateFactory;
        this.ruleAssignmentService = ruleAssignmentService;
    }

    /**
     * Cached by alertId, but a null result or a rule-based definition is never stored, so those
     * are rebuilt on every call. Example: alert 7 with no rule assignment is read once and then
     * served from the cache until a listener clears it.
     */
    @Override
    @Cacheable(value = "alertDefinition", key = "#p0", unless = "#result == null || #result.ruleBased")
    public AlertDefinition getAlertDefinition(int alertId) {
        LOGGER.trace("getAlertDefinition(alertId = [{}])", alertId);
        DatabaseAlert databaseAlert = alertRepository.getDatabaseAlert(alertId);
        // Returns null rather than throwing when the alert row or its template is missing, and the
        // unless clause keeps that null out of the cache.
        if (databaseAlert == null) {
            return null;
        }
        AlertTemplate template = alertTemplateFactory.getTemplate(databaseAlert.getTemplateId());
        if (template == null) {
            return null;
        }
        Map<AlertStatus, AlertLevel> alertStatusContacts = alertRepository.getAlertStatusContacts(alertId);
        List<AlertDatabaseInstance> alertDatabaseInstances = alertRepository.getAlertDatabaseAssignment(alertId);
        // A definition counts as rule-based when any rule id is assigned to this alert, which also
        // keeps it out of the cache.
        boolean ruleBased = ruleAssignmentService.getRuleIdForEntity(alertId, RuleAssignableEntityType.ALERT) != null;
        Map<Integer, List<AlertGroup>> dbIdsWithAssignedAlertGroups = alertRepository.getAlertGroupsAssignedToDbByAlertId(alertId);

        // Attaches alert groups to each assigned database instance in place. An instance whose db
        // id has no entry in the map is left unchanged.
        alertDatabaseInstances.forEach(alertDatabaseInstance -> {
            List<AlertGroup> alertGroups = dbIdsWithAssignedAlertGroups.get(alertDatabaseInstance.getDbId());
            if (alertGroups != null) {
                alertDatabaseInstance.setAssignedAlertGroups(alertGroups);
            }
        });

        // Alert-specific fields come from the stored alert row, while type, category and
        // description come from the template.
        return AlertDefinition.builder()
                .withId(databaseAlert.getId())
                .withTemplateId(template.getId())
                .withName(databaseAlert.getAlertName())
                .withType(template.getName())
                .withCategory(template.getCategory())
                .withExecutable(getExecutable(template, alertId))
                .withEnabled(databaseAlert.isEnabled())
                .withComment(databaseAlert.getComment())
                .withDescription(template.getDescription())
                .withFrequency(databaseAlert.getFrequency())
                .withLevels(alertStatusContacts)
                .withNotificationPolicy(databaseAlert.getNotificationPolicy())
                .withEmailTemplateId(databaseAlert.getEmailTemplateId())
                .withDatabaseAssignments(alertDatabaseInstances)
                .withRuleBased(ruleBased)
                .build();
    }

    @NotNull
    private AlertExecutable getExecutable(@NotNull AlertTemplate template, int alertId) {
        // Describes the template's return value. The unit stays null when the template defines
        // none.
        final AlertTemplateExecutableReturn value = template.getExecutable().getReturnValue();
        String unit = null;
        if (value.getUnit() != null) {
            // A USER_PARAMETER unit holds a parameter reference, so the real unit is this alert's
            // value for that parameter. Any other unit value is used literally.
            unit = value.getUnit().getUnitValueType() == UnitValueType.USER_PARAMETER ?
                    alertRepository.getUserParameterValue(alertId, value.getUnit().getUnitValue()) : value.getUnit().getUnitValue();
        }
        // The multiple flag maps to MULTI cardinality, otherwise SINGLE.
        return new AlertExecutable(new AlertReturnValue(value.isMultiple() ? AlertReturnCardinality.MULTI : AlertReturnCardinality.SINGLE,
                unit, value.getCategoryLabel(), value.getReturnType()));
    }

}
