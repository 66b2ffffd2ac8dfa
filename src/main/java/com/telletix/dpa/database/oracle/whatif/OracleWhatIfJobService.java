/*
 * Builds index recommendations for one day from the DAO's inefficient plan steps. It keeps only
 * steps whose filter predicate differs from the access predicate, ignoring one outer pair of
 * parentheses. From each kept step's filter predicate it builds a create-index statement on the
 * predicate's quoted column names. Steps that produce the same statement are merged into one
 * recommendation, and statements that an existing index in indexNameMap already covers are
 * dropped. All recommendations are saved together only after every step has been processed.
 */
package com.telletix.dpa.database.oracle.whatif;

import com.zaltadex.ignite.common.utils.StringUtils;
import com.telletix.dpa.database.whatif.WhatIfJobDao;
import com.telletix.dpa.database.whatif.WhatIfJobService;
import com.telletix.dpa.database.whatif.domain.WhatIfInefficientStep;
import com.telletix.dpa.database.whatif.domain.WhatIfRecommendation;
import com.telletix.dpa.transactions.VoidTxWrapper;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;

@Service
public class OracleWhatIfJobService implements WhatIfJobService {
    private static final Logger LOGGER = LoggerFactory.getLogger(OracleWhatIfJobService.class);
    private final WhatIfJobDao whatIfJobDao;
    private final PlatformTransactionManager platformTransactionManager;

    /**
     * The qualifier picks the repository data source's transaction manager, which the final save
     * step uses.
     */
    @Autowired
    public OracleWhatIfJobService(WhatIfJobDao whatIfJobDao,
                                  @Qualifier("repositoryDataSourceTransactionManager")
                                      PlatformTransactionManager platformTransactionManager) {
        this.whatIfJobDao = whatIfJobDao;
        this.platformTransactionManager = platformTransactionManager;
    }

    @Override
    public void generateRecommendedIndexes(final ZonedDateTime dateTime,
                                           final Map<String, List<String>> indexNameMap,
                                           final Map<String, List<String>> planColumnsMap) {
        LOGGER.trace("generateRecommendedIndexes(dateTime=[{}])", dateTime);
        final List<WhatIfInefficientStep> inefficientSteps = whatIfJobDao.getInefficientSteps(dateTime);

        final var recommendedIndexes = new ArrayList<WhatIfRecommendation>();
        inefficientSteps.stream()
            .filter(step -> !OraclePredicateParser.arePredicatesEqual(step.getFilterPredicate(), step.getAccessPredicate())) //Filter not covered by the access predicate
            .forEach(step -> {
                // Names are unquoted and de-duplicated, in first-seen order. Schema-qualified
                // "S"."C" forms are preferred, and bare "C" forms are used only when none are
                // found.
                final List<String> predicateColumns = OraclePredicateParser.getPredicateColumns(step.getFilterPredicate());
                // Example: schema HR, table EMP and columns A, B give "HR"."EMP" (A, B).
                final String indexTarget = getTableName(step) + " (" + String.join(", ", predicateColumns) + ")";
                // ${ID} stays in the text here. The statement is both the merge key, compared
                // ignoring case, and the key used to fetch the recommendation id.
                final String indexSql = "create index DPA_RECIDX_${ID} on " + indexTarget;
                // A statement already recommended in this run only gains this step as another
                // source. Otherwise existing indexes are checked before a new recommendation is
                // created.
                recommendedIndexes.stream().filter(index -> index.getIndexSql().equalsIgnoreCase(indexSql)).findFirst().ifPresentOrElse(
                    existingRecommendation ->
                        existingRecommendation.addSource(step.getSource()), () -> {
                        boolean indexNotDuplicate = true;
                        for (Map.Entry<String, List<String>> entry : indexNameMap.entrySet()) {
                            // Matching is by substring, so every index key containing the table
                            // name is checked, including keys for other tables whose names contain
                            // it.
                            if (entry.getKey().contains(step.getObjectName())) {
                                //No column list for this index, treat as duplicate
                                if (entry.getValue() == null) {
                                    indexNotDuplicate = false;
                                    break;
                                }
                                // An existing index whose columns all appear among the predicate
                                // columns marks the candidate as a duplicate and ends the search.
                                // An index with any other column leaves it as a candidate.
                                if (isIndexNotApplied(predicateColumns, entry)) {
                                    indexNotDuplicate = true;
                                } else {
                                    indexNotDuplicate = false;
                                    break;
                                }
                            }
                        }
                        if (indexNotDuplicate) {
                            // The recommendation id comes from the DAO based on the statement
                            // text.
                            final long recommendationId = whatIfJobDao.getRecommendedIndexId(indexSql);
                            final WhatIfRecommendation recommendedIndex = new WhatIfRecommendation(recommendationId, indexSql);
                            recommendedIndex.addSource(step.getSource());
                            recommendedIndexes.add(recommendedIndex);
                        }
                    });
            });
        LOGGER.trace("Recommended Indexes identified at (dateTime=[{}]) : {}", dateTime, recommendedIndexes);
        // The saves run only after every step has been evaluated, passed to VoidTxWrapper with the
        // repository transaction manager and executed by call().
        new VoidTxWrapper(platformTransactionManager, () -> {
            recommendedIndexes.forEach(whatIfJobDao::saveRecommendedIndex);
        }).call();
    }

    /**
     * Example: predicate columns [A, B] against index columns [A] gives false, meaning duplicate,
     * while index columns [A, C] give true because C is not a predicate column.
     */
    private boolean isIndexNotApplied(final List<String> predicateColumns,
                                      final Map.Entry<String, List<String>> entry) {
        //Returns true if the existing index has columns that are not among the predicate columns
        return !predicateColumns.containsAll(entry.getValue());
    }

    /**
     * Builds a double-quoted identifier, prefixing the quoted schema only when the schema has
     * text, for example "EMP" when no schema is set.
     */
    private String getTableName(WhatIfInefficientStep step) {
        final StringBuilder tableName = new StringBuilder();
        if (StringUtils.hasText(step.getObjectSchema())) {
            return tableName.append('"')
                .append(step.getObjectSchema())
                .append("\".\"")
                .append(step.getObjectName())
                .append('"')
                .toString();
        }
        return tableName.append('"')
            .append(step.getObjectName())
            .append('"')
            .toString();
    }
}
