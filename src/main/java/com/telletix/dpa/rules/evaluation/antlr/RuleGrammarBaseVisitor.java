package com.telletix.dpa.rules.evaluation.antlr;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

/**
 * This class provides an empty implementation of {@link RuleGrammarVisitor}, which can be extended to create a visitor which only needs to handle a subset of the available methods.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for operations with no return type.
 */
public class RuleGrammarBaseVisitor<T> extends AbstractParseTreeVisitor<T> implements RuleGrammarVisitor<T>
{
    /**
     * {@inheritDoc}
     *
     * <p>The default implementation returns the result of calling {@link #visitChildren} on {@code ctx}.</p>
     */
    @Override public T visitFile_(RuleGrammarParser.File_Context ctx)
    {
        // Without an override, the result is whatever AbstractParseTreeVisitor aggregates from the
        // children: by default the last child's result, or null when there are no children.
        return visitChildren(ctx);
    }
    /**
     * {@inheritDoc}
     *
     * <p>The default implementation returns the result of calling {@link #visitChildren} on {@code ctx}.</p>
     */
    @Override public T visitStart_expression(RuleGrammarParser.Start_expressionContext ctx)
    {
        return visitChildren(ctx);
    }
    /**
     * {@inheritDoc}
     *
     * <p>The default implementation returns the result of calling {@link #visitChildren} on {@code ctx}.</p>
     */
    @Override public T visitExpression(RuleGrammarParser.ExpressionContext ctx)
    {
        return visitChildren(ctx);
    }
    /**
     * {@inheritDoc}
     *
     * <p>The default implementation returns the result of calling {@link #visitChildren} on {@code ctx}.</p>
     */
    @Override public T visitParenthesis_wrapper_leaf(RuleGrammarParser.Parenthesis_wrapper_leafContext ctx)
    {
        return visitChildren(ctx);
    }
    /**
     * {@inheritDoc}
     *
     * <p>The default implementation returns the result of calling {@link #visitChildren} on {@code ctx}.</p>
     */
    @Override public T visitParenthesis_wrapper_connective(RuleGrammarParser.Parenthesis_wrapper_connectiveContext ctx)
    {
        return visitChildren(ctx);
    }
    /**
     * {@inheritDoc}
     *
     * <p>The default implementation returns the result of calling {@link #visitChildren} on {@code ctx}.</p>
     */
    @Override public T visitAnd_expr(RuleGrammarParser.And_exprContext ctx)
    {
        // No conjunction is computed here; a subclass must override this for the node to mean
        // anything beyond its children's last result.
        return visitChildren(ctx);
    }
    /**
     * {@inheritDoc}
     *
     * <p>The default implementation returns the result of calling {@link #visitChildren} on {@code ctx}.</p>
     */
    @Override public T visitOr_expr(RuleGrammarParser.Or_exprContext ctx)
    {
        // As with the and node, the default gives no disjunction, only the aggregated child
        // result.
        return visitChildren(ctx);
    }
    /**
     * {@inheritDoc}
     *
     * <p>The default implementation returns the result of calling {@link #visitChildren} on {@code ctx}.</p>
     */
    @Override public T visitLeaf_expr(RuleGrammarParser.Leaf_exprContext ctx)
    {
        return visitChildren(ctx);
    }
}
