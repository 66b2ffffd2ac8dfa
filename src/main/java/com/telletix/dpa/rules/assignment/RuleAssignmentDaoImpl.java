/*
 * Stores rule assignments in the CON_RULE_ASSIGNMENT table through the JdbcTemplate supplied by
 * JdbcDaoSupport. Two static helpers translate between RuleAssignableEntityType and a one-letter
 * database code. Only ALERT has a code, so any other type, or any other code read back, throws
 * IllegalArgumentException. Methods taking a list of rule ids skip empty lists; otherwise they run
 * one statement per sublist that CollectionUtils splits off with size 1000, bound to a named IN
 * parameter. Two nested extractors turn result sets into the assignment views.
 */
package com.telletix.dpa.rules.assignment;

import com.telletix.dpa.core.utils.CollectionUtils;
import com.telletix.dpa.rules.domain.AggregatedRuleAssignments;
import com.telletix.dpa.rules.domain.RuleAssignableEntityType;
import com.telletix.dpa.rules.domain.RuleAssignments;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.intellij.lang.annotations.Language;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class RuleAssignmentDaoImpl extends JdbcDaoSupport implements RuleAssignmentDao {
  private static final Logger LOGGER = LoggerFactory.getLogger(RuleAssignmentDaoImpl.class);

  @Language("SQL")
  private static final String GET_RULE_FOR_ENTITY =
      "select RULE_ID from CON_RULE_ASSIGNMENT "
          + "where ENTITY_ID = ? and ENTITY_TYPE = ?";

  @Language("SQL")
  private static final String GET_ALL_ASSIGNMENTS =
      "select ENTITY_ID, ENTITY_TYPE, RULE_ID from CON_RULE_ASSIGNMENT";

  @Language("SQL")
  private static final String GET_ASSIGNMENTS_FOR_ENTITY_TYPE =
      "select ENTITY_ID, RULE_ID from CON_RULE_ASSIGNMENT "
          + "where ENTITY_TYPE = ?";

  /**
   * NamedParameterJdbcTemplate expands the list bound to :ruleIds into one positional marker per
   * id.
   */
  @Language("SQL")
  private static final String GET_ASSIGNMENTS_FOR_RULE_SUBSET =
      "select ENTITY_ID, ENTITY_TYPE from CON_RULE_ASSIGNMENT "
          + "where RULE_ID in (:ruleIds)";

  @Language("SQL")
  private static final String GET_USERNAMES =
      "select USERNAME from CON_RULE_ASSIGNMENT where RULE_ID = ?";

  /**
   * Column order is type, entity, rule, username. createAssignment passes its arguments in this
   * order, not in its parameter order.
   */
  @Language("SQL")
  private static final String INSERT_ASSIGNMENT =
      "insert into CON_RULE_ASSIGNMENT(ENTITY_TYPE, ENTITY_ID, RULE_ID, USERNAME) "
          + "values (?, ?, ?, ?)";

  @Language("SQL")
  private static final String DELETE_ASSIGNMENT =
      "delete from CON_RULE_ASSIGNMENT where ENTITY_ID = ? and ENTITY_TYPE = ?";

  @Language("SQL")
  private static final String DELETE_ASSIGNMENTS_FOR_RULES =
      "delete from CON_RULE_ASSIGNMENT where RULE_ID in (:ruleIds)";

  @Language("SQL")
  private static final String DELETE_ALL_ASSIGNMENTS =
      "delete from CON_RULE_ASSIGNMENT";

  /**
   * No matching row makes queryForObject throw EmptyResultDataAccessException. That exception is
   * logged and becomes a null result, so callers see null for an entity with no rule.
   */
  @Override
  @Nullable
  public Integer getRuleForEntity(final int entityId,
                                  @NotNull final RuleAssignableEntityType entityType) {
    try {
      return getJdbcTemplate().queryForObject(
              GET_RULE_FOR_ENTITY,
              Integer.class,
              entityId,
              getEntityTypeIdentifierInDatabase(entityType));
    } catch (EmptyResultDataAccessException e) {
      LOGGER.error("Rule assignment of entityId: {} could not be retrieved.", entityId, e);
    }

    return null;
  }

  /**
   * Returns one username per assignment row of the rule, so a user who assigned it to several
   * entities appears several times. A rule with no assignments gives an empty list.
   */
  @Override
  public List<String> getAssignerUsernames(int ruleId) {
    return getJdbcTemplate().queryForList(GET_USERNAMES, String.class, ruleId);
  }

  @Override
  public void createAssignment(final int ruleId,
                               final int entityId,
                               @NotNull final RuleAssignableEntityType entityType,
                               final String assignedBy) {
    getJdbcTemplate().update(
            INSERT_ASSIGNMENT,
            getEntityTypeIdentifierInDatabase(entityType),
            entityId,
            ruleId,
            assignedBy);
  }

  @Override
  public void deleteAssignment(final int entityId,
                               @NotNull final RuleAssignableEntityType entityType) {
    getJdbcTemplate().update(DELETE_ASSIGNMENT, entityId, getEntityTypeIdentifierInDatabase(entityType));
  }

  @Override
  public RuleAssignments getAllAssignments() {
    return getJdbcTemplate().query(GET_ALL_ASSIGNMENTS, new AssignmentResultSetExtractor());
  }

  /**
   * Maps entity id to rule id for one entity type. See the extractor for how repeated entity ids
   * are handled.
   */
  @Override
  public Map<Integer, Integer> getEntityTypeSpecificAssignments(
      @NotNull final RuleAssignableEntityType entityType) {

    return getJdbcTemplate().query(
        GET_ASSIGNMENTS_FOR_ENTITY_TYPE,
        new EntityTypeSpecificAssignmentExtractor(),
        getEntityTypeIdentifierInDatabase(entityType));
  }

  @Override
  public void deleteAllAssignments() {
    getJdbcTemplate().update(DELETE_ALL_ASSIGNMENTS);
  }

  /**
   * Returns at once on an empty list, which would otherwise expand to an empty IN clause. Each
   * batch builds its own NamedParameterJdbcTemplate over the shared JdbcTemplate and runs its own
   * delete. Without an enclosing transaction, a failure in a later batch leaves earlier batches
   * applied.
   */
  @Override
  public void deleteAssignmentsForRuleSubset(@NotNull List<Integer> ruleIds) {
    if (ruleIds.isEmpty()) {
      return;
    }

    CollectionUtils.splitListIntoSublists(ruleIds, 1000)
        .forEach(idsBatch -> {
          var in = new MapSqlParameterSource();
          in.addValue("ruleIds", idsBatch);

          NamedParameterJdbcTemplate stmt =
              new NamedParameterJdbcTemplate(getJdbcTemplate());
          stmt.update(DELETE_ASSIGNMENTS_FOR_RULES, in);
        });
  }

  /**
   * Groups entity ids by entity type into one AggregatedRuleAssignments across all batches. The
   * per-type sets collapse an entity assigned to several of the rules into a single entry. An
   * empty id list returns an empty result without querying.
   */
  @Override
  public AggregatedRuleAssignments getAggregatedAssignments(@NotNull List<Integer> ruleIds) {
    var assignments = new AggregatedRuleAssignments();
    if (ruleIds.isEmpty()) {
      return assignments;
    }

    CollectionUtils.splitListIntoSublists(ruleIds, 1000).forEach(idsBatch -> {
      var in = new MapSqlParameterSource();
      in.addValue("ruleIds", idsBatch);

      var stmt = new NamedParameterJdbcTemplate(getJdbcTemplate());
      stmt.query(
          GET_ASSIGNMENTS_FOR_RULE_SUBSET,
          in,
          rs -> {
            // This lambda is a row callback invoked once per row, so it reads the current row
            // without calling next().
            int entityId = rs.getInt("ENTITY_ID");
            String entityTypeString = rs.getString("ENTITY_TYPE");
            RuleAssignableEntityType entityType = getRuleAssignableEntityType(entityTypeString);

            assignments.computeIfAbsent(entityType, __ -> new HashSet<>()).add(entityId);
          }
      );
    });

    return assignments;
  }

  /**
   * Reads every row into RuleAssignments. An unknown type code aborts the whole extraction with
   * IllegalArgumentException.
   */
  public static class AssignmentResultSetExtractor implements ResultSetExtractor<RuleAssignments> {
    @Override
    public RuleAssignments extractData(final ResultSet rs) throws SQLException, DataAccessException {
      final var assignments = new RuleAssignments();
      while (rs.next()) {
        int ruleId = rs.getInt("RULE_ID");
        int entityId = rs.getInt("ENTITY_ID");
        String entityTypeString = rs.getString("ENTITY_TYPE");
        RuleAssignableEntityType entityType = getRuleAssignableEntityType(entityTypeString);

        assignments.addRecord(ruleId, entityType, entityId);
      }
      return assignments;
    }
  }

  public static class EntityTypeSpecificAssignmentExtractor
      implements ResultSetExtractor<Map<Integer, Integer>> {

    @Override
    public Map<Integer, Integer> extractData(final ResultSet rs)
        throws SQLException, DataAccessException {

      final var entityToRuleAssignments = new HashMap<Integer, Integer>();

      while (rs.next()) {
        int ruleId = rs.getInt("RULE_ID");
        int entityId = rs.getInt("ENTITY_ID");

        // Keyed by entity id, so if an entity had two rows of this type, the later row's rule id
        // replaces the earlier one.
        entityToRuleAssignments.put(entityId, ruleId);
      }

      return entityToRuleAssignments;
    }

  }

  /**
   * Converts the entity type in the database to the enum {@link RuleAssignableEntityType}.
   *
   * @param entityType the type of the entity which is received from the database
   * @return the corresponding {@link RuleAssignableEntityType}
   * @throws IllegalArgumentException if there is no corresponding {@link RuleAssignableEntityType}
   */
  private static RuleAssignableEntityType getRuleAssignableEntityType(String entityType) {
    // Only the code A is recognised. A null column value also reaches the exception branch.
    if ("A".equals(entityType)) {
      return RuleAssignableEntityType.ALERT;
    } else {
      throw new IllegalArgumentException("Unknown entity type: " + entityType);
    }
  }

  /**
   * Converts the {@link RuleAssignableEntityType} enum to string identifiers
   * which are used in the database.
   *
   * @param entityType the type of the entity
   * @return the corresponding string identifier which is used in the database
   * @throws IllegalArgumentException if there is no corresponding string identifier
   */
  private static String getEntityTypeIdentifierInDatabase(RuleAssignableEntityType entityType) {
    // Inverse of the method above. Adding an entity type needs a matching change in both.
    if (entityType == RuleAssignableEntityType.ALERT) {
      return "A";
    } else {
      throw new IllegalArgumentException("Unknown entity type: " + entityType);
    }
  }
}
