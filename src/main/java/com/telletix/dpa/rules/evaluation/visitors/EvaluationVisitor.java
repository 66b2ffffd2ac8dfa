/*
 * Evaluates a parsed rule to true or false against a DatabaseContext, combining leaf results
 * through and/or nodes. Each leaf resolves its property and operator, finds a single matching
 * predicate, looks up the left values in the context and strips the right literal, then applies
 * the predicate; any failed step makes that leaf false. Problems found on the way are gathered in
 * three sets that callers read through the getters after visiting. The sets are never cleared, so
 * one instance accumulates results across every visit.
 */
package com.telletix.dpa.rules.evaluation.visitors;

import com.telletix.dpa.rules.domain.DatabaseContext;
import com.telletix.dpa.rules.domain.InvalidValue;
import com.telletix.dpa.rules.domain.MissingProperty;
import com.telletix.dpa.rules.domain.PropertyInfo;
import com.telletix.dpa.rules.domain.TypeMismatch;
import com.telletix.dpa.rules.evaluation.EvaluationType;
import com.telletix.dpa.rules.evaluation.antlr.RuleGrammarParser;
import com.telletix.dpa.rules.evaluation.predicates.RulePredicate;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EvaluationVisitor extends AbstractRuleVisitor<Boolean> {

    private static final Logger LOGGER = LoggerFactory.getLogger(EvaluationVisitor.class);
    /**
     * Supplies the left-hand values for both DATABASE and CUSTOM properties.
     */
    private final DatabaseContext context;

    /**
     * These sets are returned as they are by the getters, so callers see and can change the live
     * collections.
     */
    private final Set<MissingProperty> missingProperties = new HashSet<>();
    private final Set<TypeMismatch> typeMismatches = new HashSet<>();
    private final Set<InvalidValue> invalidValues = new HashSet<>();

    public EvaluationVisitor(DatabaseContext context) {
        this.context = context;
    }

    /**
     * Used when children are folded by the default visit: a null child result keeps the previous
     * aggregate, otherwise the latest child wins, e.g. children giving true then null yield true.
     */
    @Override
    protected Boolean aggregateResult(Boolean aggregate, Boolean nextResult) {
        return nextResult == null ? aggregate : nextResult;
    }

    @Override
    public Boolean visitLeaf_expr(RuleGrammarParser.Leaf_exprContext ctx) {
        Optional<PropertyInfo> optionalPropertyInfo = resolvePropertyInfo(ctx);
        Optional<String> optionalOperatorName = resolveOperator(ctx.op);
        // An unresolvable property or operator is only logged by the helpers; no semantic error is
        // recorded for it.
        if (optionalOperatorName.isEmpty() || optionalPropertyInfo.isEmpty()) {
            return false;
        }
        Optional<RulePredicate> optionalPredicate = resolvePredicate(ctx, optionalPropertyInfo.get(),
                optionalOperatorName.get());
        // Returning here means resolveLeft never runs, so a property with no usable predicate is
        // never also recorded as missing.
        if (optionalPredicate.isEmpty()) {
            return false;
        }
        Optional<List<String>> optionalLeft = optionalPropertyInfo.flatMap(propInfo -> resolveLeft(ctx, propInfo));
        Optional<String> optionalRight = resolveRight(ctx.value);
        if (optionalLeft.isEmpty() || optionalRight.isEmpty()) {
            return false;
        }
        // Assess operands' valid values
        if (!optionalPredicate.get().isFirstOperandValid(optionalLeft.get())) {
            invalidValues.add(new InvalidValue(
                    ctx.start.getCharPositionInLine(),
                    ctx.getText(),
                    optionalPropertyInfo.get().getPropertyName(),
                    optionalPropertyInfo.get().getPropertyType(),
                    optionalLeft.get()
            ));
        }
        if (!optionalPredicate.get().isSecondOperandValid(Collections.singletonList(optionalRight.get()))) {
            invalidValues.add(new InvalidValue(
                    ctx.start.getCharPositionInLine(),
                    ctx.getText(),
                    optionalPropertyInfo.get().getPropertyName(),
                    optionalPropertyInfo.get().getPropertyType(),
                    Collections.singletonList(optionalRight.get())
            ));
        }

        // The right literal is always passed as a one-element list, while the left may hold
        // several values.
        return optionalPredicate.get().test(optionalLeft.get(), List.of(optionalRight.get()));
    }

    /**
     * Strips the first and last character, e.g. 'abc' becomes abc; the text is not unescaped a
     * second time as the property name is.
     */
    private Optional<String> resolveRight(Token token) {
        Optional<String> optionalRawValue = getTokenText(token);
        if (optionalRawValue.isEmpty()) {
            LOGGER.error("Resolved value on the right side of this expression is empty.");
            return Optional.empty();
        }
        // removes quotes
        return Optional.of(optionalRawValue.get().substring(1, optionalRawValue.get().length() - 1));
    }

    /**
     * Only logs; the empty result is handed back so visitLeaf_expr can return false.
     */
    private Optional<String> resolveOperator(Token operatorToken) {
        Optional<String> optionalOperator = getTokenText(operatorToken);
        if (optionalOperator.isEmpty()) {
            LOGGER.error("Operator is empty.");
        }
        return optionalOperator;
    }

    /**
     * DATABASE gives a one-element list, CUSTOM gives all of the set's values as an unmodifiable
     * list in the set's iteration order. A CUSTOM property mapped to an empty set is not null, so
     * it yields an empty list rather than a missing property.
     */
    private Optional<List<String>> resolveLeft(ParserRuleContext ctx, PropertyInfo propertyInfo) {
        switch (propertyInfo.getPropertyType()) {
            case DATABASE:
                String resolvedValue = this.context.getDatabasePropertyValue(propertyInfo.getPropertyName());
                if (resolvedValue != null) {
                    return Optional.of(List.of(resolvedValue));
                }
                break;
            case CUSTOM:
                Set<String> resolvedValues = this.context.getCustomPropertyValues(propertyInfo.getPropertyName());
                if (resolvedValues != null) {
                    return Optional.of(
                            resolvedValues.stream()
                                    .collect(Collectors.toUnmodifiableList())
                    );
                }
                break;
            // This path returns without recording a MissingProperty.
            default:
                LOGGER.error("Invalid property type: {} for property: {}.",
                        propertyInfo.getPropertyType().name(), propertyInfo.getPropertyName());
                return Optional.empty();
        }

        // if resolvedValue is null (there's no match in the given context):
        missingProperties.add(
                new MissingProperty(
                        ctx.start.getCharPositionInLine(),
                        ctx.getText(),
                        propertyInfo.getPropertyName(),
                        propertyInfo.getPropertyType()
                )
        );
        return Optional.empty();
    }

    /**
     * Exactly one predicate is needed; none records a TypeMismatch, while several are only logged
     * and record nothing.
     */
    private Optional<RulePredicate> resolvePredicate(ParserRuleContext ctx,
                                                     PropertyInfo propertyInfo, String operatorName) {
        List<RulePredicate> predicates = EvaluationType.getEvaluationPredicates(
                propertyInfo.getPropertyName(), propertyInfo.getPropertyType(), operatorName);
        if (predicates.size() == 1) {
            return Optional.of(predicates.get(0));
        } else if (predicates.size() < 1) {
            typeMismatches.add(new TypeMismatch(
                    ctx.start.getCharPositionInLine(),
                    ctx.getText(),
                    propertyInfo.getPropertyName(),
                    propertyInfo.getPropertyType(),
                    operatorName
            ));
            LOGGER.error("No compatible predicates found to evaluate property: {} of type: {} with operator: {}.",
                    propertyInfo.getPropertyName(), propertyInfo.getPropertyType().name(), operatorName);
        } else {
            LOGGER.error("Multiple compatible predicates found to evaluate property: {} of type: {} with operator: {}.",
                    propertyInfo.getPropertyName(), propertyInfo.getPropertyType().name(), operatorName);
        }
        return Optional.empty();
    }

    @Override
    public Boolean visitAnd_expr(RuleGrammarParser.And_exprContext ctx) {
        // getResultList visits every operand before allMatch runs, so errors from all operands are
        // gathered even after a false one; null results count as false, and an empty list gives
        // true.
        return getResultList(ctx.expression()).stream().allMatch(Boolean.TRUE::equals);
    }

    @Override
    public Boolean visitOr_expr(RuleGrammarParser.Or_exprContext ctx) {
        // As with and, every operand is visited first; null counts as false, and an empty list
        // gives false.
        return getResultList(ctx.expression()).stream().anyMatch(Boolean.TRUE::equals);
    }

    private List<Boolean> getResultList(List<RuleGrammarParser.ExpressionContext> expressions) {
        return expressions.stream()
                .map(this::visitExpression)
                .collect(Collectors.toList());
    }

    public Set<MissingProperty> getMissingProperties() {
        return missingProperties;
    }

    public Set<TypeMismatch> getTypeMismatches() {
        return typeMismatches;
    }

    public Set<InvalidValue> getInvalidValues() {
        return invalidValues;
    }
}
