/*
 * Stores custom rules in the CON_RULE_DEFINITION table through Spring JDBC, one row per rule with
 * ID, NAME, DESCRIPTION and RULE_EXPRESSION. New ids come from KeyGeneratorDao instead of the
 * database, and reads turn rows into Rule objects through RuleRowMapper. The name checks count
 * matching rows, and bulk deletion splits the id list into batches that are bound as a named IN
 * list.
 */
package com.telletix.dpa.rules;

import com.zaltadex.iwc.core.dao.KeyGeneratorDao;
import com.telletix.dpa.core.utils.CollectionUtils;
import com.telletix.dpa.core.utils.SpringJdbcUtils;
import com.telletix.dpa.rules.domain.Rule;
import com.telletix.dpa.rules.domain.RuleData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.intellij.lang.annotations.Language;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * Implementation of {@link RuleManagementDao}.
 */
public class RuleManagementDaoImpl extends JdbcDaoSupport implements RuleManagementDao {

    @Language("SQL")
    private static final String GET_RULE_BY_ID = "select ID, NAME, DESCRIPTION, RULE_EXPRESSION " +
            "from CON_RULE_DEFINITION where ID = ?";

    @Language("SQL")
    private static final String CHECK_NAME_COLLISION_CREATE = "select COUNT(*) from CON_RULE_DEFINITION " +
            "where NAME = ?";

    @Language("SQL")
    private static final String FIND_RULE_ID_BY_NAME = "select ID from CON_RULE_DEFINITION where NAME = ?";

    /**
     * Excludes the rule's own ID, so keeping a rule's current name during an update does not count
     * as a collision.
     */
    @Language("SQL")
    private static final String CHECK_NAME_COLLISION_UPDATE = "select COUNT(*) from CON_RULE_DEFINITION " +
            "where NAME = ? and ID <> ?";

    @Language("SQL")
    private static final String CHECK_RULE_EXISTS = "select COUNT(*) from CON_RULE_DEFINITION " +
            "where ID = ?";

    @Language("SQL")
    private static final String GET_ALL_RULES = "select ID, NAME, DESCRIPTION, RULE_EXPRESSION from " +
            "CON_RULE_DEFINITION";

    @Language("SQL")
    private static final String INSERT_RULE = "insert into CON_RULE_DEFINITION (ID, NAME, DESCRIPTION, " +
            "RULE_EXPRESSION) values (?, ?, ?, ?)";

    @Language("SQL")
    private static final String UPDATE_RULE = "update CON_RULE_DEFINITION set NAME = ?, " +
            "DESCRIPTION = ?, RULE_EXPRESSION = ? where ID = ?";

    @Language("SQL")
    private static final String DELETE_RULE = "delete from CON_RULE_DEFINITION where ID = ?";

    @Language("SQL")
    private static final String DELETE_RULES = "delete from CON_RULE_DEFINITION where ID in (:ids)";

    @Language("SQL")
    private static final String DELETE_ALL_RULES = "delete from CON_RULE_DEFINITION";

    public KeyGeneratorDao keyGeneratorDao;

    public RuleManagementDaoImpl(KeyGeneratorDao keyGeneratorDao) {
        this.keyGeneratorDao = keyGeneratorDao;
    }

    @Override
    public Rule getRule(int ruleId) {
        // singleResult returns null when no row matches, which is how a missing rule becomes a
        // null Rule.
        return DataAccessUtils.singleResult(
                getJdbcTemplate().query(GET_RULE_BY_ID, new RuleRowMapper(), ruleId));
    }

    @Override
    @NotNull
    public List<Rule> getRules() {
        return getJdbcTemplate().query(GET_ALL_RULES, new RuleRowMapper());
    }

    @NotNull
    @Override
    public Rule insertRule(@NotNull RuleData ruleData) {
        // The key generator returns a wider value that is cast to int to match the Rule id type.
        int newId = (int) keyGeneratorDao.generateKey("CON_RULE_DEFINITION", "ID");
        getJdbcTemplate()
                .update(INSERT_RULE, newId, ruleData.getName(), ruleData.getDescription(), ruleData.getRuleExpression());
        // Built from the given data and not read back from the table.
        return new Rule(
                newId,
                new RuleData(ruleData.getName(), ruleData.getDescription(), ruleData.getRuleExpression()));
    }

    @Override
    public int updateRule(int ruleId, @NotNull RuleData ruleData) {
        return getJdbcTemplate()
                .update(UPDATE_RULE, ruleData.getName(), ruleData.getDescription(), ruleData.getRuleExpression(), ruleId);
    }

    @Override
    public boolean canRuleBeCreated(String ruleName) {
        // A null name returns false without querying; otherwise the name is free only when the
        // count is exactly 0.
        return ruleName != null &&
                getJdbcTemplate().queryForObject(CHECK_NAME_COLLISION_CREATE, Integer.class, ruleName) == 0;
    }

    @Override
    public boolean canRuleBeUpdated(int ruleId, String ruleName) {
        return ruleName != null &&
                getJdbcTemplate().queryForObject(CHECK_NAME_COLLISION_UPDATE, Integer.class, ruleName, ruleId) == 0;
    }

    @Override
    public boolean doesRuleExist(int ruleId) {
        // True when at least one row has this id.
        return getJdbcTemplate().queryForObject(CHECK_RULE_EXISTS, Integer.class, ruleId) > 0;
    }

    @Override
    public boolean checkRuleExist(String name) {
        // Negation of canRuleBeCreated, so a null name gives true here because canRuleBeCreated
        // returns false for it without querying.
        return !canRuleBeCreated(name);
    }

    @Override
    public int getRuleId(String name) {
        return SpringJdbcUtils.queryForInt(
                getJdbcTemplate(), FIND_RULE_ID_BY_NAME, name);
    }

    @Override
    public int deleteRule(int ruleId) {
        return getJdbcTemplate().update(DELETE_RULE, ruleId);
    }

    @Override
    public void deleteRules() {
        getJdbcTemplate().update(DELETE_ALL_RULES);
    }

    @Override
    public int deleteRules(@Nullable List<Integer> ruleIds) {
        // Returning early for a null or empty list means no statement with an empty IN list is
        // ever sent.
        if (ruleIds == null || ruleIds.isEmpty()) {
            return 0;
        }

        // The ids are split by CollectionUtils.splitListIntoSublists with a size of 1000; each
        // sublist runs its own delete, and the per-batch row counts are summed into the result.
        return CollectionUtils.splitListIntoSublists(ruleIds, 1000)
                .stream()
                .mapToInt(idsBatch -> {
                    final MapSqlParameterSource in = new MapSqlParameterSource();
                    in.addValue("ids", idsBatch);
                    // NamedParameterJdbcTemplate expands the list bound to :ids into one
                    // placeholder per id, which the plain JdbcTemplate would not do.
                    return new NamedParameterJdbcTemplate(getJdbcTemplate()).update(DELETE_RULES, in);
                }).sum();
    }

    private static class RuleRowMapper implements RowMapper<Rule> {

        @Override
        public Rule mapRow(ResultSet resultSet, int i) throws SQLException {
            // Columns are read by name, so the row index argument is not needed.
            return new Rule(
                    resultSet.getInt("ID"),
                    new RuleData(resultSet.getString("NAME"),
                            resultSet.getString("DESCRIPTION"),
                            resultSet.getString("RULE_EXPRESSION")));
        }
    }
}
