/*
 * Stores what-if index recommendations for one database in tables whose names end with that
 * database's id. saveRecommendedIndex looks up the index row by its SQL text and inserts one only
 * when none exists. It then adds one source row per recommendation source, each with its own
 * generated key. getRecommendedIndexId hands out either the stored index ID or a fresh key without
 * inserting anything. Subclasses share databaseId, the cost-saving coefficient and the wait-limit
 * parameter lookup.
 */
package com.telletix.dpa.database.whatif;

import com.zaltadex.ignite.common.parameters.service.ParameterService;
import com.zaltadex.iwc.core.dao.KeyGeneratorDao;
import com.telletix.dpa.database.whatif.domain.WhatIfRecommendation;
import com.telletix.dpa.database.whatif.domain.WhatIfRecommendationSource;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.text.StrSubstitutor;
import org.intellij.lang.annotations.Language;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public abstract class AbstractWhatIfJobDao extends JdbcDaoSupport implements WhatIfJobDao {
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractWhatIfJobDao.class);
    protected static final double PLAN_STEP_COST_SAVING_COEFFICIENT = 0.8;
    /**
     * The ${DBID} placeholder is filled with databaseId by StrSubstitutor before each statement
     * runs, so database 7 writes to CON_WHATIF_IDX_7.
     */
    @Language("SQL")
    private static final String INSERT_RECOMMENDATION =
            "insert into CON_WHATIF_IDX_${DBID} (ID, RECOMMENDED_INDEX) values (?,?)";
    @Language("SQL")
    private static final String INSERT_RECOMMENDATION_SOURCE =
            "insert into CON_WHATIF_SRC_${DBID} (ID, D, IDX_ID, PLAN_HASH, PLAN_STEP, SQL_HASH, SQL_EXECS, SQL_WAIT, EST_SAVING) " +
                    "values (?,?,?,?,?,?,?,?,?)";

    /**
     * Matches on the exact index SQL text, which is how an already stored recommendation is
     * recognised.
     */
    @Language("SQL")
    private static final String GET_RECOMMENDED_INDEX_ID =
            "select ID from CON_WHATIF_IDX_${DBID} where RECOMMENDED_INDEX = ?";
    private final KeyGeneratorDao keyGeneratorDao;
    private final ParameterService parameterService;
    /**
     * Picks the table suffix, the key-generator scope and the parameter scope for every call on
     * this instance.
     */
    protected final int databaseId;

    protected AbstractWhatIfJobDao(int databaseId, KeyGeneratorDao keyGeneratorDao,
                                   ParameterService parameterService) {
        this.databaseId = databaseId;
        this.keyGeneratorDao = keyGeneratorDao;
        this.parameterService = parameterService;
    }

    @Override
    public void saveRecommendedIndex(@NotNull WhatIfRecommendation recommendation) {
        LOGGER.trace("saveRecommendedIndex(recommendation=[{}])", recommendation);
        // first check if exists
        Long existingIndexId = getExistingIndexId(recommendation.getIndexSql());
        // Index not exists - create new
        if (existingIndexId == null) {
            // The new row takes the recommendation's own ID, so that ID must already be set, for
            // example from getRecommendedIndexId.
            getJdbcTemplate().update(StrSubstitutor.replace(INSERT_RECOMMENDATION, Map.of("DBID", databaseId)),
                    recommendation.getId(), recommendation.getIndexSql());
        }

        // then save sources
        for (WhatIfRecommendationSource whatIfRecommendationSource : recommendation.getSources()) {
            // Each source is inserted in its own try block, so a failed row is logged and the loop
            // moves on; no exception reaches the caller.
            try {
                long id = keyGeneratorDao.generateKey(databaseId, "CON_WHATIF_SRC");
                getJdbcTemplate()
                        .update(StrSubstitutor.replace(INSERT_RECOMMENDATION_SOURCE, Map.of("DBID", databaseId)),
                                id,
                                Timestamp.from(whatIfRecommendationSource.getAnalysisDate().toInstant()),
                                recommendation.getId(),
                                whatIfRecommendationSource.getPlanHash(),
                                whatIfRecommendationSource.getPlanStep(),
                                whatIfRecommendationSource.getSqlHash(),
                                whatIfRecommendationSource.getSqlExecutions(),
                                whatIfRecommendationSource.getSqlWait(),
                                whatIfRecommendationSource.getEstimatedSaving());
                // The generated key is written back only after a successful insert, so a source
                // whose insert failed keeps its previous ID.
                whatIfRecommendationSource.setId(id);
            } catch (DuplicateKeyException de) {
                LOGGER.warn("Insert failed for CON_WHATIF_SRC, will skip duplicate Key error and continue", de);
            } catch (Exception e) {
                LOGGER.error("Insert failed for CON_WHATIF_SRC", e);
            }
        }
    }

    @Override
    public long getRecommendedIndexId(@NotNull String indexSql) {
        Long existingIndexId = getExistingIndexId(indexSql);
        // No row is written here; the new key only becomes an index row when a recommendation
        // carrying it is passed to saveRecommendedIndex.
        if (existingIndexId == null) {
            return keyGeneratorDao.generateKey(databaseId, "CON_WHATIF_IDX");
        }
        return existingIndexId;
    }

    protected int getIndexAdvisorWaitLimit() {
        // Reads the per-database INDEX_ADVISORS_WAIT_LIMIT parameter as an integer.
        return parameterService.getDatabaseParameterValueByName(databaseId, "INDEX_ADVISORS_WAIT_LIMIT").getInteger();
    }


    private Long getExistingIndexId(@NotNull String indexSql) {
        // singleResult gives null for no rows and the value for one row. It throws
        // IncorrectResultSizeDataAccessException if the same index SQL is stored more than once.
        return DataAccessUtils.singleResult(
                getJdbcTemplate()
                        .queryForList(StrSubstitutor.replace(GET_RECOMMENDED_INDEX_ID, Map.of("DBID", databaseId)), Long.class, indexSql)
        );
    }

    @Override
    public List<String> getColumns(String database, List<String> columnList) { return null; }
}
