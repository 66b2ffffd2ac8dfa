/*
 * Declares one operation that generates recommended indexes for a date from two maps of name
 * lists.
 */
package com.telletix.dpa.database.whatif;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;

public interface WhatIfJobService {

    void generateRecommendedIndexes(ZonedDateTime dateTime, Map<String, List<String>> indexNameMap, Map<String, List<String>> planColumnsMap);
}
