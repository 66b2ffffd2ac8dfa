/*
 * Checks the PostgreSQL statement normalizer from end to end: each test sends raw SQL through
 * parse, normalize and render, in that order, and compares the user-friendly text. Literal
 * constants become ? placeholders, and IN lists and multi-row VALUES collapse to
 * repeated-parameter markers. Keywords come out in upper case, unquoted identifiers in lower case,
 * and quoted identifiers keep their case. Lexical problems are either tolerated or raised as
 * ScannerException with a fixed message.
 */
package com.telletix.dpa.database.postgresql;

import com.telletix.dpa.database.postgresql.lexer.exception.ScannerException;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class PostgreSqlNormalizerTest
{
    private static final int PG_15 = 150004;

    private final PostgreSqlNormalizer normalizer = new PostgreSqlNormalizer(PG_15);

    /**
     * Chains the three normalizer stages, each taking the previous one's output, so a
     * ScannerException from parse reaches the calling test unchanged.
     */
    private String normalize(String sql) throws ScannerException
    {
        return normalizer.render(normalizer.normalize(normalizer.parse(sql))).getSqlTextUserFriendly();
    }

    @Nested
    class Parameterization
    {
        @Test
        void constantsBecomeParams() throws ScannerException
        {
            // The negative literal -3 becomes one ? rather than a minus sign followed by a
            // parameter, just as 42, 'bob' and 1.5 do.
            assertEquals("SELECT * FROM orders WHERE id = ? AND city = ? AND price > ? AND delta = ?",
                    normalize("select * from orders where id = 42 and city = 'bob' and price > 1.5 and delta = -3"));
        }

        @Test
        void inListBecomesOneMultiParam() throws ScannerException
        {
            // The three list elements become a single ?+ marker, so IN lists of any length
            // normalize to the same text.
            assertEquals("SELECT * FROM t WHERE id IN (?+)",
                    normalize("select * from t where id in (1, 2, 3)"));
        }

        @Test
        void multiRowValuesBecomeMultiTupleParam() throws ScannerException
        {
            // Each row tuple renders as (?+) and the trailing + marks the repeated rows, so three
            // rows give the same text as more rows would.
            assertEquals("INSERT INTO t (a, b) VALUES(?+)+",
                    normalize("insert into t (a, b) values (1, 'x'), (2, 'y'), (3, 'z')"));
        }

        @Test
        void isNullIsKept() throws ScannerException
        {
            // IS NULL and IS NOT NULL stay literal, but a NULL compared with = is treated as a
            // constant and replaced.
            assertEquals("SELECT * FROM t WHERE a IS NULL AND b IS NOT NULL AND c = ?",
                    normalize("select * from t where a is null and b is not null and c = null"));
        }
    }

    @Nested
    class Words
    {
        @Test
        void keywordsAreUpperCase() throws ScannerException
        {
            // Keywords are upper-cased while the unquoted identifiers A and T are folded to lower
            // case.
            assertEquals("SELECT a FROM t ORDER BY a DESC",
                    normalize("SeLeCt A from T order by a desc"));
        }

        @Test
        void quotedIdentifiersAreKept() throws ScannerException
        {
            // The quoted "MyCol" keeps its quotes and case while the unquoted MyCol folds to
            // mycol, so the two stay distinct.
            assertEquals("SELECT \"MyCol\", mycol FROM \"My Table\"",
                    normalize("select \"MyCol\", MyCol from \"My Table\""));
        }
    }

    @Nested
    class LexicalErrors
    {
        @Test
        void unterminatedStringIsTolerated() throws ScannerException
        {
            // A string literal missing its closing quote still becomes a parameter instead of
            // raising.
            assertEquals("SELECT * FROM t WHERE city = ?",
                    normalize("select * from t where city = 'abc"));
        }

        @Test
        void zeroLengthQuotedIdentifierIsRejected()
        {
            // An empty pair of double quotes is a lexical error, and the exact message text is
            // part of the contract.
            ScannerException e = assertThrows(ScannerException.class, () -> normalize("select \"\" from t"));
            assertEquals("zero-length delimited identifier", e.getMessage());
        }
    }
}
