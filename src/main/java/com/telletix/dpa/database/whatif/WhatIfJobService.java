package com.telletix.dpa.database.whatif;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;

public interface WhatIfJobService {

    void generateRecommendedIndexes(ZonedDateTime analysisDate, Map<String, List<String>> excludedTables, Map<String, List<String>> dismissedTables);
}
