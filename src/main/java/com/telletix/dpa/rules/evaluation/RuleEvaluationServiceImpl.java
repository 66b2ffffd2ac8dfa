/*
 * Parses rule expressions with the RuleGrammar lexer and parser and runs visitors over the tree to
 * check syntax, check semantics, collect the properties used and evaluate the rule per database.
 * Each public method first runs throwOnInvalidSyntax, which parses with an error-collecting
 * listener, and later steps parse the expression again without a listener.
 * getRuleEvaluationContextFactory turns the used properties into a context factory whose
 * per-database contexts eval passes to EvaluationVisitor.
 */
package com.telletix.dpa.rules.evaluation;

import com.telletix.dpa.custom.properties.AggregatedCustomPropertiesInfoProvider;
import com.telletix.dpa.custom.properties.domain.AggregatedCustomProperties;
import com.telletix.dpa.database.serverinfo.MonitoredDatabaseProvider;
import com.telletix.dpa.rules.RuleEvaluationContextFactory;
import com.telletix.dpa.rules.RuleEvaluationContextFactoryImpl;
import com.telletix.dpa.rules.RuleEvaluationService;
import com.telletix.dpa.rules.domain.DatabaseContext;
import com.telletix.dpa.rules.domain.EvaluationResult;
import com.telletix.dpa.rules.domain.PropertyInfo;
import com.telletix.dpa.rules.domain.PropertyType;
import com.telletix.dpa.rules.domain.RuleSemanticsValidationException;
import com.telletix.dpa.rules.domain.RuleSyntaxValidationException;
import com.telletix.dpa.rules.domain.RuleValidationException;
import com.telletix.dpa.rules.domain.SemanticError;
import com.telletix.dpa.rules.domain.UsedProperties;
import com.telletix.dpa.rules.evaluation.antlr.RuleGrammarBaseVisitor;
import com.telletix.dpa.rules.evaluation.antlr.RuleGrammarLexer;
import com.telletix.dpa.rules.evaluation.antlr.RuleGrammarParser;
import com.telletix.dpa.rules.evaluation.antlr.RuleGrammarVisitor;
import com.telletix.dpa.rules.evaluation.visitors.EvaluationVisitor;
import com.telletix.dpa.rules.evaluation.visitors.UsedPropertiesVisitor;
import com.telletix.dpa.rules.evaluation.visitors.ValidatingVisitor;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;

public class RuleEvaluationServiceImpl implements RuleEvaluationService {

    /**
     * A factory from getRuleEvaluationContextFactory for the same expression fits here, since it
     * is built from the properties that expression uses.
     */
    public EvaluationResult eval(String expression, List<Integer> dbIdsToCheck,
                                 RuleEvaluationContextFactory ruleEvaluationContextFactory) throws RuleSyntaxValidationException {
        // Invalid syntax throws before any context is fetched; an empty id list then gives an
        // empty matching set.
        throwOnInvalidSyntax(expression);
        EvaluationResult evaluationResult = new EvaluationResult();
        // Each database id gets its own context, visitor and freshly parsed tree; missing
        // properties, type mismatches and invalid values are gathered from every database,
        // matching or not, while only ids whose visit returns true enter the set, duplicates
        // collapsed.
        Set<Integer> matchingDbs = dbIdsToCheck.stream().filter(dbId -> {
            DatabaseContext databaseContext = ruleEvaluationContextFactory.getDbSpecificContext(dbId);
            EvaluationVisitor evaluationVisitor = new EvaluationVisitor(databaseContext);
            boolean databaseEvaluationResult = evaluationVisitor.visit(getParser(expression).file_());
            evaluationResult.addMissingProperties(evaluationVisitor.getMissingProperties());
            evaluationResult.addTypeMismatches(evaluationVisitor.getTypeMismatches());
            evaluationResult.addInvalidValues(evaluationVisitor.getInvalidValues());
            return databaseEvaluationResult;
        }).collect(Collectors.toSet());

        evaluationResult.addMatchingDbs(matchingDbs);
        return evaluationResult;
    }

    /**
     * Parsing file_ is what makes lexer and parser report problems to the listener; the base
     * visitor only walks the finished tree and its result is ignored.
     */
    public void throwOnInvalidSyntax(String expression) throws RuleSyntaxValidationException {
        ListCollectingErrorListener errorListener = new ListCollectingErrorListener();
        RuleGrammarParser parser = getParser(expression, errorListener);
        RuleGrammarVisitor<Boolean> baseVisitor = new RuleGrammarBaseVisitor<>();
        baseVisitor.visit(parser.file_());
        if(!errorListener.getErrors().isEmpty()) {
            throw new RuleSyntaxValidationException(errorListener.getErrors());
        }
    }

    @Override
    public void throwOnInvalidSyntaxOrSemantics(String expression, Set<String> permissibleCustomPropertyNames)
            throws RuleValidationException {

        // Semantic checks run only on expressions that parsed cleanly, so ValidatingVisitor never
        // sees a tree built by error recovery.
        throwOnInvalidSyntax(expression);

        // All semantic errors are collected first, so one exception reports every problem.
        List<SemanticError> semanticErrors = new ValidatingVisitor(permissibleCustomPropertyNames)
                .visit(getParser(expression).file_())
                .collect(Collectors.toList());

        if (!semanticErrors.isEmpty()) {
            throw new RuleSemanticsValidationException(semanticErrors);
        }
    }

    public UsedProperties getUsedProperties(String expression) throws RuleSyntaxValidationException {
        throwOnInvalidSyntax(expression);
        RuleGrammarParser ruleGrammarParser = getParser(expression);
        Stream<PropertyInfo> result = new UsedPropertiesVisitor().visit(ruleGrammarParser.file_());
        // Names are grouped per property type into sets, so a property used twice is listed once.
        Map<PropertyType, Set<String>> propertiesByType = result.collect(
                Collectors.groupingBy(PropertyInfo::getPropertyType,
                        Collectors.mapping(PropertyInfo::getPropertyName, Collectors.toSet())));

        // computeIfAbsent gives an empty set for a type the expression never uses, so
        // UsedProperties never receives null; groups of any other type are not passed on.
        return new UsedProperties(
                propertiesByType.computeIfAbsent(PropertyType.CUSTOM, __ -> new HashSet<>()),
                propertiesByType.computeIfAbsent(PropertyType.DATABASE, __ -> new HashSet<>()));
    }

    public RuleEvaluationContextFactory getRuleEvaluationContextFactory(String expression,
                                                                     AggregatedCustomPropertiesInfoProvider customPropertiesInfoProvider,
                                                                     MonitoredDatabaseProvider monitoredDatabaseProvider)
            throws RuleSyntaxValidationException {
        // Only the custom properties the expression names are fetched, and the database property
        // names are handed on for the per-database contexts.
        UsedProperties usedProperties = getUsedProperties(expression);
        AggregatedCustomProperties aggregatedCustomProperties = customPropertiesInfoProvider
                    .getAggregatedProperties(usedProperties.getCustomProps(), monitoredDatabaseProvider);

        return new RuleEvaluationContextFactoryImpl(monitoredDatabaseProvider, aggregatedCustomProperties,
                usedProperties.getDbProps());
    }

    private RuleGrammarParser getParser(String expression) {
        CharStream in = CharStreams.fromString(expression);
        RuleGrammarLexer ruleGrammarLexer = new RuleGrammarLexer(in);
        return new RuleGrammarParser(new CommonTokenStream(ruleGrammarLexer));
    }

    private RuleGrammarParser getParser(String expression, ListCollectingErrorListener errorListener) {
        CharStream in = CharStreams.fromString(expression);
        RuleGrammarLexer ruleGrammarLexer = new RuleGrammarLexer(in);
        // Attached to both lexer and parser so token errors and grammar errors land in one list.
        ruleGrammarLexer.addErrorListener(errorListener);

        RuleGrammarParser ruleGrammarParser = new RuleGrammarParser(new CommonTokenStream(ruleGrammarLexer));
        ruleGrammarParser.addErrorListener(errorListener);
        return ruleGrammarParser;
    }
}
