/*
 * Drops an NCHAR keyword when the next token is a constant or param, and keeps it otherwise. Each
 * NCHAR is held back when first seen. It is re-emitted just before the following token, but only
 * if that token is not a constant or param.
 */
package com.telletix.dpa.database.postgresql.lexer.normalize;

import com.telletix.dpa.database.postgresql.lexer.domain.PgToken;
import com.telletix.dpa.database.postgresql.lexer.domain.PgTokenType;

import java.util.ArrayList;
import java.util.List;

public class NcharTokenOmitterNormalizer implements TokenSequenceNormalizer {

    private static final String NCHAR = "NCHAR";

    @Override
    public List<PgToken> normalize(final List<PgToken> tokens) {
        List<PgToken> result = new ArrayList<>();
        for (int i = 0; i < tokens.size(); i++) {
            final PgToken token = tokens.get(i);
            switch (token.getType()) {
                // Constants and params leave the preceding NCHAR dropped.
                case SCONST, FCONST, BCONST, ICONST, XCONST, PARAM -> { }
                default -> {
                    if (i > 0 && isNchar(tokens.get(i - 1))) {
                        /* restore the NCHAR keyword when it isn't followed by a constant or param */
                        result.add(tokens.get(i - 1));
                    }
                }
            }
            // NCHAR is never added here; the default branch on the next iteration is what restores
            // it.
            if (!isNchar(token)) {
                result.add(token);
            }
        }
        return result;
    }

    private boolean isNchar(final PgToken token) {
        return token.getType() == PgTokenType.KEYWORD && NCHAR.equalsIgnoreCase(token.getKeyword().getName());
    }
}
