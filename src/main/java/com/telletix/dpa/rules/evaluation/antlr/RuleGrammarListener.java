package com.telletix.dpa.rules.evaluation.antlr;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * This interface defines a complete listener for a parse tree produced by
 * (@link RuleGrammarParser).
 */
public interface RuleGrammarListener extends ParseTreeListener
{

  /**
   * Enter a parse tree produced by (@link RuleGrammarParser#file_}.
   *
   * @param ctx        the parse tree
   */
  void enterFile_(RuleGrammarParser.File_Context ctx);

  /**
   * Exit a parse tree produced by (@link RuleGrammarParser#file_}.
   *
   * @param ctx        the parse tree
   */
  void exitFile_(RuleGrammarParser.File_Context ctx);

  /**
   * Enter a parse tree produced by (@link RuleGrammarParser#start_expression}.
   *
   * @param ctx        the parse tree
   */
  void enterStart_expression(RuleGrammarParser.Start_expressionContext ctx);

  /**
   * Exit a parse tree produced by (@link RuleGrammarParser#start_expression}.
   *
   * @param ctx        the parse tree
   */
  void exitStart_expression(RuleGrammarParser.Start_expressionContext ctx);

  /**
   * Enter a parse tree produced by (@link RuleGrammarParser#expression}.
   *
   * @param ctx        the parse tree
   */
  void enterExpression(RuleGrammarParser.ExpressionContext ctx);

  /**
   * Exit a parse tree produced by (@link RuleGrammarParser#expression}.
   *
   * @param ctx        the parse tree
   */
  void exitExpression(RuleGrammarParser.ExpressionContext ctx);

  /**
   * Enter a parse tree produced by (@link RuleGrammarParser#parenthesis_wrapper_leaf}.
   *
   * @param ctx        the parse tree
   */
  void enterParenthesis_wrapper_leaf(RuleGrammarParser.Parenthesis_wrapper_leafContext ctx);

  /**
   * Exit a parse tree produced by (@link RuleGrammarParser#parenthesis_wrapper_leaf}.
   *
   * @param ctx        the parse tree
   */
  void exitParenthesis_wrapper_leaf(RuleGrammarParser.Parenthesis_wrapper_leafContext ctx);

  /**
   * Enter a parse tree produced by (@link RuleGrammarParser#parenthesis_wrapper_connective}.
   *
   * @param ctx        the parse tree
   */
  void enterParenthesis_wrapper_connective(RuleGrammarParser.Parenthesis_wrapper_connectiveContext ctx);

  /**
   * Exit a parse tree produced by (@link RuleGrammarParser#parenthesis_wrapper_connective}.
   *
   * @param ctx        the parse tree
   */
  void exitParenthesis_wrapper_connective(RuleGrammarParser.Parenthesis_wrapper_connectiveContext ctx);

  /**
   * Enter a parse tree produced by (@link RuleGrammarParser#and_expr}.
   *
   * @param ctx        the parse tree
   */
  void enterAnd_expr(RuleGrammarParser.And_exprContext ctx);

  /**
   * Exit a parse tree produced by (@link RuleGrammarParser#and_expr}.
   *
   * @param ctx        the parse tree
   */
  void exitAnd_expr(RuleGrammarParser.And_exprContext ctx);

  /**
   * Enter a parse tree produced by (@link RuleGrammarParser#or_expr}.
   *
   * @param ctx        the parse tree
   */
  void enterOr_expr(RuleGrammarParser.Or_exprContext ctx);

  /**
   * Exit a parse tree produced by (@link RuleGrammarParser#or_expr}.
   *
   * @param ctx        the parse tree
   */
  void exitOr_expr(RuleGrammarParser.Or_exprContext ctx);

  /**
   * Enter a parse tree produced by (@link RuleGrammarParser#leaf_expr}.
   *
   * @param ctx        the parse tree
   */
  void enterLeaf_expr(RuleGrammarParser.Leaf_exprContext ctx);

  /**
   * Exit a parse tree produced by (@link RuleGrammarParser#leaf_expr}.
   *
   * @param ctx        the parse tree
   */
  void exitLeaf_expr(RuleGrammarParser.Leaf_exprContext ctx);
}
