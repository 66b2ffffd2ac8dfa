package com.telletix.dpa.rules;

import com.telletix.dpa.rules.domain.Rule;
import com.telletix.dpa.rules.domain.RuleData;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * DAO facility to manage custom rules.
 */
public interface RuleManagementDao {

    /**
     * Gets the rule with specified identifier.
     *
     * @param ruleId Rule identifier
     * @return Rule or null when not found.
     */
    @Nullable
    Rule getRule(int ruleId);

    /**
     * Get list of all rules.
     *
     * @return List of {@link Rule}.
     */
    @NotNull
    List<Rule> getRules();

    /**
     * Inserts new rule.
     *
     * @param rule Contents of rule
     * @return New rule containing primary key
     */
    @NotNull
    Rule insertRule(@NotNull RuleData rule);

    /**
     * Updates an existing rule.
     *
     * @param ruleId     Rule identifier - primary key
     * @param updateRule Contents of rule
     * @return Number of updated rows.
     */
    int updateRule(int ruleId, @NotNull RuleData updateRule);

    /**
     * Checks if there can be entry with specified name.
     *
     * @param ruleName Name to be checked
     * @return True if there is no colliding name
     */
    boolean canRuleBeCreated(String ruleName);

    /**
     * Checks if specified rule has proper name
     *
     * @param ruleId   Identifier of entry to be updated
     * @param ruleName New name
     * @return True if there is no other entry with specified name
     */
    boolean canRuleBeUpdated(int ruleId, String ruleName);

    /**
     * Checks for rule identifier existence.
     * @param ruleId Rule identifier
     * @return True if rule exists, false if does not
     */
    boolean doesRuleExist(int ruleId);

    /**
     * Checks the rule name against existing rules.
     *
     * @param name Rule name
     * @return True if a rule with this name exists.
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

    /**
     * Deletes rule.
     *
     * @param ruleId Rule identifier
     * @return Number of deleted rows
     */
    int deleteRule(int ruleId);

    /**
     * Delete all rules.
     */
    @SuppressWarnings("UnusedReturnValue")
    void deleteRules();

    /**
     * Delete rules with provided identificators.
     *
     * @param ruleIds Rule identificators
     * @return Number of deleted rows
     */
    int deleteRules(@Nullable List<Integer> ruleIds);
}
