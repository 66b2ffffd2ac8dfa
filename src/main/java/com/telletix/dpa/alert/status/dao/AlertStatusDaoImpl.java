/*
 * Reads and updates alert state kept in the CON_ALERT_* tables through Spring's JdbcTemplate. It
 * serves current statuses across all monitored databases, detail and history for one alert on one
 * database, acknowledgement history, counts of unacknowledged active alerts, and time-bounded
 * result history. Result history comes in single-value and multi-value forms, each typed by a
 * converter function. Every timestamp read is converted to the zone of the injected ClockService.
 * To acknowledge, the current ack is checked first; then a new CON_ALERT_ACK row is inserted and
 * the alert instance is pointed at it.
 */
package com.telletix.dpa.alert.status.dao;

import com.zaltadex.idc.core.time.ClockService;
import com.zaltadex.ignite.common.parameters.service.ParameterService;
import com.zaltadex.iwc.core.dao.KeyGeneratorDao;
import com.telletix.dpa.alert.domain.AcknowledgeDetail;
import com.telletix.dpa.alert.domain.AcknowledgeType;
import com.telletix.dpa.alert.domain.AlarmLevel;
import com.telletix.dpa.alert.domain.AlertDatabaseInstance;
import com.telletix.dpa.alert.domain.AlertReturnType;
import com.telletix.dpa.alert.domain.AlertStatus;
import com.telletix.dpa.alert.domain.result.AlertValue;
import com.telletix.dpa.alert.domain.result.MultiResultValue;
import com.telletix.dpa.alert.domain.result.RawAlertValue;
import com.telletix.dpa.alert.domain.result.SingleResultValue;
import com.telletix.dpa.alert.status.AlertAlreadyAcknowledgedException;
import com.telletix.dpa.alert.status.acknowledge.domain.AcknowledgeStatusDetail;
import com.telletix.dpa.alert.status.current.domain.AlertCurrentStatus;
import com.telletix.dpa.alert.status.detail.domain.AlertStatusHistoryDetail;
import com.telletix.dpa.alert.status.domain.AlertStatusCounts;
import com.telletix.dpa.alert.status.domain.AlertStatusDetail;
import com.telletix.dpa.alert.status.domain.CurrentMultiResult;
import com.telletix.dpa.alert.status.utils.AlertValueSerializationUtils;
import com.telletix.dpa.alert.utils.AlertUtils;
import com.telletix.dpa.database.exceptions.UncheckedSqlException;
import com.telletix.dpa.database.utils.JdbcUtils;
import com.telletix.dpa.service.SqlRepositoryTranslator;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.text.StrSubstitutor;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.intellij.lang.annotations.Language;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

@SuppressWarnings( { "SqlResolve", "ImplicitArrayToString" } )
public class AlertStatusDaoImpl
    extends JdbcDaoSupport
    implements AlertStatusDao
{
    private static final Logger LOGGER = LoggerFactory.getLogger( AlertStatusDaoImpl.class );
    // Row cap passed to createTopNFilterQuery when a caller sets fetchAllRows to false. Because
    // both result queries sort by ACTIONDATE descending, the cap keeps the newest rows.
    private static final int LIMIT_TO_FETCH = 200;

    // The ${EXCLUDE_STALE} placeholder is filled in getAlertStatuses with either nothing or ",
    // 'STALE'", so the closing parenthesis of the not-in list stays valid either way. The left
    // join keeps instances that have no acknowledgement; for them the ALACK columns come back
    // null.
    @Language( "SQL" )
    private static final String SQL_GET_DATABASE_ALERTS = "select " +
        "   ALDB.ALERTID as ALERTID," +
        "   AL.ALERTNAME as ALERTNAME," +
        "   AL.TEMPLATEID as TEMPLATEID," +
        "   ALDB.CURRLEVELNAME as STATUS," +
        "   ALDB.DBID as DBID," +
        "   C.NAME as DBNAME," +
        "   ALDB.LASTRUN as LASTRUN," +
        "   ALDB.LASTCHANGE as LASTCHANGE," +
        "   ALACK.D," +
        "   ALACK.USERNAME," +
        "   ALACK.ACK," +
        "   ALACK.NOTE" +
        " from CON_ALERT_DB ALDB" +
        " join COND C on ALDB.DBID = C.ID" +
        " join CON_ALERT AL on ALDB.ALERTID = AL.ID" +
        " left join CON_ALERT_ACK ALACK on ALDB.ACKID = ALACK.ID" +
        " where ALDB.LASTRUN is not null " +
        " and ALDB.CURRLEVELNAME is not null " +
        " and ALDB.CURRLEVELNAME not in ('INACTIVE', 'UNKNOWN', 'NOTRUN'${EXCLUDE_STALE})";

    // Unlike the current-status query, this one always excludes STALE and lists events oldest
    // first.
    @Language( "SQL" )
    private static final String SQL_GET_HISTORY_DETAILS = "select " +
        "    ACTIONDATE as EVENTDATE," +
        "   LEVELNAME as STATUS," +
        "   CONTACTEES as RECIPIENTS " +
        " from CON_ALERT_HISTORY" +
        " where ALERTID = ? " +
        "  and DB_ID = ? " +
        "  and LEVELNAME not in ('INACTIVE', 'UNKNOWN', 'NOTRUN', 'STALE')" +
        " order by ACTIONDATE asc";

    // Returns every acknowledgement ever recorded for the instance, not only the one
    // CON_ALERT_DB.ACKID currently points to.
    @Language( "SQL" )
    private static final String SQL_GET_ALERT_ACKNOWLEDGEMENTS = "select " +
        "    D, USERNAME, ACK, NOTE" +
        " from CON_ALERT_ACK" +
        " where ALERTID = ?" +
        "  and DBID = ?";

    // The first placeholder belongs to the DBNAME subquery. Callers therefore bind dbId, alertId,
    // dbId in that order.
    @Language( "SQL" )
    private static final String SQL_GET_STATUS_DETAIL = "select " +
        "   CURRLEVELNAME as STATUS," +
        "   LASTRUN," +
        "   LASTCHANGE," +
        "   VALUE," +
        "   DESCR," +
        "   (select NAME from COND where ID=?) as DBNAME," +
        "   ALACK.D, ALACK.USERNAME, ALACK.ACK, ALACK.NOTE" +
        " from CON_ALERT_DB ALDB" +
        " left join CON_ALERT_ACK ALACK on ALDB.ACKID = ALACK.ID" +
        " where ALDB.ALERTID = ?" +
        " and ALDB.DBID = ?";

    // Per-parameter current results. They are read only when the instance's single VALUE column is
    // null.
    @Language( "SQL" )
    private static final String SQL_GET_CURRENT_MULTI_VALUE = "select " +
        " NAME, VALUE, STATUS, DESCR" +
        " from CON_ALERT_DB_RESULTS " +
        " where ALERTID = ? and DBID = ?";

    // The range is half-open: from is included and to is excluded. For example, with from at 10:00
    // and to at 11:00, a row at 10:00 is returned and a row at 11:00 is not.
    @Language( "SQL" )
    private static final String GET_SINGLE_ALERT_RESULTS = "select " +
        "    ACTIONDATE, " +
        "    LEVELNAME, " +
        "    LEVELVALUE, " +
        "    DESCR as DESCRIPTION, " +
        "    CONTACTEES as RECIPIENTS " +
        " from CON_ALERT_HISTORY " +
        " where ALERTID = ? " +
        "   and DB_ID = ?" +
        "  and ACTIONDATE >= ? and ACTIONDATE < ?" +
        "  and LEVELNAME not in ('INACTIVE', 'UNKNOWN', 'NOTRUN', 'STALE')" +
        " order by ACTIONDATE desc";

    // The left join yields one row per history/result pair. A history entry with no result rows
    // still yields one row whose HR columns are null. getMultiValueResults regroups these rows by
    // HISTORYID.
    @Language( "SQL" )
    private static final String GET_MULTI_ALERT_RESULTS = "select " +
        "    H.ACTIONDATE    as ACTIONDATE, " +
        "    H.LEVELNAME     as LEVELNAME, " +
        "    H.HISTORYID     as HISTORYID, " +
        "    H.LEVELVALUE    as LEVELVALUE, " +
        "    H.CONTACTEES    as RECIPIENTS, " +
        "   HR.PARAMETERNAME as VAL_PARAMETERNAME, " +
        "   HR.LEVELNAME     as VAL_LEVELNAME, " +
        "   HR.LEVELVALUE    as VAL_LEVELVALUE, " +
        "   HR.DESCR         as DESCRIPTION " +
        " from CON_ALERT_HISTORY H " +
        " left join CON_ALERT_HISTORY_RESULTS HR on H.HISTORYID = HR.HISTORYID " +
        " where H.ALERTID = ? " +
        "   and H.DB_ID = ?" +
        "  and H.ACTIONDATE >= ? and H.ACTIONDATE < ?" +
        "  and H.LEVELNAME not in ('INACTIVE', 'UNKNOWN', 'NOTRUN', 'STALE')" +
        " order by H.ACTIONDATE desc";

    // Reads the instance's current level and the type and user of the acknowledgement that ACKID
    // points to. Both ack columns are null when ACKID is null.
    @Language( "SQL" )
    private static final String SQL_GET_ACK = "select " +
        "   ACK," +
        "   USERNAME," +
        "   CURRLEVELNAME as STATUS" +
        " from CON_ALERT_DB ALDB" +
        " left join CON_ALERT_ACK ALACK on ALDB.ACKID = ALACK.ID" +
        " where ALDB.ALERTID = ?" +
        " and ALDB.DBID = ?";

    // ID comes from keyGeneratorDao. ACK holds "A" or "U", the same encoding that
    // mapAcknowledgement reads back.
    @Language( "SQL" )
    private static final String SQL_INSERT_ACK = "insert into CON_ALERT_ACK" +
        " (ID, ALERTID, DBID, D, USERNAME, ACK, NOTE) values (?, ?, ?, ?, ?, ?, ?)";

    // Run after SQL_INSERT_ACK, so the instance always points to a row that already exists.
    @Language( "SQL" )
    private static final String SQL_UPDATE_ACK_ON_INSTANCE = "update " +
        "   CON_ALERT_DB set ACKID = ? " +
        " where ALERTID = ?" +
        " and DBID = ?";

    // Counts only alerts that are not acknowledged: the instance either has no ack, or its ack row
    // holds something other than 'A', such as 'U'. STALE is always excluded here.
    @Language( "SQL" )
    private static final String SQL_GET_ALL_ALARM_LEVELS = "select " +
        "   CURRLEVELNAME, ALERTID " +
        " from CON_ALERT_DB " +
        " where DBID = ? " +
        "  and CURRLEVELNAME not in ('INACTIVE', 'UNKNOWN', 'NOTRUN', 'STALE') " +
        " and ( ACKID is null or ACKID in ("
        + "select  ID "
        + " from  "
        + "CON_ALERT_ACK"
        + " where ACK!='A' "
        + "))";

    // Supplies the zone for converting stored timestamps, and the current time stamped on new
    // acknowledgements.
    private final ClockService clockService;
    // Generates the next ID for CON_ALERT_ACK rows.
    private final KeyGeneratorDao keyGeneratorDao;
    // Wraps the result-history queries in a database-specific top-N form.
    private final SqlRepositoryTranslator sqlRepositoryTranslator;
    // Source of the ALERT_DISPLAY_STALE_RESULTS flag read by getAlertStatuses.
    private final ParameterService parameterService;

    public AlertStatusDaoImpl( ClockService clockService, KeyGeneratorDao keyGeneratorDao,
        SqlRepositoryTranslator sqlRepositoryTranslator, ParameterService parameterService )
    {
        this.clockService = clockService;
        this.keyGeneratorDao = keyGeneratorDao;
        this.sqlRepositoryTranslator = sqlRepositoryTranslator;
        this.parameterService = parameterService;
    }

    // The cache key is a fixed string, so every call shares one cache entry. The stale-results
    // parameter is read only when that entry is missing, so a change to the parameter shows up
    // only after the entry is evicted. Each row becomes one AlertCurrentStatus. An
    // AcknowledgeDetail is attached only when the instance has an ACK value.
    @NotNull
    @Cacheable( value = "alertStatusCache", key = "'getAlertStatuses'" )
    @Override
    public List<AlertCurrentStatus> getAlertStatuses()
    {
        LOGGER.trace( "getAlertStatuses()" );
        boolean includeStale = this.parameterService.getRepositoryParameterValueByName( "ALERT_DISPLAY_STALE_RESULTS" )
            .getBoolean();
        // Example: with the flag true, the filter is not in ('INACTIVE', 'UNKNOWN', 'NOTRUN');
        // with it false, 'STALE' is added to the list.
        String query = StrSubstitutor.replace( SQL_GET_DATABASE_ALERTS,
            Map.of( "EXCLUDE_STALE", includeStale ? "" : ", 'STALE'" ) );

        //noinspection NullableProblems
        return getJdbcTemplate().query( query, ( row, i ) -> new AlertCurrentStatus(
            row.getInt( "ALERTID" ),
            row.getInt( "TEMPLATEID" ),
            AlertStatus.valueOf( row.getString( "STATUS" ) ),
            row.getString( "ALERTNAME" ),
            new AlertDatabaseInstance(
                row.getInt( "DBID" ),
                row.getString( "DBNAME" ) ),
            JdbcUtils.getZonedDateTime( row, "LASTRUN", this.clockService.getZone() ),
            JdbcUtils.getZonedDateTime( row, "LASTCHANGE", this.clockService.getZone() ),
            ( row.getString( "ACK" ) == null
                ? null
                : new AcknowledgeDetail(
                    Objects.requireNonNull( JdbcUtils.getZonedDateTime( row, "D", this.clockService.getZone() ) ),
                    row.getString( "USERNAME" ),
                    mapAcknowledgement( row.getString( "ACK" ) ),
                    row.getString( "NOTE" ) ) ) ) );
    }

    // Returns the instance's status changes oldest first. Each entry's recipients string is parsed
    // into a map from status to recipient names.
    @NotNull
    @Override
    public List<AlertStatusHistoryDetail> getAlertStatusHistoryDetails( int alertId, int dbId )
    {
        LOGGER.trace( "getAlertStatusHistoryDetails(alertId = [{}], dbId = [{}])", alertId, dbId );
        Object[] args = new Object[]{alertId, dbId};

        return getJdbcTemplate().query( SQL_GET_HISTORY_DETAILS, args,
            (RowMapper<AlertStatusHistoryDetail>)( ( row, i ) -> new AlertStatusHistoryDetail(
                Objects.requireNonNull( JdbcUtils.getZonedDateTime( row, "EVENTDATE", this.clockService.getZone() ) ),
                AlertStatus.valueOf( row.getString( "STATUS" ) ),
                AlertUtils.parseAlertRecipients( row.getString( "RECIPIENTS" ) ) ) ) );
    }

    // Every ack row must have a D timestamp and an ACK of "A" or "U". Otherwise requireNonNull or
    // mapAcknowledgement throws and the whole query fails.
    @NotNull
    @Override
    public List<AcknowledgeDetail> getAlertAcknowledgeHistory( int alertId, int dbId )
    {
        LOGGER.trace( "getAlertAcknowledgeHistory(alertId = [{}], dbId = [{}])", alertId, dbId );
        Object[] args = new Object[]{alertId, dbId};

        return getJdbcTemplate().query( SQL_GET_ALERT_ACKNOWLEDGEMENTS, args,
            (RowMapper<AcknowledgeDetail>)( ( row, i ) -> new AcknowledgeDetail(
                Objects.requireNonNull( JdbcUtils.getZonedDateTime( row, "D", this.clockService.getZone() ) ),
                row.getString( "USERNAME" ),
                mapAcknowledgement( row.getString( "ACK" ) ),
                row.getString( "NOTE" ) ) ) );
    }

    // Returns null when no CON_ALERT_DB row exists for the pair; otherwise only the first row is
    // read. A null STATUS becomes NOTRUN. The multi-value list is loaded with a second query only
    // when VALUE is null, and because getCurrentMultiValue returns null for no rows, both value
    // fields can end up null.
    @Nullable
    @Override
    public AlertStatusDetail getAlertStatusDetail( int alertId, int dbId )
    {
        LOGGER.trace( "getAlertStatusDetail(alertId = [{}], dbId = [{}])", alertId, dbId );
        return getJdbcTemplate().query( SQL_GET_STATUS_DETAIL,
            new Object[]{dbId, alertId, dbId},
            (ResultSetExtractor<AlertStatusDetail>)rs ->
            {
                if ( rs.next() )
                {
                    return new AlertStatusDetail(
                        AlertStatus.valueOf( JdbcUtils.getStringOrDefault(
                            rs,
                            "STATUS", AlertStatus.NOTRUN.name() ) ),
                        rs.getString( "VALUE" ),
                        ( rs.getString( "VALUE" ) == null ? getCurrentMultiValue( alertId, dbId ) : null ),
                        rs.getString( "DESCR" ),
                        rs.getString( "DBNAME" ),
                        JdbcUtils.getZonedDateTime( rs, "LASTRUN", this.clockService.getZone() ),
                        JdbcUtils.getZonedDateTime( rs, "LASTCHANGE", this.clockService.getZone() ),
                        ( rs.getString( "ACK" ) == null
                            ? null
                            : new AcknowledgeDetail(
                                Objects.requireNonNull(
                                    JdbcUtils.getZonedDateTime( rs, "D", this.clockService.getZone() ) ),
                                rs.getString( "USERNAME" ),
                                mapAcknowledgement( rs.getString( "ACK" ) ),
                                rs.getString( "NOTE" ) )
                        )
                    );
                }
                return null;
            } );
    }

    // Like each typed result getter below, this delegates to the shared single or multi helper,
    // passing only a converter from RawAlertValue and the matching AlertReturnType tag.
    @NotNull
    @Override
    public List<SingleResultValue<Boolean>> getSingleBooleanResults( @NotNull ZonedDateTime from,
        @NotNull ZonedDateTime to, int alertId, int dbId, boolean fetchAllRows )
    {
        LOGGER.trace(
            "getSingleBooleanResults(from = [{}], to = [{}], alertId = [{}], dbId = [{}], fetchAllRows = [{}])", from,
            to, alertId, dbId, fetchAllRows );
        return getSingleValueResults(
            from,
            to,
            alertId,
            dbId,
            AlertValueSerializationUtils::getBooleanAlertValue,
            AlertReturnType.BOOLEAN,
            fetchAllRows );
    }

    // Converter: getAlertStatusAlertValue, tagged STATUS.
    @NotNull
    @Override
    public List<SingleResultValue<AlertStatus>> getSingleAlertStatusResults( @NotNull ZonedDateTime from,
        @NotNull ZonedDateTime to, int alertId, int dbId, boolean fetchAllRows )
    {
        LOGGER.trace(
            "getSingleAlertStatusResults(from = [{}], to = [{}], alertId = [{}], dbId = [{}], fetchAllRows = [{}])",
            from,
            to,
            alertId,
            dbId,
            fetchAllRows );
        return getSingleValueResults(
            from,
            to,
            alertId,
            dbId,
            AlertValueSerializationUtils::getAlertStatusAlertValue,
            AlertReturnType.STATUS,
            fetchAllRows );
    }

    // Converter: getAlarmLevelAlertValue, tagged ALARM_LEVEL.
    @NotNull
    @Override
    public List<SingleResultValue<AlarmLevel>> getSingleAlarmLevelResults( @NotNull ZonedDateTime from,
        @NotNull ZonedDateTime to, int alertId, int dbId, boolean fetchAllRows )
    {
        LOGGER.trace(
            "getSingleAlarmLevelResults(from = [{}], to = [{}], alertId = [{}], dbId = [{}], fetchAllRows = [{}])",
            from,
            to,
            alertId,
            dbId,
            fetchAllRows );
        return getSingleValueResults(
            from,
            to,
            alertId,
            dbId,
            AlertValueSerializationUtils::getAlarmLevelAlertValue,
            AlertReturnType.ALARM_LEVEL,
            fetchAllRows );
    }

    // Converter: getNumericAlertValue, tagged NUMERIC.
    @NotNull
    @Override
    public List<SingleResultValue<Double>> getSingleNumericResults( @NotNull ZonedDateTime from,
        @NotNull ZonedDateTime to, int alertId, int dbId, boolean fetchAllRows )
    {
        LOGGER.trace(
            "getSingleNumericResults(from = [{}], to = [{}], alertId = [{}], dbId = [{}], fetchAllRows = [{}])",
            from,
            to,
            alertId,
            dbId,
            fetchAllRows );
        return getSingleValueResults(
            from,
            to,
            alertId,
            dbId,
            AlertValueSerializationUtils::getNumericAlertValue,
            AlertReturnType.NUMERIC,
            fetchAllRows );
    }

    // Multi-value form of the boolean getter; the parameters have the same meaning as in the
    // single form.
    @NotNull
    @Override
    public List<MultiResultValue<Boolean>> getMultiBooleanResults( @NotNull ZonedDateTime from,
        @NotNull ZonedDateTime to, int alertId, int dbId, boolean fetchAllRows )
    {
        LOGGER.trace(
            "getMultiBooleanResults(from = [{}], to = [{}], alertId = [{}], dbId = [{}], fetchAllRows = [{}])",
            from,
            to,
            alertId,
            dbId,
            fetchAllRows );
        return getMultiValueResults(
            from,
            to,
            alertId,
            dbId,
            AlertValueSerializationUtils::getBooleanAlertValue,
            AlertReturnType.BOOLEAN,
            fetchAllRows );
    }

    // Multi-value numeric results, one entry per history event with its per-parameter values.
    @NotNull
    @Override
    public List<MultiResultValue<Double>> getMultiNumericResults( @NotNull ZonedDateTime from,
        @NotNull ZonedDateTime to, int alertId, int dbId, boolean fetchAllRows )
    {
        LOGGER.trace(
            "getMultiNumericResults(from = [{}], to = [{}], alertId = [{}], dbId = [{}], fetchAllRows = [{}])",
            from,
            to,
            alertId,
            dbId,
            fetchAllRows );
        return getMultiValueResults(
            from,
            to,
            alertId,
            dbId,
            AlertValueSerializationUtils::getNumericAlertValue,
            AlertReturnType.NUMERIC,
            fetchAllRows );
    }

    // Multi-value results whose per-parameter values convert to AlertStatus.
    @NotNull
    @Override
    public List<MultiResultValue<AlertStatus>> getMultiAlertStatusResults( @NotNull ZonedDateTime from,
        @NotNull ZonedDateTime to, int alertId, int dbId, boolean fetchAllRows )
    {
        LOGGER.trace(
            "getMultiAlertStatusResults(from = [{}], to = [{}], alertId = [{}], dbId = [{}], fetchAllRows = [{}])",
            from,
            to,
            alertId,
            dbId,
            fetchAllRows );
        return getMultiValueResults(
            from,
            to,
            alertId,
            dbId,
            AlertValueSerializationUtils::getAlertStatusAlertValue,
            AlertReturnType.STATUS,
            fetchAllRows );
    }

    // Multi-value results whose per-parameter values convert to AlarmLevel.
    @NotNull
    @Override
    public List<MultiResultValue<AlarmLevel>> getMultiAlarmLevelResults( @NotNull ZonedDateTime from,
        @NotNull ZonedDateTime to, int alertId, int dbId, boolean fetchAllRows )
    {
        LOGGER.trace(
            "getMultiAlarmLevelResults(from = [{}], to = [{}], alertId = [{}], dbId = [{}], fetchAllRows = [{}])",
            from,
            to,
            alertId,
            dbId,
            fetchAllRows );
        return getMultiValueResults(
            from,
            to,
            alertId,
            dbId,
            AlertValueSerializationUtils::getAlarmLevelAlertValue,
            AlertReturnType.ALARM_LEVEL,
            fetchAllRows );
    }

    // Cached per method name and dbId, so each database has its own entry. Each matching row adds
    // one alert ID under its current level to a new AlertStatusCounts.
    @NotNull
    @Override
    @Cacheable( value = "alertStatusCache", key = "{#root.methodName, #p0}" )
    public AlertStatusCounts getCountsOfAllAlertStatuses( int dbId )
    {
        LOGGER.trace( "getCountsOfAllAlertStatuses(dbId = [{}])", dbId );
        AlertStatusCounts result = new AlertStatusCounts();

        RowCallbackHandler handler = ( (RowCallbackHandler)( rs ) ->
        {
            // mapAlertStatus uppercases the level and maps a null level to UNKNOWN, so lowercase
            // stored names still count under the right status.
            result.addAlertStatus(
                mapAlertStatus( rs, "CURRLEVELNAME" ),
                rs.getInt( "ALERTID" ) );

        } );
        getJdbcTemplate().query(
            AlertStatusDaoImpl.SQL_GET_ALL_ALARM_LEVELS,
            new Object[]{dbId},
            handler );

        return result;
    }

    // The bounds are turned into Timestamps via their instants, so the zone attached to from and
    // to does not change which rows match. Rows come back newest first, limited to LIMIT_TO_FETCH
    // rows unless fetchAllRows is set. Each row's value, level and description go through the
    // supplied converter.
    @NotNull
    private <T extends Serializable> List<SingleResultValue<T>> getSingleValueResults( @NotNull ZonedDateTime from,
        @NotNull ZonedDateTime to, int alertId, int dbId, @NotNull Function<RawAlertValue, AlertValue<T>> map,
        @NotNull AlertReturnType returnType, boolean fetchAllRows )
    {
        LOGGER.trace(
            "getSingleValueResults(from = [{}], to = [{}], alertId = [{}], dbId = [{}], map = [{}], returnType = [{}], fetchAllRows = [{}])",
            from,
            to,
            alertId,
            dbId,
            map,
            returnType,
            fetchAllRows );
        Object[] params = new Object[]{alertId, dbId, Timestamp.from( from.toInstant() ),
            Timestamp.from( to.toInstant() )};

        String query = AlertStatusDaoImpl.GET_SINGLE_ALERT_RESULTS;
        if ( !fetchAllRows )
        {
            query = this.sqlRepositoryTranslator.createTopNFilterQuery(
                AlertStatusDaoImpl.GET_SINGLE_ALERT_RESULTS,
                AlertStatusDaoImpl.LIMIT_TO_FETCH );
        }

        // Values come from LEVELVALUE and LEVELNAME. The description comes from the DESCRIPTION
        // alias that GET_SINGLE_ALERT_RESULTS puts on DESCR.
        return getJdbcTemplate().query( query, params,
            (RowMapper<SingleResultValue<T>>)( ( row, i ) -> new SingleResultValue<>(
                returnType,
                getDateTime( row, this.clockService ),
                getValue( map, row, "LEVELVALUE", "LEVELNAME" ),
                getRecipients( row ) ) ) );
    }

    private <T extends Serializable> List<MultiResultValue<T>> getMultiValueResults( @NotNull ZonedDateTime from,
        @NotNull ZonedDateTime to, int alertId, int dbId, @NotNull Function<RawAlertValue, AlertValue<T>> map,
        @NotNull AlertReturnType returnType, boolean fetchAllRows )
    {
        LOGGER.trace(
            "getMultiValueResults(from = [{}], to = [{}], alertId = [{}], dbId = [{}], map = [{}], returnType = [{}], fetchAllRows = [{}])",
            from,
            to,
            alertId,
            dbId,
            map,
            returnType,
            fetchAllRows );
        // The insertion-ordered map keeps the query's newest-first order in the returned list.
        // Keys are either a Long history ID or a ZonedDateTime, depending on the row.
        Map<Object, MultiResultValue<T>> resultMap = new LinkedHashMap<>();
        Object[] params = new Object[]{alertId, dbId, Timestamp.from( from.toInstant() ),
            Timestamp.from( to.toInstant() )};

        String query = AlertStatusDaoImpl.GET_MULTI_ALERT_RESULTS;
        if ( !fetchAllRows )
        {
            query = sqlRepositoryTranslator.createTopNFilterQuery(
                AlertStatusDaoImpl.GET_MULTI_ALERT_RESULTS,
                AlertStatusDaoImpl.LIMIT_TO_FETCH );
        }

        RowCallbackHandler rowHandler = row ->
        {
            Long historyId = JdbcUtils.getLong( row, "HISTORYID" );
            String paramName = row.getString( "VAL_PARAMETERNAME" );
            // A row with no joined result, or whose result has no parameter name, becomes a
            // value-less entry keyed by its action time. A later such row with the same time
            // replaces the earlier one.
            if ( historyId == null || paramName == null )
            {
                ZonedDateTime dateTime = getDateTime( row, this.clockService );
                resultMap.put(
                    dateTime,
                    new MultiResultValue<>( returnType, dateTime,
                        mapAlertStatus( row, "LEVELNAME" ),
                        getRecipients( row ) ) );
            }
            else
            {
                // Rows of the same history share one entry. Example: history 7 with parameters CPU
                // and MEM arrives as two rows; the first creates the entry, and each of the two
                // rows adds its own parameter value.
                resultMap.computeIfAbsent(
                    historyId,
                    id -> new MultiResultValue<>(
                        returnType,
                        getDateTime( row, this.clockService ),
                        mapAlertStatus( row, "LEVELNAME" ),
                        getRecipients( row ) ) )
                    .addValues( paramName, getValue( map, row, "VAL_LEVELVALUE", "VAL_LEVELNAME" ) );
            }
        };

        getJdbcTemplate().query( query, params, rowHandler );

        // Only the grouped entries are returned, not the map keys.
        return resultMap.values().stream().collect(
            Collectors.toList() );
    }

    // checkAcknowledge may throw IllegalStateException or IllegalArgumentException before anything
    // is written. If the requested type matches the instance's current ack and that ack carries a
    // username, AlertAlreadyAcknowledgedException is thrown with that username. Otherwise a new
    // ack is stored. The returned status is the level read before the insert.
    @SuppressWarnings( "Duplicates" )
    @NotNull
    @Override
    public AcknowledgeStatusDetail acknowledge( int alertId, int dbId, @NotNull AcknowledgeType acknowledgeType,
        @Nullable String note, @Nullable String user )
        throws AlertAlreadyAcknowledgedException
    {
        LOGGER.trace(
            "acknowledge(alertId = [{}], dbId = [{}], acknowledgeType = [{}], note = [{}], user = [{}])",
            alertId,
            dbId,
            acknowledgeType,
            note,
            user );

        Pair<AlertStatus, String> acknowledgementInfo = checkAcknowledge( alertId, dbId, acknowledgeType, user );
        if ( acknowledgementInfo.getValue() != null )
        {
            throw new AlertAlreadyAcknowledgedException( acknowledgementInfo.getValue() );
        }
        AcknowledgeDetail ack = insertAcknowledge( alertId, dbId, acknowledgeType, note, user );
        return new AcknowledgeStatusDetail( acknowledgementInfo.getKey(), ack );
    }

    // Returns the instance's current status, plus the stored username only when the existing ack
    // has the same type as the requested one; otherwise the second value is null. Example: the
    // stored ack is "A" by some user and ACKNOWLEDGE is requested, so that user's name is
    // returned. If the stored USERNAME is null, the pair's value is null and acknowledge proceeds
    // as if nothing matched.
    @NotNull
    private Pair<AlertStatus, String> checkAcknowledge( int alertId, int dbId, @NotNull AcknowledgeType ackType,
        @Nullable String user )
    {

        ImmutablePair<AlertStatus, String> acknowledgementInfo = getJdbcTemplate().query( SQL_GET_ACK,
            new Object[]{alertId, dbId}, (ResultSetExtractor<ImmutablePair<AlertStatus, String>>)( rs ) ->
            {
                if ( rs.next() )
                {
                    AlertStatus status = mapAlertStatus( rs, "STATUS" );
                    // The level check applies only when a user is given. In that case the instance
                    // must be at INFO, LOW, MEDIUM or HIGH; a null user skips the check.
                    if ( user != null && Stream.of(
                            AlertStatus.INFO,
                            AlertStatus.LOW,
                            AlertStatus.MEDIUM,
                            AlertStatus.HIGH )
                        .noneMatch( status::equals ) )
                    {
                        throw new IllegalStateException( "Alert in invalid status for acknowledgement." );
                    }
                    String ack = rs.getString( "ACK" );
                    // Unacknowledging needs an existing ack on the instance. Acknowledging needs
                    // none.
                    if ( ack == null && ackType == AcknowledgeType.UNACKNOWLEDGED )
                    {
                        throw new IllegalStateException( "A not yet acknowledged alert cannot be unacknowledged." );
                    }
                    return ( ack != null && ackType == mapAcknowledgement( ack )
                        ? ImmutablePair.of(
                        status,
                        rs.getString( "USERNAME" ) )
                        : ImmutablePair.of( status, null ) );
                }
                // Reached when the alert/database pair has no CON_ALERT_DB row. The exception
                // propagates out of the query call.
                throw new IllegalArgumentException( "The alert instance does not exist." );
            } );
        assert acknowledgementInfo != null;
        return acknowledgementInfo;
    }

    // Returns null rather than an empty list when CON_ALERT_DB_RESULTS has no rows for the pair.
    // getAlertStatusDetail passes that null straight into the detail.
    private List<CurrentMultiResult> getCurrentMultiValue( int alertId, int dbId )
    {
        List<CurrentMultiResult> multiValue = new ArrayList<>();
        final RowCallbackHandler valueHandler =
            (RowCallbackHandler)( rs ) ->
            {
                multiValue.add(
                    new CurrentMultiResult(
                        rs.getString( "NAME" ),
                        rs.getString( "VALUE" ),
                        rs.getString( "DESCR" ),
                        mapAlertStatus( rs, "STATUS" )
                    )
                );
            };
        getJdbcTemplate().query(
            SQL_GET_CURRENT_MULTI_VALUE,
            new Object[]{alertId, dbId},
            valueHandler );

        return multiValue.isEmpty() ? null : multiValue;
    }

    // Stamps the ack with the clock's current time and stores it at millisecond precision. Any
    // finer precision in time is kept in the returned AcknowledgeDetail but not in the row.
    @NotNull
    private AcknowledgeDetail insertAcknowledge( int alertId, int dbId, @NotNull AcknowledgeType acknowledgeType,
        @Nullable String note, @Nullable String user )
    {
        long newAckId = this.keyGeneratorDao.generateKey( "CON_ALERT_ACK", "ID" );
        ZonedDateTime time = this.clockService.getZonedDateTime();

        Object[] args = new Object[]{
            newAckId,
            alertId,
            dbId,
            new Timestamp( time.toInstant().toEpochMilli() ),
            user,
            ( acknowledgeType == AcknowledgeType.ACKNOWLEDGE ? "A" : "U" ),
            note
        };
        getJdbcTemplate().update( SQL_INSERT_ACK, args );

        // Points the instance at the row just inserted. This is what the ACKID-based joins and the
        // not-acknowledged count read afterwards.
        getJdbcTemplate().update( SQL_UPDATE_ACK_ON_INSTANCE, newAckId, alertId, dbId );

        return new AcknowledgeDetail( time, user, acknowledgeType, note );
    }

    // Inverse of the "A"/"U" encoding used when inserting. Any other stored value throws, which
    // makes the enclosing query fail.
    @NotNull
    private AcknowledgeType mapAcknowledgement( @NotNull String ack )
    {
        switch ( ack )
        {
            case "A":
                return AcknowledgeType.ACKNOWLEDGE;
            case "U":
                return AcknowledgeType.UNACKNOWLEDGED;
            default:
                throw new IllegalArgumentException( "Unknown Acknowledgement type." );
        }
    }

    // Both result queries alias their description column as DESCRIPTION, so this fixed column name
    // works for single and multi rows alike.
    private <T extends Serializable> AlertValue<T> getValue( @NotNull Function<RawAlertValue, AlertValue<T>> map,
        @NotNull ResultSet row, String levelValueColumn, String levelNameColumn ) throws SQLException
    {
        return map.apply( new RawAlertValue(
            row.getString( levelValueColumn ),
            mapAlertStatus( row, levelNameColumn ),
            row.getString( "DESCRIPTION" ) ) );
    }

    // Wraps SQLException in an unchecked exception so the method can be called inside the row
    // lambdas. A null ACTIONDATE raises NullPointerException.
    private ZonedDateTime getDateTime( @NotNull ResultSet row, @NotNull ClockService clockService )
    {
        try
        {
            return Objects.requireNonNull( JdbcUtils.getZonedDateTime( row, "ACTIONDATE", clockService.getZone() ) );
        }
        catch ( SQLException exception )
        {
            throw new UncheckedSqlException( exception );
        }
    }

    // Same unchecked wrapping for the recipients column. Parsing is left to AlertUtils.
    private Map<AlertStatus, Set<String>> getRecipients( @NotNull ResultSet row )
    {
        try
        {
            return AlertUtils.parseAlertRecipients( row.getString( "RECIPIENTS" ) );
        }
        catch ( SQLException exception )
        {
            throw new UncheckedSqlException( exception );
        }
    }

    // A null value maps to UNKNOWN, and other values are uppercased first; for example, "high"
    // becomes HIGH. A value that still matches no constant makes valueOf throw
    // IllegalArgumentException.
    @NotNull
    private AlertStatus mapAlertStatus( @NotNull ResultSet row, String columnName )
    {
        try
        {
            String statusValue = row.getString( columnName );
            return statusValue == null ? AlertStatus.UNKNOWN : AlertStatus.valueOf( statusValue.toUpperCase() );
        }
        catch ( SQLException ex )
        {
            throw new UncheckedSqlException( ex );
        }
    }
}
