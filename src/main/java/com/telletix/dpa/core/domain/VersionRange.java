package com.telletix.dpa.core.domain;

/** Versions from a lower bound (inclusive) up to an upper bound (exclusive). */
public class VersionRange {

    public static final VersionRange UNLIMITED = new VersionRange(VersionImpl.MINIMUM, VersionImpl.MAXIMUM);

    private final Version lowerBound;
    private final Version upperBound;

    public VersionRange(final Version lowerBound, final Version upperBound) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    /** @return the range of every version from {@code lowerBound} on */
    public static VersionRange lowerBound(final Version lowerBound) {
        return new VersionRange(lowerBound, VersionImpl.MAXIMUM);
    }

    public boolean contains(final Version version) {
        // The lower bound is inclusive; missing numbers count as 0, so "2" is in a range starting
        // at "2.0".
        return VersionImpl.compare(version, lowerBound) >= 0
                && (upperBound == VersionImpl.MAXIMUM || VersionImpl.compare(version, upperBound) < 0);
    }

    @Override
    public String toString() {
        return "[" + lowerBound + ", " + upperBound + ")";
    }
}
