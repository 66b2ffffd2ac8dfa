package com.telletix.dpa.rules;

import com.telletix.dpa.rules.domain.Rule;
import com.telletix.dpa.rules.domain.RuleData;
import com.telletix.dpa.rules.domain.RuleDefinitionValidationException;
import com.telletix.dpa.rules.domain.RuleValidationException;
import com.telletix.dpa.rules.requirements.Requirement;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * API for {@link Rule} CRUD operations.
 */
public interface RuleManagementService {

    /**
     * Gets rule.
     *
     * @param ruleId Rule identifier
     * @return Rule
     * @throws RuleDefinitionValidationException if rule is invalid
     */
    @Nullable
    Rule getRule(int ruleId) throws RuleDefinitionValidationException;

    /**
     * Get list of all rules.
     *
     * @return List of {@link Rule}.
     */
    @NotNull
    List<Rule> getRules();

    /**
     * Inserts new rule. New entry is checked for name uniqueness.
     *
     * @param rule                      Rule to insert
     * @param defaultDatabaseProperties Default database properties
     * @return New rule containing Id
     * @throws RuleValidationException when rule name collides
     */
    @NotNull
    Rule createRule(@NotNull RuleData rule,
                    @NotNull Set<String> defaultDatabaseProperties) throws RuleValidationException;


    /**
     * Updates an existing rule. Update is checked for name uniqueness.
     *
     * @param ruleId                    Rule identifier
     * @param rule                      Rule data
     * @param defaultDatabaseProperties Default database properties
     * @throws RuleValidationException            when name collides
     * @throws IllegalArgumentException when provided rule identifier is not valid
     */
    void updateRule(int ruleId, @NotNull RuleData rule,
                    @NotNull Set<String> defaultDatabaseProperties) throws RuleValidationException;

    /**
     * Deletes rule.
     *
     * @param ruleId Rule identifier
     * @throws IllegalArgumentException when there is no rule for specified identifier
     */
    void deleteRule(int ruleId) throws RuleDefinitionValidationException;

    /**
     * Deletes all rules.
     */
    void deleteRules();

    /**
     * Deletes all rules with provided identifiers.
     *
     * @param ruleIds Rule identifiers
     */
    void deleteRules(@Nullable List<Integer> ruleIds);

    /**
     * Get list of missing requirements.
     *
     * @param ruleData Data to be checked.
     * @return Collection of missing requirements.
     */
    List<Requirement> getMissingRequirements(RuleData ruleData);

    /**
     * Check if rule with specific name exists.
     *
     * @param name Rule name
     * @return True if rule exists.
     */
    boolean checkRuleExist(String name);

    /**
     * Gets rule identifier.
     *
     * @param name Rule name
     * @return Rule id
     * @throws EmptyResultDataAccessException if no rule exists for desired name.
     */
    int getRuleId(String name);
}
