package com.telletix.dpa.database.oracle.whatif;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Parses execution plan predicates (both filter and access predicates)
 */
public final class OraclePredicateParser {
    /**
     * Captures the second quoted name of a qualified reference, so "T"."COL" = 1 yields COL; the
     * lazy groups keep each match within one pair of quotes.
     */
    private static final Pattern PREDICATE_WITH_SCHEMA = Pattern.compile("\".*?\"\\.\"(.*?)\"");
    private static final Pattern PREDICATE_WITHOUT_SCHEMA = Pattern.compile("\"(.*?)\"");

    private OraclePredicateParser() {

    }

    /**
     * Extracts the columns straight from the filter predicate string
     */
    public static List<String> getPredicateColumns(String filterPredicate) {
        if (StringUtils.isBlank(filterPredicate)) {
            return List.of();
        }

        // Qualified names take priority; unqualified names are read only when no qualified name is
        // found, so a mixed predicate returns just its qualified columns.
        List<String> columns = getPredicateColumns(PREDICATE_WITH_SCHEMA, filterPredicate);

        if (columns.isEmpty()) {
            columns = getPredicateColumns(PREDICATE_WITHOUT_SCHEMA, filterPredicate);
        }

        return columns;
    }

    /**
     * Columns come back in first-seen order, each at most once.
     */
    private static List<String> getPredicateColumns(Pattern pattern, String filterPredicate) {
        List<String> columns = new ArrayList<>();
        Matcher matcher = pattern.matcher(filterPredicate);
        while (matcher.find()) {
            String columnName = matcher.group(1);
            // Avoid adding duplicates - filters can have multiple conditions on the same column
            // e.g. ("#KEY" = 'Job' AND "STEP_NUMBER" = 0 AND "STEP_NUMBER" = 2).
            if (!columns.contains(columnName)) {
                columns.add(columnName);
            }

        }
        return columns;
    }

    /**
     * Compares predicates ignoring optional brackets
     */
    public static boolean arePredicatesEqual(String filterPredicate, String accessPredicate) {
        //Equals method from stringUtils can return false for <pred> <-> (<pred>) and vice-versa but they are
        //treated as equivalent here
        if (StringUtils.equalsIgnoreCase(filterPredicate, accessPredicate)) {
            //Shortcut, same strings mean same strings
            return true;
        }
        if (filterPredicate == null || accessPredicate == null) {
            return false;
        }
        final boolean filterParenthesis = filterPredicate.startsWith("(") && filterPredicate.endsWith(")");
        final boolean accessParenthesis = accessPredicate.startsWith("(") && accessPredicate.endsWith(")");
        // One layer of brackets is stripped, and only when exactly one side is wrapped: "(A=1)"
        // matches "a=1", but "((A=1))" does not match "A=1".
        if (filterParenthesis == accessParenthesis) {
            return false;
        } else if (filterParenthesis
            && StringUtils.equalsIgnoreCase(filterPredicate.substring(1, filterPredicate.length() - 1), accessPredicate)) {
            return true;
        } else if (accessParenthesis
            && StringUtils.equalsIgnoreCase(filterPredicate, accessPredicate.substring(1, accessPredicate.length() - 1))) {
            return true;
        }
        return false;
    }
}
