/*
 * Base class for the scanner, holding the state its generated subclass reads and writes. This
 * state covers the per-token `ExtraData`, a literal buffer, `dolqStart`, `xcDepth` and the
 * version. `parseNextToken` resets `ExtraData` and then calls the subclass's `nextToken`, so
 * `getExtraData` describes the token just returned. `startLiteral` must run before any append,
 * because the buffer is null until then. Helpers cover Unicode escapes, number classification,
 * keyword lookup and character tests.
 */
package com.telletix.dpa.database.postgresql.lexer;

import com.telletix.dpa.database.postgresql.lexer.domain.ExtraData;
import com.telletix.dpa.database.postgresql.lexer.domain.PgKeyword;
import com.telletix.dpa.database.postgresql.lexer.domain.PgTokenType;
import com.telletix.dpa.database.postgresql.lexer.exception.ScannerException;

import java.io.IOException;
import java.util.Locale;

abstract class PostgreSqlScannerSupport
{
    static final int NAMEDATALEN = 64;

    ExtraData extraData;
    String dolqStart;
    int xcDepth;
    StringBuilder literal;

    int version;

    public ExtraData getExtraData()
    {
        return extraData;
    }

    public PgTokenType parseNextToken() throws IOException, ScannerException
    {
        // A fresh object per token keeps values from the previous token from leaking into this
        // one.
        extraData = new ExtraData();
        return nextToken();
    }

    abstract PgTokenType nextToken() throws IOException, ScannerException;

    @SuppressWarnings("MethodMayBeStatic")
    void yyerror(String message) throws ScannerException
    {
        throw new ScannerException(message);
    }

    /**
     * Keeps the first n characters of the match and pushes back the rest, e.g. a 5-character match
     * with n = 2 pushes back 3.
     */
    void yyless(int n) throws ScannerException
    {
        yypushback(yylength() - n);
    }

    public abstract void yypushback(int count) throws ScannerException;
    public abstract int yylength();

    /**
     * Rewrites the literal buffer by `escape`. A doubled escape gives one escape, escape plus 4
     * hex digits gives one UTF-16 unit, and escape, '+' and 6 hex digits gives a code point. With
     * escape '\\', "\\0041" becomes "A", and "\\D83D\\DE00" becomes one valid surrogate pair. The
     * result is then checked for unpaired surrogates.
     */
    String litbufUdeescape(char escape) throws ScannerException
    {
        String lit = literal.toString();
        int pos = 0;
        StringBuilder result = new StringBuilder();

        int escapeIndex;
        while ((escapeIndex = lit.indexOf(escape, pos)) != -1) {
            result.append(lit, pos, escapeIndex);
            
            // An escape as the last character has nothing to act on.
            if (escapeIndex + 1 >= lit.length()) {
                throw new ScannerException("invalid Unicode escape value");
            }
            
            if (lit.charAt(escapeIndex + 1) == escape) {
                result.append(escape);
                pos = escapeIndex + 2;
                continue;
            }

            boolean longVariant = lit.charAt(escapeIndex + 1) == '+';
            int hexStartIndex = longVariant ? escapeIndex + 2 : escapeIndex + 1;
            int hexCount = longVariant ? 6 : 4;
            // Too few characters left for the required digit count, e.g. "\\12" at the end of the
            // text.
            if (hexStartIndex + hexCount > lit.length()) {
                throw new ScannerException("invalid Unicode escape value");
            }

            String codepointHex = lit.substring(hexStartIndex, hexStartIndex + hexCount);
            int codePoint;
            try {
                codePoint = Integer.parseInt(codepointHex, 16);
            }
            catch (NumberFormatException numberFormatException) {
                throw new ScannerException("invalid hexadecimal digit", numberFormatException);
            }
            
            // Only the long form is range-checked, since a four-digit value is at most 0xFFFF.
            if (longVariant && !Character.isValidCodePoint(codePoint)) {
                throw new ScannerException("invalid byte sequence for encoding UTF8");
            }

            result.appendCodePoint(codePoint);
            pos = hexStartIndex + hexCount;
        }

        result.append(lit.substring(pos));

        String resultString = result.toString();

        // Each low surrogate must directly follow a high surrogate; on a valid pair, i steps past
        // the low half.
        char[] chars = resultString.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (Character.isLowSurrogate(chars[i])) {
                throw new ScannerException("invalid Unicode surrogate pair - found low surrogate not preceded by high surrogate");
            }
            else if (Character.isHighSurrogate(chars[i])) {
                if ((i + 1 < chars.length) && Character.isLowSurrogate(chars[i + 1])) {
                    ++i;
                }
                else {
                    throw new ScannerException("invalid Unicode surrogate pair - found high surrogate not followed by low surrogate"); 
                }
            }
        }

        return resultString;
    }

    void startLiteral()
    {
        literal = new StringBuilder();
    }

    void appendLiteral(char text)
    {
        literal.append(text);
    }

    void appendLiteral(String text)
    {
        literal.append(text);
    }

    void appendLiteral(char[] text)
    {
        literal.append(text);
    }

    void appendLiteral(String text, int len)
    {
        literal.append(text, 0, len);
    }

    void addlitchar(char ch)
    {
        literal.append(ch);
    }

    /**
     * Also true before `startLiteral` has ever been called.
     */
    boolean isLiteralEmpty()
    {
        return literal == null || literal.length() == 0;
    }

    String downcaseTruncateIdentifier(String str)
    {
        // Lower-cases with Locale.ROOT and trims surrounding whitespace; the length is left
        // unchanged.
        return str.toLowerCase(Locale.ROOT).trim();
    }

    /**
     * Classifies only by the presence of '.', e.g. "42" gives ICONST and "4.2" gives FCONST; the
     * text is stored unchanged.
     */
    PgTokenType processIntegerLiteral(String token)
    {
        extraData.setStr(token);
        if (token.indexOf('.') == -1) {
            return PgTokenType.ICONST;
        }
        else {
            return PgTokenType.FCONST;
        }
    }

    /**
     * Maps backslash-escape letters to control characters; any other character comes back as is,
     * e.g. 'q' gives 'q'.
     */
    char unescapeSingleChar(char c)
    {
        switch (c) {
            case 'b':
                return '\b';
            case 'f':
                return '\f';
            case 'n':
                return '\n';
            case 'r':
                return '\r';
            case 't':
                return '\t';
            default:
                return c;
        }
    }

    @SuppressWarnings("MethodMayBeStatic")
    void addunicode(int codepoint) throws ScannerException
    {
        // Zero and values above 0x10FFFF are rejected; e.g. 0x1F600 is appended as two UTF-16
        // chars.
        if (codepoint == 0 || codepoint > 0x10FFFF) {
            yyerror("invalid Unicode escape value");
        }

        char[] chars = Character.toChars(codepoint);
        appendLiteral(chars);
    }

    /**
     * Empty hook: no warning is produced.
     */
    void checkEscapeWarning() { }

    void checkStringEscapeWarning(@SuppressWarnings("unused") char ychar) { }

    /**
     * Accepts an escape character only if it is not a hex digit, '+', a quote or whitespace, e.g.
     * '!' passes and 'a' fails.
     */
    boolean checkUescapechar(char escape)
    {
        return !isHexDigit(escape) && escape != '+' && escape != '\'' && escape != '"' && !isSpace(escape);
    }

    boolean isHexDigit(char ch)
    {
        String hexChars = "0123456789abcdefABCDEF";
        return hexChars.indexOf(ch) != -1;
    }

    @SuppressWarnings("MethodMayBeStatic")
    boolean isSpace(char ch)
    {
        // The whitespace set is space, tab, newline, carriage return and form feed.
        final char[] s = { ' ', '\t', '\n', '\r', '\f' };

        for (char c : s) {
            if (c == ch) {
                return true;
            }
        }

        return false;
    }

    /**
     * Looks up the keyword with an empty type.
     */
    @SuppressWarnings("MethodMayBeStatic")
    PgKeyword parseKeyword(String str, int version)
    {
        return PgKeywords.parse(str, "", version);
    }

    @SuppressWarnings("MethodMayBeStatic")
    PgKeyword parseKeyword(String str, String type, int version)
    {
        return PgKeywords.parse(str, type, version);
    }

    @SuppressWarnings("MethodMayBeStatic")
    boolean is_utf16_surrogate_first(int c)
    {
        return c >= 0xD800 && c <= 0xDBFF;
    }

    @SuppressWarnings("MethodMayBeStatic")
    boolean is_utf16_surrogate_second(int c)
    {
        return c >= 0xDC00 && c <= 0xDFFF;
    }

    @SuppressWarnings("MethodMayBeStatic")
    int surrogate_pair_to_codepoint(int first, int second)
    {
        // E.g. 0xD83D and 0xDE00: (0x3D << 10) is 0xF400, plus 0x10000 is 0x1F400, plus 0x200
        // gives 0x1F600.
        return ((first & 0x3FF) << 10) + 0x10000 + (second & 0x3FF);
    }
}
