package com.telletix.dpa.rules.evaluation.antlr;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * This class provides an empty implementation of {@link RuleGrammarListener},
 * which can be extended to create a listener which only needs to handle a subset
 * of the available methods.
 */
public class RuleGrammarBaseListener implements RuleGrammarListener {
  /**
   * {@inheritDoc}
   * <p>The default implementation does nothing.</p>
   */
  @Override
  public void enterFile_(RuleGrammarParser.File_Context ctx) {
  }

  /**
   * {@inheritDoc}
   * <p>The default implementation does nothing.</p>
   */
  @Override
  public void exitFile_(RuleGrammarParser.File_Context ctx) {
  }

  /**
   * {@inheritDoc}
   * <p>The default implementation does nothing.</p>
   */
  @Override
  public void enterStart_expression(RuleGrammarParser.Start_expressionContext ctx) {
  }

  /**
   * {@inheritDoc}
   * <p>The default implementation does nothing.</p>
   */
  @Override
  public void exitStart_expression(RuleGrammarParser.Start_expressionContext ctx) {
  }

  /**
   * {@inheritDoc}
   * <p>The default implementation does nothing.</p>
   */
  @Override
  public void enterExpression(RuleGrammarParser.ExpressionContext ctx) {
  }

  /**
   * {@inheritDoc}
   * <p>The default implementation does nothing.</p>
   */
  @Override
  public void exitExpression(RuleGrammarParser.ExpressionContext ctx) {
  }

  /**
   * {@inheritDoc}
   * <p>The default implementation does nothing.</p>
   */
  @Override
  public void enterParenthesis_wrapper_leaf(RuleGrammarParser.Parenthesis_wrapper_leafContext ctx) {
  }

  /**
   * {@inheritDoc}
   * <p>The default implementation does nothing.</p>
   */
  @Override
  public void exitParenthesis_wrapper_leaf(RuleGrammarParser.Parenthesis_wrapper_leafContext ctx) {
  }

  /**
   * {@inheritDoc}
   * <p>The default implementation does nothing.</p>
   */
  @Override
  public void enterParenthesis_wrapper_connective(RuleGrammarParser.Parenthesis_wrapper_connectiveContext ctx) {
  }

  /**
   * {@inheritDoc}
   * <p>The default implementation does nothing.</p>
   */
  @Override
  public void exitParenthesis_wrapper_connective(RuleGrammarParser.Parenthesis_wrapper_connectiveContext ctx) {
  }

  /**
   * {@inheritDoc}
   * <p>The default implementation does nothing.</p>
   */
  @Override
  public void enterAnd_expr(RuleGrammarParser.And_exprContext ctx) {
  }

  /**
   * {@inheritDoc}
   * <p>The default implementation does nothing.</p>
   */
  @Override
  public void exitAnd_expr(RuleGrammarParser.And_exprContext ctx) {
  }

  /**
   * {@inheritDoc}
   * <p>The default implementation does nothing.</p>
   */
  @Override
  public void enterOr_expr(RuleGrammarParser.Or_exprContext ctx) {
  }

  /**
   * {@inheritDoc}
   * <p>The default implementation does nothing.</p>
   */
  @Override
  public void exitOr_expr(RuleGrammarParser.Or_exprContext ctx) {
  }

  /**
   * {@inheritDoc}
   * <p>The default implementation does nothing.</p>
   */
  @Override
  public void enterLeaf_expr(RuleGrammarParser.Leaf_exprContext ctx) {
  }

  /**
   * {@inheritDoc}
   * <p>The default implementation does nothing.</p>
   */
  @Override
  public void exitLeaf_expr(RuleGrammarParser.Leaf_exprContext ctx) {
  }

  /**
   * {@inheritDoc}
   * <p>The default implementation does nothing.</p>
   */
  @Override
  public void enterEveryRule(ParserRuleContext ctx) {
  }

  /**
   * {@inheritDoc}
   * <p>The default implementation does nothing.</p>
   */
  @Override
  public void exitEveryRule(ParserRuleContext ctx) {
  }

  /**
   * {@inheritDoc}
   * <p>The default implementation does nothing.</p>
   */
  @Override
  public void visitTerminal(TerminalNode node) {
  }

  /**
   * {@inheritDoc}
   * <p>The default implementation does nothing.</p>
   */
  @Override
  public void visitErrorNode(ErrorNode node) {
  }
}
