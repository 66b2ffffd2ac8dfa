/*
 * Reads and writes the WORK, FEATURES and CNS_CONFIG tables through the JdbcTemplate inherited
 * from JdbcDaoSupport, which must be set before any call or Objects.requireNonNull throws.
 * createDataExchange takes a key from KeyGeneratorDao, turns the exchange's content map into JSON
 * and inserts one WORK row stamped with the current UTC time and a random transaction key. The
 * other methods read a work status, a feature flag or the channel list back. A
 * BadSqlGrammarException from a missing table is caught and becomes a fallback value (-1, null,
 * false or an empty list) rather than an exception. Created exchanges and loaded channels are also
 * passed to the CSV logger.
 */
package com.telletix.dpa.plugin.platformconnect.cns.dao;

import com.zaltadex.iwc.core.dao.KeyGeneratorDao;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telletix.dpa.plugin.platformconnect.cns.domain.CNSDataExchange;
import com.telletix.dpa.plugin.platformconnect.dao.DataExchangeDao;
import com.telletix.dpa.plugin.platformconnect.domain.CNSChannel;
import com.telletix.dpa.plugin.platformconnect.domain.DataExchangeStatus;
import com.telletix.dpa.plugin.platformconnect.logging.UamsCsvLogger;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class CNSDataExchangeDao extends JdbcDaoSupport implements DataExchangeDao<CNSDataExchange> {

    private static final Logger LOGGER = LoggerFactory.getLogger(CNSDataExchangeDao.class);
    private static final String GET_FEATURE_SQL = "select Enabled from FEATURES where Name = ?";
    private static final String GET_CNS_CONFIG_SQL = "select ICON, CONFIG_ID, TYPE, NAME from CNS_CONFIG";
    private static final String GET_WORK_STATUS_BY_ID_SQL = "select Status from WORK where Id = ?";
    /**
     * Receives each created exchange with its id, transaction key and timestamp, and each channel
     * list that loads.
     */
    private final UamsCsvLogger uamsCsvLogger;
    @NotNull
    public final KeyGeneratorDao keyGeneratorDao;

    public CNSDataExchangeDao(@NotNull KeyGeneratorDao keyGeneratorDao, UamsCsvLogger uamsCsvLogger) {
        this.keyGeneratorDao = keyGeneratorDao;
        this.uamsCsvLogger = uamsCsvLogger;
    }

    @Override
    public int createDataExchange(@NotNull CNSDataExchange dataExchange) {
        // Stays -1 when key generation fails, so callers get the same sentinel as when the insert
        // fails.
        int dataExchangeId = -1;
        try {
            dataExchangeId = (int) keyGeneratorDao.generateKey("WORK", "Id");
        } catch (BadSqlGrammarException ex) {
            LOGGER.error("WORK table not found. platform connect not completed.");
            return dataExchangeId;
        }
        final String insertCNSNotification
            = "insert into WORK (Id, Type, Params, Status, StartTimeUtc, StatusTimestampUtc, PlatformTransactionKey) values (?, ?, ?, ?, ?, ?, ?)";

        ObjectMapper objectMapper = new ObjectMapper();
        String contentData;
        try {
            // The JSON text goes into the Params column; an empty content map becomes "{}". A
            // serialization failure is rethrown unchecked instead of returning -1.
            contentData = objectMapper.writeValueAsString(dataExchange.getContent());
        } catch (JsonProcessingException e) {
            LOGGER.error("cannot convert param content. ", e);
            throw new RuntimeException(e);
        }

        // Timestamp.valueOf reads the LocalDateTime fields in the JVM default zone, so the stored
        // wall-clock time is UTC whatever that zone is: an instant of 14:00Z is stored as 14:00
        // even on a UTC+2 host.
        LocalDateTime currentDateTime = LocalDateTime.ofInstant(Instant.now(), ZoneOffset.UTC);
        java.sql.Timestamp currentTimestamp = java.sql.Timestamp.valueOf(currentDateTime);

        // Values follow the insert's column order, and both time columns get the same timestamp.
        // Index 6 is the transaction key, reused below for logging.
        Object[] args = new Object[]{
            dataExchangeId,
            dataExchange.getWorkType().getTypeValue(),
            contentData,
            dataExchange.getStatus().getStatusValue(),
            currentTimestamp,
            currentTimestamp,
            UUID.randomUUID().toString()
        };

        // Each SQL type pairs with the argument at the same index, so the two arrays must change
        // together.
        int[] types = new int[]{
            java.sql.Types.NUMERIC,
            java.sql.Types.VARCHAR,
            java.sql.Types.VARCHAR,
            java.sql.Types.VARCHAR,
            java.sql.Types.TIMESTAMP,
            java.sql.Types.TIMESTAMP,
            java.sql.Types.VARCHAR
        };
        try {
            Objects.requireNonNull(getJdbcTemplate()).update(insertCNSNotification, args, types);
            LOGGER.trace("work entry [{}] created for type [{}] with transaction id [{}]", dataExchange, dataExchange.getWorkType().getTypeValue(), args[6]);
            // Runs only after the update returns, so the logger sees the same id, key and
            // timestamp as the stored row.
            uamsCsvLogger.logDataExchange(dataExchange, dataExchangeId, args[6].toString(), currentTimestamp);

            return dataExchangeId;
        } catch (BadSqlGrammarException ex) {
            LOGGER.error("WORK table not found. platform connect not completed.");
            return -1;
        }
    }

    @Override
    public DataExchangeStatus getDataExchangeStatusById(int id) {
        String workStatus;
        try {
            // A missing id makes queryForObject throw EmptyResultDataAccessException, which this
            // catch does not handle, so it reaches the caller.
            workStatus = Objects.requireNonNull(getJdbcTemplate()).queryForObject(GET_WORK_STATUS_BY_ID_SQL, new Object[] {id}, String.class);
        } catch (BadSqlGrammarException ex) {
            LOGGER.error("WORK table not found. platform connect not completed.");
            return null;
        }

        // Turns the stored status string back into the enum through its lookup method.
        return DataExchangeStatus.getByStatusValue(workStatus);
    }

    @Override
    public boolean isFeatureEnabled(String featureName) {
        try {
            // Returns the Enabled column of the row whose Name matches.
            return Objects.requireNonNull(getJdbcTemplate()).queryForObject(GET_FEATURE_SQL, new Object[]{featureName}, Boolean.class);
        } catch (BadSqlGrammarException ex) {
            LOGGER.trace("FEATURES table not found. platform connect not completed.");
            return false;
        }

    }

    @Override
    public List<CNSChannel> getCNSChannels() {
        List<CNSChannel> cnsChannels;
        try {
            cnsChannels = Objects.requireNonNull(getJdbcTemplate())
                    .query(GET_CNS_CONFIG_SQL, (rs, i) -> {
                        // The row mapper runs once per CNS_CONFIG row and builds one channel from
                        // ICON, CONFIG_ID, the adjusted TYPE and NAME.
                        String type = rs.getString("TYPE");
                        //convert type value to match with ui type value mapping
                        if (type.equalsIgnoreCase("pagerduty")) {
                            type = "PagerDuty";
                        } else if (type.equalsIgnoreCase("servicenow")) {
                            type = "ServiceNow";
                        }

                        return new CNSChannel(rs.getString("ICON"), rs.getInt("CONFIG_ID"), type, rs.getString("NAME"));
                    });

            uamsCsvLogger.logCnsChannels(cnsChannels);
            return cnsChannels;
        } catch (BadSqlGrammarException ex) {
            LOGGER.trace("CNS_CONFIG table not found. platform connect not completed.");
            // A new mutable list, so callers can add to it like a query result.
            return new ArrayList<>();
        }

    }


}
