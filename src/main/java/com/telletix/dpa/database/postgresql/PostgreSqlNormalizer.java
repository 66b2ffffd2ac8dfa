/*
 * Turns SQL text into a token list, normalizes that list and prints it back in two text forms.
 * `parse` drives a `PostgreSqlScanner` built for the configured version and maps each scanned
 * token to a `PgToken`; on some unterminated-input errors it returns the tokens read so far.
 * `normalize` passes the list through a fixed chain of `TokenSequenceNormalizer`s and drops a
 * trailing ";". `render` writes one string with a space between every pair of tokens, for hashing,
 * and one with display spacing rules. Callers are expected to run parse, then normalize, then
 * render on the result of the step before.
 */
package com.telletix.dpa.database.postgresql;

import com.telletix.dpa.database.postgresql.lexer.PostgreSqlScanner;
import com.telletix.dpa.database.postgresql.lexer.domain.ExtraData;
import com.telletix.dpa.database.postgresql.lexer.domain.PgKeywordCategory;
import com.telletix.dpa.database.postgresql.lexer.domain.PgToken;
import com.telletix.dpa.database.postgresql.lexer.domain.PgTokenType;
import com.telletix.dpa.database.postgresql.lexer.exception.ScannerException;
import com.telletix.dpa.database.postgresql.lexer.normalize.MultiParamSequenceMergerNormalizer;
import com.telletix.dpa.database.postgresql.lexer.normalize.NcharTokenOmitterNormalizer;
import com.telletix.dpa.database.postgresql.lexer.normalize.OperatorValueNormalizer;
import com.telletix.dpa.database.postgresql.lexer.normalize.TokenSequenceNormalizer;
import com.telletix.dpa.database.postgresql.lexer.normalize.ValueToParamNormalizer;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class PostgreSqlNormalizer
{
    /**
     * Identifiers made only of lower-case letters, digits and underscores print bare; anything
     * else is double-quoted, e.g. "MyTable" prints as "\"MyTable\"".
     */
    private static final Pattern lcIdentPattern = Pattern.compile("^[a-z0-9_]+$");
    /**
     * Token texts that get no space in front of them in the user-friendly text; this is only
     * checked for operator and PARAM tokens.
     */
    private static final Set<String> SKIP_SPACE_BEFORE = Set.of(",", ".", "::", ")");
    /**
     * Token texts that get no space after them in the user-friendly text; this is only checked
     * when the token's type is an operator.
     */
    private static final Set<String> SKIP_SPACE_AFTER = Set.of(".", "::", "(", "(?+)+");
    /**
     * Applied in array order: each normalizer receives the list returned by the one before it.
     */
    private static final TokenSequenceNormalizer[] NORMALIZERS = new TokenSequenceNormalizer[] {
            new OperatorValueNormalizer(),
            new ValueToParamNormalizer(),
            new NcharTokenOmitterNormalizer(),
            new MultiParamSequenceMergerNormalizer(),
    };

    /**
     * PostgreSQL version handed to every scanner this instance creates.
     */
    private final int version;

    public PostgreSqlNormalizer(int version)
    {
        this.version = version;
    }

    /**
     * Scans until the scanner returns null. When the input ends inside a quoted or dollar-quoted
     * string, an empty SCONST is appended so the cut-off literal still shows as a string. Other
     * "unterminated" errors return what was collected. Any other scanner error is rethrown, and
     * non-scanner failures are wrapped.
     */
    public List<PgToken> parse(String sql) throws ScannerException
    {
        PostgreSqlScanner scanner = new PostgreSqlScanner(new StringReader(sql), version);
        PgTokenType tokenType;
        List<PgToken> tokens = new ArrayList<>();
        try {
            do {
                tokenType = scanner.parseNextToken();
                if (tokenType != null) {
                    tokens.add(extractToken(tokenType, scanner.yytext(), scanner.getExtraData()));
                }
            } while (tokenType != null);
        }
        catch (ScannerException e) {
            String message = e.getMessage();
            if (message != null) {
                if (message.startsWith("unterminated")) {
                    if ("unterminated quoted string".equals(message) ||
                            "unterminated dollar-quoted string".equals(message)) {
                        // E.g. "SELECT 'abc" yields the SELECT keyword followed by SCONST "".
                        tokens.add(new PgToken(PgTokenType.SCONST, ""));
                    }
                    return tokens;
                }
                else if ("Unsupported token type OTHER with text '$'".equals(message) &&
                        sql.endsWith("$")) {
                    tokens.add(new PgToken(PgTokenType.SCONST, ""));
                    return tokens;
                }
            }
            throw e;
        }
        catch (Exception e) {
            // Wraps failures such as the scanner's IOException, so callers only deal with
            // ScannerException.
            throw new ScannerException("Exception caught: " + e.getMessage(), e);
        }

        return tokens;
    }

    /**
     * Keywords take the keyword text the scanner put in `ExtraData`, and literals, identifiers and
     * params take its processed string. Operator-like types keep the raw matched text. Any other
     * type is accepted only for "+" or "-", which become OPERATOR tokens.
     */
    private PgToken extractToken(PgTokenType tokenType, String text, ExtraData extraData)
            throws ScannerException
    {
        PgToken token;
        switch (tokenType) {
            case KEYWORD:
                token = new PgToken(tokenType, extraData.getKeyword());
                break;
            case IDENT:
            case SCONST:
            case FCONST:
            case BCONST:
            case XCONST:
            case ICONST:
            case PARAM:
                token = new PgToken(tokenType, extraData.getStr());
                break;
            case OPERATOR:
            case TYPECAST:
            case COLON_EQUALS:
            case DOT_DOT:
            case EQUALS_GREATER:
            case GREATER_EQUALS:
            case LESS_EQUALS:
            case NOT_EQUALS:
                token = new PgToken(tokenType, text);
                break;
            default:
                if ("+".equals(text) || "-".equals(text)) {
                    token = new PgToken(PgTokenType.OPERATOR, text);
                }
                else {
                    throw new ScannerException("Unsupported token type " + tokenType + " with text '" + text + "'");
                }
        }

        return token;
    }

    /**
     * The list returned by the last normalizer is modified in place when it ends in ";", e.g.
     * "SELECT 1 ;" becomes SELECT, 1.
     */
    public List<PgToken> normalize(List<PgToken> tokens)
    {
        List<PgToken> pgTokens = tokens;
        for (TokenSequenceNormalizer normalizer : NORMALIZERS) {
            pgTokens = normalizer.normalize(pgTokens);
        }

        if (pgTokens != null && !pgTokens.isEmpty() && ";".equals(pgTokens.get(pgTokens.size() - 1).getText())) {
            pgTokens.remove(pgTokens.size() - 1);
        }

        return pgTokens;
    }

    /**
     * The hash text puts one space before every token except the first. The display text uses a
     * flag: it starts false, is set after each token unless that token is an operator in
     * SKIP_SPACE_AFTER, and can be cleared before an operator or PARAM token. E.g. SELECT, a, ",",
     * b renders as "SELECT a, b".
     */
    public RenderedSqlText render(List<PgToken> tokens)
    {
        StringBuilder sqlTextForSqlHash = new StringBuilder();
        StringBuilder sqlTextUserFriendly = new StringBuilder();
        boolean spaceBeforeRequired = false;
        PgToken prevToken = null;

        for (PgToken token : tokens) {
            if (token.getType().isOperator() || token.getType() == PgTokenType.PARAM) {
                if (token.getText() != null && SKIP_SPACE_BEFORE.contains(token.getText())) {
                    spaceBeforeRequired = false;
                }
                else if (prevToken != null && "(".equals(token.getText())) {
                    if (prevToken.getType() == PgTokenType.KEYWORD &&
                            prevToken.getKeyword().getCategory() == PgKeywordCategory.COL_NAME_KEYWORD) {
                        spaceBeforeRequired = false;
                    }
                }
                else if (token.getType() == PgTokenType.PARAM && "(?+)+".equals(token.getText())) {
                    spaceBeforeRequired = false;
                }
            }

            renderToken(token, sqlTextUserFriendly, spaceBeforeRequired);
            renderToken(token, sqlTextForSqlHash, prevToken != null);
            // Worked out after rendering, so it governs the next token.
            spaceBeforeRequired = !(token.getType().isOperator() && SKIP_SPACE_AFTER.contains(token.getText()));
            prevToken = token;
        }

        return new RenderedSqlText(sqlTextForSqlHash.toString(), sqlTextUserFriendly.toString());
    }

    /**
     * Writes an optional leading space and then the token's text, formatted by its type.
     */
    private void renderToken(PgToken token, StringBuilder sqlText, boolean spaceBeforeRequired)
    {
        if (spaceBeforeRequired) {
            sqlText.append(' ');
        }

        String tokenText = token.getText();
        switch (token.getType()) {
            case KEYWORD:
                sqlText.append(token.getKeyword().getName());
                break;
            case IDENT:
                sqlText.append(normalizeIdentifier(tokenText));
                break;
            case SCONST:
                // The stored text is placed between single quotes exactly as held in the token.
                sqlText.append('\'').append(tokenText).append('\'');
                break;
            case FCONST:
            case ICONST:
            case OPERATOR:
            case TYPECAST:
            case COLON_EQUALS:
            case DOT_DOT:
            case EQUALS_GREATER:
            case GREATER_EQUALS:
            case LESS_EQUALS:
            case NOT_EQUALS:
                sqlText.append(tokenText);
                break;
            case BCONST:
            case XCONST:
                // The first character is treated as the prefix letter and the rest is quoted, e.g.
                // "x1F" prints as x'1F'. The text must not be empty.
                sqlText.append(tokenText.charAt(0)).append('\'').append(tokenText.substring(1)).append('\'');
                break;
            case PARAM:
                // These two merged-parameter markers print verbatim; every other parameter
                // collapses to "?", so "$1" and "$2" both print as "?".
                if ("?+".equals(tokenText) || "(?+)+".equals(tokenText)) {
                    sqlText.append(tokenText);
                }
                else {
                    sqlText.append('?');
                }
                break;
            default:
                throw new IllegalStateException("Unsupported token type " + token.getType());
        }
    }

    /**
     * E.g. "order_2" is returned unchanged, while "Order" and "a-b" come back double-quoted. An
     * empty string fails the pattern and becomes "\"\"".
     */
    String normalizeIdentifier(String ident)
    {
        if (lcIdentPattern.matcher(ident).matches()) {
            return ident;
        }

        return "\"" + ident + "\"";
    }

    /**
     * Immutable pair holding the two outputs of `render`.
     */
    public static class RenderedSqlText
    {
        private final String sqlTextForSqlHash;
        private final String sqlTextUserFriendly;

        public RenderedSqlText(String sqlTextForSqlHash, String sqlTextUserFriendly)
        {
            this.sqlTextForSqlHash = sqlTextForSqlHash;
            this.sqlTextUserFriendly = sqlTextUserFriendly;
        }

        public String getSqlTextForSqlHash()
        {
            return sqlTextForSqlHash;
        }

        public String getSqlTextUserFriendly()
        {
            return sqlTextUserFriendly;
        }
    }
}
