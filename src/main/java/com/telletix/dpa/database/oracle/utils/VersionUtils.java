/*
 * Extracts a version number from the text a database returns when asked for its version. It first
 * takes the token after "Release". When that token parses to a version inside the lower-bounded
 * range and the text also contains "- Production" and "Version", it replaces the result with
 * whatever follows "Version ".
 */
package com.telletix.dpa.database.oracle.utils;

import com.telletix.dpa.core.domain.Version;
import com.telletix.dpa.core.domain.VersionImpl;
import com.telletix.dpa.core.domain.VersionRange;
import com.telletix.dpa.database.oracle.OracleVersion;

import java.util.stream.Stream;

public final class VersionUtils {

    private VersionUtils() {
    }

    public static String getOracleVersionFromQueryResult(String result) {
        // The client returns a string with the version in free-text prose, so we have to do some work to extract out the
        // version string.
        int startIndex = result.indexOf("Release");
        final int RELEASE_LENGTH = "Release".length();
        // Skips "Release" plus one space, then cuts at " -". For "... Release 19.0.0.0.0 -
        // Production Version 19.3.0.0.0" this gives "19.0.0.0.0", and when the range check passes
        // the later branch turns it into "19.3.0.0.0". If " -" is absent, substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        String version = result.substring(startIndex + RELEASE_LENGTH + 1);
        int endIndex = version.indexOf(" -");
        version = version.substring(0, endIndex);
        Version dbVersion = new VersionImpl(version);
        if (VersionRange.lowerBound(OracleVersion._18).contains(dbVersion)) { // >= 18c
            boolean containsPatternCorrection = Stream.of("Release", "- Production", "Version").allMatch(result::contains);
            if (containsPatternCorrection) {
                String v = result;
                String RELEASE_QUALIFIER = "- Production";
                startIndex = v.indexOf(RELEASE_QUALIFIER);
                if (startIndex > 0) {
                    v = v.substring(startIndex);

                    String RELEASE_VERSION = "Version";
                    final String ADDITIONAL_SPACE = " ";
                    startIndex = v.indexOf(RELEASE_VERSION);
                    v = v.substring(startIndex + RELEASE_VERSION.length() + ADDITIONAL_SPACE.length());

                    endIndex = v.length();
                    version = v.substring(0, endIndex);
                }
            }
        }
        return version;
    }

}
