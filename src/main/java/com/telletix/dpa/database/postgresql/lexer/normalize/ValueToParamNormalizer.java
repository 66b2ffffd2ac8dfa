/*
 * Replaces literal values with param tokens, so statements that differ only in their values
 * produce the same sequence. Constants become params, except inside the parentheses of a CHECK
 * clause. The token two after an extract keyword becomes a param. TRUE, FALSE and NULL become
 * params depending on the token before them. Existing params are kept, and parenthesis depth is
 * tracked only while inside a CHECK clause.
 */
package com.telletix.dpa.database.postgresql.lexer.normalize;

import com.telletix.dpa.database.postgresql.lexer.PgKeywords;
import com.telletix.dpa.database.postgresql.lexer.domain.PgToken;
import com.telletix.dpa.database.postgresql.lexer.domain.PgTokenType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class ValueToParamNormalizer implements TokenSequenceNormalizer {

	private static final String CHECK = "CHECK";
	/**
	 * Checked after upper-casing the token's text, or its keyword name when there is no text, in
	 * isPotentialSpecialCase.
	 */
	private static final Set<String> SPECIAL_CASES = Set.of("TRUE", "FALSE", "NULL");
	/** keywords after which TRUE/FALSE/NULL are kept as they are */
	private static final Set<String> SPECIAL_CASES_NOT_PARAMETERIZED_AFTER_KEYWORDS =
			Set.of("IS", "NOT", "AS", "FOR", "FROM", "ESCAPE");
	private static final Set<String> SPECIAL_CASES_NOT_PARAMETERIZED_AFTER_TEXT =
			Set.of(")");

	@Override
	public List<PgToken> normalize(final List<PgToken> tokens) {
		final List<PgToken> resultTokens = new ArrayList<>();
		/* Check constraints do not need to be param-ed */
		boolean inConstraintCheck = false;
		int depth = 0;
		for (int i = 0; i < tokens.size(); i++) {
			final PgToken token = tokens.get(i);
			// Matching is by keyword equality, so tokens without a keyword never start a CHECK
			// region.
			if (PgKeywords.getKeyword(CHECK).equals(token.getKeyword())) {
				inConstraintCheck = true;
				// Depth restarts at zero, so the first '(' after CHECK opens the region at depth 1
				// and the matching ')' closes it.
				depth = 0;
			} else if (inConstraintCheck) {
				if (isLeftParenthesis(token)) {
					depth++;
				} else if (isRightParenthesis(token)) {
					depth--;
					if (depth == 0) {
						inConstraintCheck = false;
					}
				} else if (depth >= 1 && token.getType().isConstant()) {
					resultTokens.add(token);
					continue;
				}
			}
			switch (token.getType()) {
				case SCONST, FCONST, BCONST, ICONST, XCONST ->
						/* parameterize all constant values */
						resultTokens.add(new PgToken(PgTokenType.PARAM));
				case PARAM ->
						/* keep all params */
						resultTokens.add(token);
				default -> {
					if (token.getType() == PgTokenType.OPERATOR && "?".equals(token.getText())) {
						/* parameterize param-like tokens */
						resultTokens.add(new PgToken(PgTokenType.PARAM));
					} else if (i > 1 && tokens.get(i - 2).getType() == PgTokenType.KEYWORD && "extract".equalsIgnoreCase(tokens.get(i - 2).getKeyword().getName())) {
						/* EXTRACT( field FROM source) */
						resultTokens.add(new PgToken(PgTokenType.PARAM));
					} else if (i > 0 &&
							isPotentialSpecialCase(token) &&
							(
									isNotPrecededByKeyword(tokens.get(i - 1)) ||
											isPrecededByNonOperatorText(tokens.get(i - 1)) ||
											isPrecededByParametrizedOperator(tokens.get(i - 1))
							)
					) {
						/* parameterize TRUE/FALSE/NULL unless they follow an excluded keyword or a closing parenthesis */
						resultTokens.add(new PgToken(PgTokenType.PARAM));
					} else {
						resultTokens.add(token);
					}
				}
			}
		}
		return resultTokens;
	}

	private boolean isPotentialSpecialCase(final PgToken token) {
		// A token with neither text nor keyword, such as a param built without text, is never a
		// special case.
		if (token.getKeyword() == null && token.getText() == null) {
			return false;
		}
		// Text takes precedence over the keyword name, and upper-casing lets true, True and TRUE
		// all match.
		final String value = Objects.requireNonNullElseGet(token.getText(), () -> token.getKeyword().getName()).toUpperCase();
		return SPECIAL_CASES.contains(value);
	}

	private boolean isNotPrecededByKeyword(final PgToken prevToken) {
		// The keyword name is compared case-sensitively against the upper-case excluded names.
		return prevToken.getKeyword() != null && !SPECIAL_CASES_NOT_PARAMETERIZED_AFTER_KEYWORDS.contains(prevToken.getKeyword().getName());
	}

	private boolean isPrecededByNonOperatorText(final PgToken prevToken) {
		// Covers identifiers and other text tokens; keyword tokens and operator-flagged tokens are
		// handled by the other two checks.
		return prevToken.getKeyword() == null && prevToken.getText() != null && !prevToken.getType().isOperator();
	}

	private boolean isPrecededByParametrizedOperator(final PgToken prevToken) {
		// Any operator-flagged token except ')' qualifies, so NULL after ')' stays as written.
		return prevToken.getType().isOperator() && !SPECIAL_CASES_NOT_PARAMETERIZED_AFTER_TEXT.contains(prevToken.getText());
	}
}
