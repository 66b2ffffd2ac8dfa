package com.telletix.dpa.rules.evaluation.antlr;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * This interface defines a complete generic visitor for a parse tree produced
 * by {@link RuleGrammarParser}.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for
 * operations with no return type.
 */
public interface RuleGrammarVisitor<T> extends ParseTreeVisitor<T> {
	/**
	 * Visit a parse tree produced by {@link RuleGrammarParser#file_}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitFile_(RuleGrammarParser.File_Context ctx);

	/**
	 * Visit a parse tree produced by {@link RuleGrammarParser#start_expression}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitStart_expression(RuleGrammarParser.Start_expressionContext ctx);

	/**
	 * Visit a parse tree produced by {@link RuleGrammarParser#expression}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitExpression(RuleGrammarParser.ExpressionContext ctx);

	/**
	 * Visit a parse tree produced by {@link RuleGrammarParser#parenthesis_wrapper_leaf}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitParenthesis_wrapper_leaf(RuleGrammarParser.Parenthesis_wrapper_leafContext ctx);

	/**
	 * Visit a parse tree produced by {@link RuleGrammarParser#parenthesis_wrapper_connective}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitParenthesis_wrapper_connective(RuleGrammarParser.Parenthesis_wrapper_connectiveContext ctx);

	/**
	 * Visit a parse tree produced by {@link RuleGrammarParser#and_expr}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitAnd_expr(RuleGrammarParser.And_exprContext ctx);

	/**
	 * Visit a parse tree produced by {@link RuleGrammarParser#or_expr}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitOr_expr(RuleGrammarParser.Or_exprContext ctx);

	/**
	 * Visit a parse tree produced by {@link RuleGrammarParser#leaf_expr}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitLeaf_expr(RuleGrammarParser.Leaf_exprContext ctx);
}
