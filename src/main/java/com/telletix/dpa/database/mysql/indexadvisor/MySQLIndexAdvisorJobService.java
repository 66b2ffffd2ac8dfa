/*
 * Builds CREATE INDEX recommendations for one day from the inefficient steps the DAO returns, and
 * saves them in the repository. Each step is looked up in planColumnsMap by a plan, SQL and step
 * key to get its filter columns, and a step with no columns is skipped. Steps that produce the
 * same index statement, ignoring case, are merged into one recommendation with several sources. A
 * new statement is dropped when indexNameMap shows an index on a matching table whose columns all
 * lie among the predicate columns, or whose column list is null. Saving runs once at the end,
 * through VoidTxWrapper on the repository transaction manager.
 */
package com.telletix.dpa.database.mysql.indexadvisor;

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
import org.springframework.transaction.PlatformTransactionManager;

/** Provides access to the index advisor services */
public class MySQLIndexAdvisorJobService implements WhatIfJobService {

  private static final Logger LOGGER =
      LoggerFactory.getLogger(MySQLIndexAdvisorJobService.class);
  private final WhatIfJobDao whatIfJobDao;
  private final PlatformTransactionManager platformTransactionManager;

  @Autowired
  public MySQLIndexAdvisorJobService(
      WhatIfJobDao whatIfJobDao,
      @Qualifier("repositoryDataSourceTransactionManager")
          PlatformTransactionManager platformTransactionManager) {
    this.whatIfJobDao = whatIfJobDao;
    this.platformTransactionManager = platformTransactionManager;
  }

  public void generateRecommendedIndexes(
      ZonedDateTime dateTime,
      Map<String, List<String>> indexNameMap,
      Map<String, List<String>> planColumnsMap) {
    LOGGER.trace("generateRecommendedIndexes(dateTime=[{}])", dateTime);
    List<WhatIfInefficientStep> inefficientSteps = whatIfJobDao.getInefficientSteps(dateTime);
    List<WhatIfRecommendation> recommendedIndexes = new ArrayList<>();

    inefficientSteps.stream()
        .forEach(
            step -> {
              // Key format is planHash.sqlHash.FILTER.planStep, e.g. plan 123, SQL 456 and step 3
              // give "123.456.FILTER.3"; planColumnsMap keys must match this exactly.
              StringBuffer mapKey = new StringBuffer();
              mapKey
                  .append(step.getSource().getPlanHash())
                  .append('.')
                  .append(step.getSource().getSqlHash())
                  .append('.')
                  .append("FILTER")
                  .append('.')
                  .append(step.getSource().getPlanStep());
              List<String> predicateColumns = planColumnsMap.get(mapKey.toString());

              if (predicateColumns != null && !predicateColumns.isEmpty()) {
                LOGGER.trace("List of valid columns::{}", predicateColumns);

                String indexTarget =
                    getTableName(step) + " (" + String.join(", ", predicateColumns) + ")";

                // The ${ID} placeholder stays literal here; columns [A, B] on s.orders give
                // "create index DPA_RECIDX_${ID} on s.orders (A, B)".
                String indexSql = "create index DPA_RECIDX_${ID} on " + indexTarget;
                // Only statements built earlier in this call are searched; a match just gains this
                // step as another source, and no new id is fetched.
                recommendedIndexes.stream()
                    .filter(index -> index.getIndexSql().equalsIgnoreCase(indexSql))
                    .findFirst()
                    .ifPresentOrElse(
                        (existingRecommendation) -> {
                          existingRecommendation.addSource(step.getSource());
                        },
                        () -> {
                          // Starts true, so a table with no matching entry in indexNameMap is
                          // always recommended.
                          boolean indexNotDuplicate = true;
                          for (Map.Entry<String, List<String>> entry : indexNameMap.entrySet()) {
                            // Substring match: any key that contains the object name counts, e.g.
                            // "orders" also matches a key containing "orders_archive".
                            if (entry.getKey().contains(step.getObjectName())) {
                              // A null column list, or an existing index whose columns all appear
                              // among the predicate columns, marks a duplicate and stops the scan.
                              if (entry.getValue() != null
                                  && isIndexNotApplied(predicateColumns, entry)) {
                                indexNotDuplicate = true;
                              } else {
                                indexNotDuplicate = false;
                                break;
                              }
                            }
                          }
                          if (indexNotDuplicate) {
                            // An id is fetched only for statements that pass the duplicate check.
                            long recommendationId = whatIfJobDao.getRecommendedIndexId(indexSql);
                            WhatIfRecommendation recommendedIndex =
                                new WhatIfRecommendation(recommendationId, indexSql);
                            recommendedIndex.addSource(step.getSource());
                            recommendedIndexes.add(recommendedIndex);
                          }
                        });
              }
            });
    LOGGER.trace(
        "Recommended Indexes identified at (dateTime=[{}]) : {}", dateTime, recommendedIndexes);
    // Runs after every step is processed; an empty list still goes through the wrapper and saves
    // nothing.
    new VoidTxWrapper(
            platformTransactionManager, () -> recommendedIndexes.forEach(whatIfJobDao::saveRecommendedIndex))
        .call();
  }

  /**
   * True when the existing index has a column outside the predicate columns, compared with
   * case-sensitive equals; predicate [A, B] against index [A] gives false, against [A, C] true.
   */
  private boolean isIndexNotApplied(
      List<String> predicateColumns, Map.Entry<String, List<String>> entry) {
    return !predicateColumns.containsAll(entry.getValue());
  }

  /**
   * With a non-blank database the result is database.schema.name, otherwise schema.name.
   */
  private String getTableName(WhatIfInefficientStep step) {
    StringBuilder tableName = new StringBuilder();
    if (StringUtils.hasText(step.getObjectDatabase())) {
      return tableName
          .append(step.getObjectDatabase())
          .append(".")
          .append(step.getObjectSchema())
          .append(".")
          .append(step.getObjectName())
          .toString();
    }
    return tableName.append(step.getObjectSchema()).append(".").append(step.getObjectName()).toString();
  }
}
