/*
 * Removes a '+' or '-' that looks like a unary sign on a constant, and splits an "=?" operator
 * into an '=' operator followed by a param. A sign is dropped only when all of these hold: a
 * constant follows it; the token before is not a constant, identifier or param; the token two back
 * is not a typecast; and the token before is neither ')' nor, for '+', a keyword. All other tokens
 * pass through unchanged and in order.
 */
package com.telletix.dpa.database.postgresql.lexer.normalize;

import com.telletix.dpa.database.postgresql.lexer.domain.PgToken;
import com.telletix.dpa.database.postgresql.lexer.domain.PgTokenType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class OperatorValueNormalizer implements TokenSequenceNormalizer {

	private static final Set<String> OPERATORS_TO_CHECK = Set.of("+", "-");
	private static final Set<PgTokenType> TOKEN_TYPES_EXPECTED_AFTER_UNARY_OPERATOR = EnumSet.of(PgTokenType.SCONST, PgTokenType.FCONST, PgTokenType.BCONST, PgTokenType.XCONST, PgTokenType.ICONST);
	// @formatter:off
	private static final Set<PgTokenType> TOKEN_TYPES_NOT_EXPECTED_BEFORE_UNARY_OPERATOR = EnumSet.of(PgTokenType.SCONST, PgTokenType.FCONST, PgTokenType.BCONST, PgTokenType.XCONST, PgTokenType.ICONST, PgTokenType.IDENT, PgTokenType.PARAM);
	// @formatter:on

	@Override
	public List<PgToken> normalize(List<PgToken> tokens) {
		final List<PgToken> normalizedTokens = new ArrayList<>();

		final int tokensSize = tokens.size();
		for (int i = 0; i < tokensSize; i++) {
			final PgToken currentToken = tokens.get(i);

			/* check the operator is a plus or minus that may be a unary sign */
			final boolean currentTokenIsOperatorToCheck = currentToken.getType() == PgTokenType.OPERATOR && OPERATORS_TO_CHECK.contains(currentToken.getText());

			/* check the operator is "=" glued to a param, i.e. "=?" */
			final boolean currentTokenIsOperatorWithParam = currentToken.getType() == PgTokenType.OPERATOR && "=?".equals(currentToken.getText());
			if (currentTokenIsOperatorToCheck) {
				// In "x::int - 1" the token two back is the cast, so the minus is kept as binary
				// even if the type name is lexed as a keyword.
				final boolean tokenBeforeBeforeUnaryOperatorWasTypeCast = i > 1 && tokens.get(i - 2).getType() == PgTokenType.TYPECAST;
				// At index 0 nothing precedes, so this is false and a leading sign is kept. For
				// tokens '=', '-', 5, the '=' qualifies and the minus is dropped, giving '=', 5.
				final boolean tokenBeforeUnaryOperatorMatching = i > 0 && !TOKEN_TYPES_NOT_EXPECTED_BEFORE_UNARY_OPERATOR.contains(tokens.get(i - 1).getType());
				// A sign in the last position has nothing after it and is never treated as unary.
				final boolean tokenAfterUnaryOperatorMatching = i < tokensSize - 1 && TOKEN_TYPES_EXPECTED_AFTER_UNARY_OPERATOR.contains(tokens.get(i + 1).getType());
				/* test for ARRAY[+ 1] */
				final boolean tokenBeforePlusIsKeyword = i > 0 && tokens.get(i - 1).getType() == PgTokenType.KEYWORD && "+".equals(currentToken.getText());
				/* test for COUNT(DISTINCT id) - 2 */
				final boolean tokenBeforeIsClosingBracket = i > 0 && tokens.get(i - 1).getType() == PgTokenType.OPERATOR && ")".equals(tokens.get(i - 1).getText());

				final boolean omitUnaryOperatorToken = !tokenBeforeBeforeUnaryOperatorWasTypeCast && tokenBeforeUnaryOperatorMatching && tokenAfterUnaryOperatorMatching && !tokenBeforePlusIsKeyword && !tokenBeforeIsClosingBracket;
				if (!omitUnaryOperatorToken) {
					/* add only tokens of non-unary-sign operators */
					normalizedTokens.add(currentToken);
				}
			} else if (currentTokenIsOperatorWithParam) {
				// The new param has null text, so representativeCharacter gives it '?' like any
				// single param.
				normalizedTokens.add(new PgToken(PgTokenType.OPERATOR, "="));
				normalizedTokens.add(new PgToken(PgTokenType.PARAM));
			} else {
				normalizedTokens.add(currentToken);
			}
		}

		return normalizedTokens;
	}
}
