/*
 * Single-method contract that turns a token list into a normalized list. Default helpers recognise
 * '(' and ')' as OPERATOR tokens by their text. Each normalizer shown here builds and returns a
 * new list.
 */
package com.telletix.dpa.database.postgresql.lexer.normalize;

import com.telletix.dpa.database.postgresql.lexer.domain.PgToken;
import com.telletix.dpa.database.postgresql.lexer.domain.PgTokenType;

import java.util.List;

@FunctionalInterface
public interface TokenSequenceNormalizer {

    List<PgToken> normalize(List<PgToken> tokens);

    default boolean isLeftParenthesis(final PgToken token) {
        return token.getType() == PgTokenType.OPERATOR && "(".equals(token.getText());
    }

    default boolean isRightParenthesis(final PgToken token) {
        return token.getType() == PgTokenType.OPERATOR && ")".equals(token.getText());
    }
}
