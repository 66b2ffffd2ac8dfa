/*
 * Loads the inefficient plan steps for one monitored database and one day, and turns each into a
 * WhatIfInefficientStep with an estimated saving. A step qualifies when it filters rows through a
 * FILTER predicate and its SQL waited at least the configured limit. The query is a template whose
 * table names carry the database id, filled in on each call before the JDBC template runs it. A
 * row callback appends each row to a local list, so the result keeps the query's row order.
 * Missing-index lookup always fails for this database type.
 */
package com.telletix.dpa.database.mysql.indexadvisor;

import com.zaltadex.ignite.common.parameters.service.ParameterService;
import com.zaltadex.iwc.core.dao.KeyGeneratorDao;
import com.telletix.dpa.database.whatif.AbstractWhatIfJobDao;
import com.telletix.dpa.database.whatif.domain.WhatIfInefficientStep;
import com.telletix.dpa.database.whatif.domain.WhatIfMissingIndex;
import com.telletix.dpa.database.whatif.domain.WhatIfRecommendationSource;

import java.sql.Timestamp;
import java.sql.Types;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.text.StrSubstitutor;
import org.intellij.lang.annotations.Language;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** DAO class for the Index Advisor execution queries */
public class MySQLIndexAdvisorJobDao extends AbstractWhatIfJobDao {

  private static final Logger LOGGER = LoggerFactory.getLogger(MySQLIndexAdvisorJobDao.class);

  /**
   * The four placeholders bind, in order, the day start, the day end, the wait limit compared with
   * summed TIMESECS, and the day start again for ia.D. Only non-empty FILTER predicates on objects
   * of type 'T' qualify, and PLAN_COST is the sum of every step cost in the plan.
   */
  @Language("SQL")
  private static final String GET_INEFFICIENT_STEPS =
      "select ia.SQLHASH, ia.PLANHASH, ia.STEP_NUMBER, pt.COST as PLAN_COST, pst.COST as PLAN_STEP_COST,"
          + " ss.EXECS as SQL_EXECS, ss.TIMESECS as SQL_WAIT, ppf.PTEXT as PREDICATE_FILTER, fo.OSCHEMA, fo.ONAME ,"
          + " fo.ODATABASE from CON_INDEX_ANALYSIS_${DBID} ia"
          + " right join CON_PLAN_PREDICATES_${DBID} ppf on ia.PLANHASH = ppf.PLANHASH and ia.STEP_NUMBER = ppf.STEP_NUMBER"
          + " and ppf.PTYPE = 'FILTER' and ppf.PTEXT <>'' "
          + " inner join CON_FQ_OBJECT_${DBID} fo on ia.TABLE_ID = fo.ID and fo.OTYPE = 'T'"
          + " inner join (select sum(cost) COST,PLAN_HASH_VALUE from CONMPT_${DBID}  group by PLAN_HASH_VALUE)"
          + " pt on ppf.PLANHASH = pt.PLAN_HASH_VALUE "
          + " inner join CONMPT_${DBID} pst on ppf.PLANHASH = pst.PLAN_HASH_VALUE and ppf.STEP_NUMBER = pst.NODE_ID"
          + " inner join (  select ss.SQLHASH, sum(ss.EXECS) EXECS, sum(ss.TIMESECS) as TIMESECS "
          + " from CON_STATS_SUM_${DBID} ss "
          + " where ss.DATEHOUR >= ? and ss.DATEHOUR < ? "
          + " group by ss.SQLHASH ) ss on ia.SQLHASH = ss.SQLHASH and ss.TIMESECS >= ?"
          + " where ia.D = ?";

  protected MySQLIndexAdvisorJobDao(
      int databaseId, KeyGeneratorDao keyGeneratorDao, ParameterService parameterService) {
    super(databaseId, keyGeneratorDao, parameterService);
  }

  public List<WhatIfInefficientStep> getInefficientSteps(ZonedDateTime dateTime) {
    LOGGER.trace("getInefficientSteps(dateTime=[{}])", dateTime);
    int waitLimit = getIndexAdvisorWaitLimit();
    List<WhatIfInefficientStep> inefficientSteps = new ArrayList<>();
    // The window runs one calendar day from dateTime, start inclusive and end exclusive, matching
    // the >= and < bounds on DATEHOUR.
    Timestamp startDay = Timestamp.from(dateTime.toInstant());
    Timestamp endDay = Timestamp.from(dateTime.plus(1, ChronoUnit.DAYS).toInstant());

    getJdbcTemplate()
        .query(
            StrSubstitutor.replace(GET_INEFFICIENT_STEPS, Map.of("DBID", databaseId)),
            new Object[] {startDay, endDay, waitLimit, startDay},
            new int[] {Types.TIMESTAMP, Types.TIMESTAMP, Types.INTEGER, Types.TIMESTAMP},
            rs -> {
              // Zero executions, including a NULL sum that getLong reads as 0, are stored as 1.
              long sqlExecs = Math.max(rs.getLong("SQL_EXECS"), 1);

              long planCost = rs.getLong("PLAN_COST");
              long planStepCost = rs.getLong("PLAN_STEP_COST");
              // The step's percentage of the plan cost times the coefficient, e.g. step cost 30 in
              // plan cost 120 gives 25.0 times PLAN_STEP_COST_SAVING_COEFFICIENT.
              double estimatedSaving = planStepCost * 100.0 / planCost * PLAN_STEP_COST_SAVING_COEFFICIENT;

              inefficientSteps.add(
                  WhatIfInefficientStep.builder()
                      .setSource(
                          new WhatIfRecommendationSource(
                              dateTime,
                              rs.getLong("PLANHASH"),
                              rs.getInt("STEP_NUMBER"),
                              rs.getLong("SQLHASH"),
                              sqlExecs,
                              rs.getLong("SQL_WAIT"),
                              estimatedSaving))
                      .setFilterPredicate(rs.getString("PREDICATE_FILTER"))
                      .setObjectSchema(rs.getString("OSCHEMA"))
                      .setObjectName(rs.getString("ONAME"))
                      .setObjectDatabase(rs.getString("ODATABASE"))
                      .build());
            });

    return inefficientSteps;
  }

  @Override
  public List<WhatIfMissingIndex> getMissingIndexes(ZonedDateTime dateTime) {
    // Always throws, so calling this method through the shared DAO type fails for MySQL.
    throw new UnsupportedOperationException("Missing indexes not supported for MySQL");
  }
}
