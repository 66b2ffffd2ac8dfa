/*
 * Extracts upper-case, deduplicated column names from a filter predicate text, returning an empty
 * list for blank input.
 */
package com.telletix.dpa.database.mysql.indexadvisor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/** MySQL Predicate parser */
public class MySQLPredicateParser {

  /**
   * Takes the word after a dot, e.g. "t.status = 1" yields status.
   */
  private static final Pattern PREDICATE_WITH_ALIAS = Pattern.compile("\\.(\\w+)");
  /**
   * Used only when no dotted name is found; it needs a space after "(" or before ")", e.g.
   * "(status = 1)" yields status.
   */
  private static final Pattern PREDICATE_WITHOUT_ALIAS =
      Pattern.compile("\\(([a-zA-Z]+\\w*) | ([a-zA-Z]+\\w*)\\)");

  private MySQLPredicateParser() {}

  public static List<String> getPredicateColumns(String filterPredicate) {
    if (StringUtils.isBlank(filterPredicate)) {
      return List.of();
    }
    List<String> columns = getPredicateColumns(PREDICATE_WITH_ALIAS, filterPredicate);
    if (columns.isEmpty()) {
      columns = getPredicateColumns(PREDICATE_WITHOUT_ALIAS, filterPredicate);
    }
    return columns;
  }

  private static List<String> getPredicateColumns(Pattern pattern, String filterPredicate) {
    Set<String> columns = new HashSet<>();
    Matcher matcher = pattern.matcher(filterPredicate);
    while (matcher.find()) {
      String columnName = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
      // Digit-only matches such as the 5 in "1.5" are skipped; the set drops duplicates and order.
      if (!StringUtils.isNumeric(columnName)) {
        columns.add(columnName.toUpperCase());
      }
    }
    return new ArrayList<>(columns);
  }
}
