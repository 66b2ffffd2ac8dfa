/*
 * Declares storage operations for what-if index analysis: reading inefficient steps and
 * missing-index advice for an analysis date, saving a recommendation, finding its id by index SQL,
 * and fetching columns for a table from a column list.
 */
package com.telletix.dpa.database.whatif;

import com.telletix.dpa.database.whatif.domain.WhatIfInefficientStep;
import com.telletix.dpa.database.whatif.domain.WhatIfMissingIndex;
import com.telletix.dpa.database.whatif.domain.WhatIfRecommendation;

import java.time.ZonedDateTime;
import java.util.List;

public interface WhatIfJobDao {

    List<WhatIfInefficientStep> getInefficientSteps(ZonedDateTime analysisDate);


    void saveRecommendedIndex(WhatIfRecommendation recommendedIndex);

    long getRecommendedIndexId(String indexSql);

    List<WhatIfMissingIndex> getMissingIndexes(ZonedDateTime analysisDate);

    List<String> getColumns(String tableName, List<String> columns);
}
