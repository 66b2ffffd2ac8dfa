/*
 * Derives an edition name from the full version() banner. It falls back to the PostgreSQL type
 * name when the banner is blank or does not match.
 */
package com.telletix.dpa.database.postgres.utils;

import com.telletix.dpa.database.domain.enums.DatabaseType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public final class PostgreSqlEditionUtils {

    /**
     * Group 1 is the word before the version number. Group 2 is the text in parentheses right
     * after it, captured only when that text contains Enterprise, with trailing version digits
     * trimmed. For example, 'PostgreSQL 15.2 on x86_64' gives group 1 'PostgreSQL' and no group 2.
     */
    private static final Pattern EDITION_NORMALIZER_PATTERN = Pattern.compile("^(\\w+) [\\d.]+\\s*(?:\\((?=[^)]*Enterprise)([^)]*?)\\s*[\\d.]*\\))?.*");

    private PostgreSqlEditionUtils() {}

    public static String parsePostgreSqlEdition(String fullVersionString) {
        if (StringUtils.isNotBlank(fullVersionString)) {
            Matcher matcher = EDITION_NORMALIZER_PATTERN.matcher(fullVersionString);
            if (matcher.matches()) {
                // Prefer the Enterprise edition name given in parentheses, if any
                if (StringUtils.isNotBlank(matcher.group(2))) {
                    return matcher.group(2);
                } else {
                    return matcher.group(1);
                }
            }
        }
        return DatabaseType.POSTGRESQL.getName();
    }
}
