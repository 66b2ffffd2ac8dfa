/*
 * Turns a day's missing-index advice into saved index recommendations. Each advice row from the
 * DAO is parsed into an impact and a CREATE INDEX statement. Rows giving the same statement,
 * ignoring case, merge into one recommendation with a source per row, and all recommendations are
 * then saved together.
 */
package com.telletix.dpa.database.sqlserver.whatif;

import com.telletix.dpa.database.whatif.WhatIfJobDao;
import com.telletix.dpa.database.whatif.WhatIfJobService;
import com.telletix.dpa.database.whatif.domain.WhatIfMissingIndex;
import com.telletix.dpa.database.whatif.domain.WhatIfRecommendation;
import com.telletix.dpa.database.whatif.domain.WhatIfRecommendationSource;
import com.telletix.dpa.transactions.VoidTxWrapper;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.transaction.PlatformTransactionManager;

public class SqlServerWhatIfJobService implements WhatIfJobService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SqlServerWhatIfJobService.class);

    private final WhatIfJobDao whatIfJobDao;

    private final PlatformTransactionManager platformTransactionManager;

    /**
     * The repository transaction manager is used only for the final saves.
     */
    @Autowired
    public SqlServerWhatIfJobService(
        WhatIfJobDao whatIfJobDao,
        @Qualifier("repositoryDataSourceTransactionManager") PlatformTransactionManager platformTransactionManager) {

        this.whatIfJobDao = whatIfJobDao;
        this.platformTransactionManager = platformTransactionManager;
    }

    /**
     * Only missing-index advice is processed here.
     */
    @Override
    public void generateRecommendedIndexes(@NotNull ZonedDateTime dateTime,
        Map<String, List<String>> indexNameMap,
        Map<String, List<String>> planColumnsMap) {

        LOGGER.trace("generateRecommendedIndexes(dateTime=[{}])", dateTime);

        processMissingIndexes(dateTime);
    }

    private void processMissingIndexes(@NotNull ZonedDateTime dateTime) {

        LOGGER.trace("processMissingIndexes(dateTime=[{}])", dateTime);

        List<WhatIfMissingIndex> missingIndexes = whatIfJobDao.getMissingIndexes(dateTime);

        List<WhatIfRecommendation> recommendedIndexes = new ArrayList<>();

        missingIndexes.forEach(missingIndex -> {

            // The number after "Impact " up to the closing parenthesis: "(Impact 42.5)" gives
            // 42.5. Advice without such text gives 1.
            double impact = SqlServerAdviceParser.parseImpact(missingIndex.getAdvice());

            String indexSql = SqlServerAdviceParser.parseDdl(missingIndex.getAdvice());

            WhatIfRecommendationSource source = missingIndex.getSource();

            // Linear search over the recommendations built so far. Two rows with the same
            // statement therefore yield one recommendation holding two sources and need only one
            // id lookup.
            recommendedIndexes.stream()
                .filter(index -> index.getIndexSql().equalsIgnoreCase(indexSql))
                .findFirst()
                .ifPresentOrElse(
                    existingRecommendation -> existingRecommendation.addSource(getUpdatedSource(source, impact)),
                    () -> {
                        // Looked up once per distinct statement, outside the save transaction.
                        long recommendationId = whatIfJobDao.getRecommendedIndexId(indexSql);

                        WhatIfRecommendation recommendedIndex = new WhatIfRecommendation(recommendationId, indexSql);

                        recommendedIndex.addSource(getUpdatedSource(source, impact));

                        recommendedIndexes.add(recommendedIndex);
                    });
        });

        // Saving starts only after every row is parsed and merged, with all saves in a single
        // VoidTxWrapper call.
        new VoidTxWrapper(
            platformTransactionManager,
            () -> recommendedIndexes.forEach(whatIfJobDao::saveRecommendedIndex))
            .call();
    }

    /**
     * Copies the DAO's source but sets the third field to -1 and the last to the parsed impact.
     */
    @NotNull
    private WhatIfRecommendationSource getUpdatedSource(@NotNull WhatIfRecommendationSource source, double estimatedSaving) {
        return new WhatIfRecommendationSource(
            source.getAnalysisDate(),
            source.getPlanHash(),
            -1,
            source.getSqlHash(),
            source.getSqlExecutions(),
            source.getSqlWait(),
            estimatedSaving
        );
    }
}
