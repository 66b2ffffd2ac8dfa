/*
 * Collects the PropertyInfo of every leaf in the tree by concatenating child streams, starting
 * from an empty stream. Leaves whose property can't be resolved add nothing.
 */
package com.telletix.dpa.rules.evaluation.visitors;

import com.telletix.dpa.rules.domain.PropertyInfo;
import com.telletix.dpa.rules.evaluation.antlr.RuleGrammarParser;

import java.util.stream.Stream;

public class UsedPropertiesVisitor extends AbstractRuleVisitor<Stream<PropertyInfo>> {

    @Override
    protected Stream<PropertyInfo> defaultResult() {
        return Stream.empty();
    }

    @Override
    protected Stream<PropertyInfo> aggregateResult(Stream<PropertyInfo> aggregate, Stream<PropertyInfo> nextResult) {
        return Stream.concat(aggregate, nextResult);
    }

    @Override
    public Stream<PropertyInfo> visitLeaf_expr(RuleGrammarParser.Leaf_exprContext ctx) {
        // An empty Optional becomes an empty stream, so unparsable leaves are skipped silently.
        return resolvePropertyInfo(ctx).stream();
    }

}
