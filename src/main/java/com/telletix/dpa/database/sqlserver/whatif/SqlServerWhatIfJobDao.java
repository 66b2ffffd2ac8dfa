/*
 * Reads one database's SQL Server missing-index advice for plans seen in a one-day window, paired
 * with each SQL hash's summed executions and wait over that window, and maps each row to a
 * WhatIfMissingIndex whose source still lacks two fields that the service fills later.
 */
package com.telletix.dpa.database.sqlserver.whatif;

import com.zaltadex.ignite.common.parameters.service.ParameterService;
import com.zaltadex.iwc.core.dao.KeyGeneratorDao;
import com.telletix.dpa.database.whatif.AbstractWhatIfJobDao;
import com.telletix.dpa.database.whatif.domain.WhatIfInefficientStep;
import com.telletix.dpa.database.whatif.domain.WhatIfMissingIndex;
import com.telletix.dpa.database.whatif.domain.WhatIfRecommendationSource;

import java.sql.Timestamp;
import java.sql.Types;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.text.StrSubstitutor;
import org.intellij.lang.annotations.Language;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlServerWhatIfJobDao extends AbstractWhatIfJobDao {

    private static final Logger LOGGER = LoggerFactory.getLogger(SqlServerWhatIfJobDao.class);

    /**
     * The five markers bind, in order, the plan window start and end, the stats window start and
     * end, and the minimum summed wait. The subquery totals each SQL hash first, and distinct
     * collapses repeats coming from several plan-summary hours.
     */
    private static final @Language("SQL") @NotNull String GET_MISSING_INDEXES = """
        select distinct ps.SQLHASH, spa.PLAN_HASH_VALUE, spa.ADVICE, ss.EXECS as SQL_EXECS, ss.TIMESECS as SQL_WAIT \
        from CONSPA_${DBID} spa \
        inner join CON_PLAN_SUM_${DBID} ps on spa.PLAN_HASH_VALUE = ps.PLANHASH and ps.DATEHOUR >= ? and ps.DATEHOUR < ? \
        inner join (\
          select ss.SQLHASH, sum(ss.EXECS) EXECS, sum(ss.TIMESECS) as TIMESECS\
          from CON_STATS_SUM_${DBID} ss\
          where ss.DATEHOUR >= ? and ss.DATEHOUR < ?\
          group by ss.SQLHASH) ss \
        on ps.SQLHASH = ss.SQLHASH and ss.TIMESECS >= ? \
        where spa.ADVICE_TYPE = 'MI'""";

    protected SqlServerWhatIfJobDao(int databaseId, KeyGeneratorDao keyGeneratorDao, ParameterService parameterService) {

        super(databaseId, keyGeneratorDao, parameterService);
    }

    @Override
    public List<WhatIfInefficientStep> getInefficientSteps(@NotNull ZonedDateTime dateTime) {

        LOGGER.trace("getInefficientSteps(dateTime=[{}])", dateTime);

        return null;
    }

    @Override
    public List<WhatIfMissingIndex> getMissingIndexes(@NotNull ZonedDateTime dateTime) {

        LOGGER.trace("getMissingIndexes(dateTime=[{}])", dateTime);

        List<WhatIfMissingIndex> missingIndexes = new ArrayList<>();

        // The window is half-open, from dateTime up to the same wall-clock time next day, so
        // across a daylight-saving change it spans 23 or 25 hours.
        Timestamp startTimestamp = Timestamp.from(dateTime.toInstant());
        Timestamp endTimestamp = Timestamp.from(dateTime.plusDays(1).toInstant());

        // Bound to ss.TIMESECS >= ?, so SQL whose summed wait is below this limit yields no rows.
        int waitLimit = getIndexAdvisorWaitLimit();

        // ${DBID} in each table name becomes databaseId. Both arrays must follow the marker order
        // of the query.
        getJdbcTemplate().query(
            StrSubstitutor.replace(GET_MISSING_INDEXES, Map.of("DBID", databaseId)),
            new Object[] {
                startTimestamp,
                endTimestamp,
                startTimestamp,
                endTimestamp,
                waitLimit
            },
            new int[] {
                Types.TIMESTAMP,
                Types.TIMESTAMP,
                Types.TIMESTAMP,
                Types.TIMESTAMP,
                Types.INTEGER
            },
            (rs) -> {

                // A zero count, or a NULL that getLong reads as 0, becomes 1.
                long sqlExecs = Math.max(rs.getLong("SQL_EXECS"), 1L);

                // The third and seventh source fields start at 0. SqlServerWhatIfJobService swaps
                // them for -1 and the parsed impact.
                missingIndexes.add(
                    new WhatIfMissingIndex(
                        rs.getString("ADVICE"),
                        new WhatIfRecommendationSource(
                            dateTime,
                            rs.getLong("PLAN_HASH_VALUE"),
                            0,
                            rs.getLong("SQLHASH"),
                            sqlExecs,
                            rs.getLong("SQL_WAIT"),
                            0
                        )
                    )
                );
            });

        return missingIndexes;
    }
}
