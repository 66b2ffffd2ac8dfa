/*
 * Extracts column names from a PostgreSQL plan filter predicate to build index column lists.
 * Alias-qualified names are tried first, and unqualified names next to parentheses only when none
 * are found. Duplicates and purely numeric matches are dropped.
 */
package com.telletix.dpa.database.postgres.indexadvisor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class PostgresPredicateParser {

    private PostgresPredicateParser() {}

    // column qualified by an alias, e.g. "t.col"
    private static final Pattern PREDICATE_WITH_ALIAS = Pattern.compile("\\.(\\w+)");
    // unqualified column right after an opening or before a closing parenthesis
    private static final Pattern PREDICATE_WITHOUT_ALIAS = Pattern.compile("\\(([a-zA-Z]+\\w*) | ([a-zA-Z]+\\w*)\\)");

    /**
     * Null or blank input gives an empty immutable list; "((o.status = 'x') AND (o.qty > 5))"
     * gives status and qty in set order.
     */
    public static List<String> getPredicateColumns(final String filterPredicate) {
        if (StringUtils.isBlank(filterPredicate)) {
            return List.of();
        }

        List<String> columns = getPredicateColumns(PREDICATE_WITH_ALIAS, filterPredicate);
        if (columns.isEmpty()) {
            columns = getPredicateColumns(PREDICATE_WITHOUT_ALIAS, filterPredicate);
        }

        return columns;
    }

    private static List<String> getPredicateColumns(final Pattern pattern, final String filterPredicate) {
        Set<String> columns = new HashSet<>();
        final Matcher matcher = pattern.matcher(filterPredicate);
        while (matcher.find()) {
            // The fallback pattern matches either "(name " or " name)", so exactly one group is
            // set; the alias pattern has only group 1.
            final String columnName = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
            // Numeric matches, such as the 5 in 1.5 caught by the alias pattern, are not columns.
            if (!StringUtils.isNumeric(columnName)) {
                columns.add(columnName);
            }
        }

        return new ArrayList<>(columns);
    }
}
