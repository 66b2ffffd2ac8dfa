package com.telletix.dpa.core.domain;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Version parsed from its text form, e.g. "10.11.6-MariaDB" or "16.0 SP03 PL07": the leading numbers separated by
 * dots are the version, the rest is vendor text kept in the raw version.
 */
public class VersionImpl implements Version, Comparable<VersionImpl> {

    public static final VersionImpl MINIMUM = new VersionImpl(0);
    public static final VersionImpl MAXIMUM = new VersionImpl(Integer.MAX_VALUE);

    /**
     * Takes only the leading dotted digits after optional whitespace: "10.11.6-MariaDB" gives 10,
     * 11, 6 and "16.0 SP03 PL07" gives 16, 0.
     */
    private static final Pattern VERSION_NUMBERS = Pattern.compile("^\\s*(\\d+(?:\\.\\d+)*)");

    private final String rawVersion;
    private final int[] versionNumbers;

    /**
     * @param version text that starts with the version numbers
     * @throws NumberFormatException when the text does not start with a number
     */
    public VersionImpl(final String version) {
        this.rawVersion = version;
        // Null or blank text yields no numbers: isValid() is false, yet it compares equal to "0".
        if (version == null || version.isBlank()) {
            this.versionNumbers = new int[0];
            return;
        }
        final Matcher matcher = VERSION_NUMBERS.matcher(version);
        if (!matcher.find()) {
            throw new NumberFormatException("Version '" + version + "' does not start with a number.");
        }
        // A number above Integer.MAX_VALUE makes parseInt throw NumberFormatException.
        this.versionNumbers = Arrays.stream(matcher.group(1).split("\\.")).mapToInt(Integer::parseInt).toArray();
    }

    public VersionImpl(final int... versionNumbers) {
        // Copied in and out, so the numbers cannot change after construction.
        this.versionNumbers = versionNumbers.clone();
        this.rawVersion = toParsedVersion(this.versionNumbers);
    }

    @Override
    public int[] getVersionNumbers() {
        return versionNumbers.clone();
    }

    public String getRawVersion() {
        return rawVersion;
    }

    public String getParsedVersion() {
        return toParsedVersion(versionNumbers);
    }

    /** @return true when the version has at least one number */
    public boolean isValid() {
        return versionNumbers.length > 0;
    }

    @Override
    public int compareTo(final VersionImpl other) {
        return compare(this, other);
    }

    /** Compares two versions number by number; missing numbers count as 0. */
    public static int compare(final Version first, final Version second) {
        final int[] a = first.getVersionNumbers();
        final int[] b = second.getVersionNumbers();
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            final int result = Integer.compare(i < a.length ? a[i] : 0, i < b.length ? b[i] : 0);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    private static String toParsedVersion(final int[] numbers) {
        return Arrays.stream(numbers).mapToObj(String::valueOf).collect(Collectors.joining("."));
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof VersionImpl && compare(this, (VersionImpl) o) == 0;
    }

    @Override
    public int hashCode() {
        int length = versionNumbers.length;
        // Trailing zeros are dropped because equals treats "1.0" and "1" as equal; both hash like
        // [1].
        while (length > 0 && versionNumbers[length - 1] == 0) {
            length--;
        }
        return Arrays.hashCode(Arrays.copyOf(versionNumbers, length));
    }

    @Override
    public String toString() {
        // The text as given, which is null for a null input.
        return rawVersion;
    }
}
