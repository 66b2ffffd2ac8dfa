/*
 * Declares the operations on rule expressions: evaluating an expression over a list of database
 * ids through a context factory, listing the properties an expression references, building a
 * context factory from custom-property and monitored-database providers, and two validators that
 * report failure by throwing. The factory built by getRuleEvaluationContextFactory has the type
 * that eval takes, so the two can be chained. All methods but the last declare
 * RuleSyntaxValidationException. The last declares its parent RuleValidationException, so catching
 * that also catches syntax failures.
 */
package com.telletix.dpa.rules;

import com.telletix.dpa.custom.properties.AggregatedCustomPropertiesInfoProvider;
import com.telletix.dpa.database.serverinfo.MonitoredDatabaseProvider;
import com.telletix.dpa.rules.domain.EvaluationResult;
import com.telletix.dpa.rules.domain.RuleSyntaxValidationException;
import com.telletix.dpa.rules.domain.RuleValidationException;
import com.telletix.dpa.rules.domain.UsedProperties;

import java.util.List;
import java.util.Set;

public interface RuleEvaluationService {

    /**
     * Semantic validation exceptions are checked and not declared here, so semantic problems can
     * only come back inside the returned result, alongside the matching ids.
     */
    EvaluationResult eval(
            String ruleExpression,
            List<Integer> databaseIds,
            RuleEvaluationContextFactory ctxFactory
    ) throws RuleSyntaxValidationException;

    UsedProperties getUsedProperties(String ruleExpression) throws RuleSyntaxValidationException;

    /**
     * The result is meant for eval's ctxFactory argument for the same expression.
     */
    RuleEvaluationContextFactory getRuleEvaluationContextFactory(
            String ruleExpression,
            AggregatedCustomPropertiesInfoProvider aggregatedPropertiesProvider,
            MonitoredDatabaseProvider databaseServerInfoProvider
    ) throws RuleSyntaxValidationException;

    /**
     * @param expression rule expression
     * @throws RuleSyntaxValidationException if expression is syntactically invalid
     */
    void throwOnInvalidSyntax(String expression) throws RuleSyntaxValidationException;

    /**
     * @param expression                     expression
     * @param permissibleCustomPropertyNames available custom property names
     * @throws RuleValidationException if expression is syntactically or semantically invalid
     */
    void throwOnInvalidSyntaxOrSemantics(String expression, Set<String> permissibleCustomPropertyNames) throws RuleValidationException;
}
