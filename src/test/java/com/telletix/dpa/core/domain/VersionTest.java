/*
 * Pins how VersionImpl reads version text and compares versions, and how VersionRange bounds them.
 */
package com.telletix.dpa.core.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VersionTest {

    @Test
    void parsesTheLeadingNumbersAndKeepsTheVendorText() {
        VersionImpl mariaDb = new VersionImpl("10.11.6-MariaDB");
        assertEquals("10.11.6", mariaDb.getParsedVersion());
        assertEquals("10.11.6-MariaDB", mariaDb.getRawVersion());
        // Only the leading dotted numbers count: trailing vendor words are dropped, text starting
        // with a word fails to parse, and empty text gives an invalid version.
        assertEquals("16.0", new VersionImpl("16.0 SP03 PL07").getParsedVersion());
        assertThrows(NumberFormatException.class, () -> new VersionImpl("MariaDB 10"));
        assertFalse(new VersionImpl("").isValid());
    }

    @Test
    void comparesNumberByNumberNotAsText() {
        // 10.2 beats 9.6.24 because 10 exceeds 9 as a number, though as text 1 sorts before 9.
        assertTrue(new VersionImpl("10.2").compareTo(new VersionImpl("9.6.24")) > 0);
        assertTrue(new VersionImpl("5.6.9").compareTo(new VersionImpl("5.6.10")) < 0);
        // Missing trailing parts count as zero, so 12, 12.0 and 12.0.0 compare equal and are equal
        // objects.
        assertEquals(0, new VersionImpl("12").compareTo(new VersionImpl("12.0.0")));
        assertEquals(new VersionImpl("12"), new VersionImpl("12.0"));
    }

    @Test
    void rangeHoldsItsLowerBoundButNotItsUpperBound() {
        VersionRange range = new VersionRange(new VersionImpl("9.6"), new VersionImpl("10"));
        assertTrue(range.contains(new VersionImpl("9.6.0")));
        assertTrue(range.contains(new VersionImpl("9.6.24")));
        // The range is half-open: 9.6.0 equals the lower bound and is inside, while 10.0 equals
        // the upper bound and is outside.
        assertFalse(range.contains(new VersionImpl("10.0")));
        assertFalse(range.contains(new VersionImpl("9.5.25")));
    }

    @Test
    void lowerBoundRangeIsOpenAbove() {
        VersionRange range = VersionRange.lowerBound(new VersionImpl(5, 6, 10));
        assertTrue(range.contains(new VersionImpl("8.0.36")));
        assertFalse(range.contains(new VersionImpl("5.6.9")));
        assertTrue(VersionRange.UNLIMITED.contains(new VersionImpl("0.1")));
    }
}
