/*
 * Checks a parsed rule for semantic errors without any data, concatenating the error streams of
 * all leaves. A leaf whose property can't be resolved yields a single UnparsableExpression.
 * Otherwise it may yield up to two errors: MissingProperty for an unknown name and TypeMismatch
 * when the property and operator don't match exactly one predicate.
 */
package com.telletix.dpa.rules.evaluation.visitors;

import com.telletix.dpa.rules.domain.DatabasePropertyName;
import com.telletix.dpa.rules.domain.MissingProperty;
import com.telletix.dpa.rules.domain.PropertyInfo;
import com.telletix.dpa.rules.domain.PropertyType;
import com.telletix.dpa.rules.domain.SemanticError;
import com.telletix.dpa.rules.domain.TypeMismatch;
import com.telletix.dpa.rules.domain.UnparsableExpression;
import com.telletix.dpa.rules.evaluation.EvaluationType;
import com.telletix.dpa.rules.evaluation.antlr.RuleGrammarParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public class ValidatingVisitor extends AbstractRuleVisitor<Stream<SemanticError>> {

    private final Set<String> permissibleCustomPropertyNames;

    public ValidatingVisitor(Set<String> permissibleCustomPropertyNames) {
        // A null set is treated as empty, so every CUSTOM property is then reported as missing.
        this.permissibleCustomPropertyNames = Objects.requireNonNullElseGet(permissibleCustomPropertyNames, Set::of);
    }

    @Override
    protected Stream<SemanticError> defaultResult() {
        return Stream.empty();
    }

    @Override
    protected Stream<SemanticError> aggregateResult(Stream<SemanticError> aggregate, Stream<SemanticError> nextResult) {
        return Stream.concat(aggregate, nextResult);
    }

    @Override
    public Stream<SemanticError> visitLeaf_expr(RuleGrammarParser.Leaf_exprContext ctx) {
        Optional<PropertyInfo> propertyInfoOptional = resolvePropertyInfo(ctx);
        List<SemanticError> semanticErrors = new ArrayList<>();

        if (propertyInfoOptional.isEmpty()) {
            // cancel, further logic is pointless as the context is invalid
            return Stream.of(new UnparsableExpression(
                    ctx.start.getCharPositionInLine(),
                    ctx.getText())
            );
        }

        PropertyType propertyType = propertyInfoOptional.get().getPropertyType();
        String propertyName = propertyInfoOptional.get().getPropertyName();

        // A DATABASE name is known unless DatabasePropertyName.fromString maps it to UNKNOWN; a
        // CUSTOM name must be in the set given to the constructor.
        if (propertyType == null ||
                (propertyType == PropertyType.DATABASE &&
                        DatabasePropertyName.fromString(propertyName) == DatabasePropertyName.UNKNOWN) ||
                (propertyType == PropertyType.CUSTOM && !permissibleCustomPropertyNames.contains(propertyName))) {

            semanticErrors.add(new MissingProperty(
                    ctx.start.getCharPositionInLine(),
                    ctx.getText(),
                    propertyName,
                    propertyType
            ));
        }

        // exactly one predicate must match the property and operator
        if (EvaluationType.getEvaluationPredicates(propertyName, propertyType, ctx.op.getText()).size() != 1) {
            semanticErrors.add(new TypeMismatch(
                    ctx.start.getCharPositionInLine(),
                    ctx.getText(),
                    propertyName,
                    propertyType,
                    ctx.op.getText()
            ));
        }

        // A leaf can yield both a MissingProperty and a TypeMismatch, in that order.
        return semanticErrors.stream();
    }

}
