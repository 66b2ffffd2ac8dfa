/*
 * Manages Platform Connect settings kept in the CONPRM table, where column P holds a key and V its
 * string value, plus the FEATURES rows and the CNS_CONFIG table. The onboarding state is the text
 * "true" or "false" under ON_BOARDING_STATUS. Writes go through updateRecord, which trims both key
 * and value. Reset and API-key deletion set values to null directly instead. Listing and updating
 * features also reports each one to the CSV logger. Only some methods catch BadSqlGrammarException
 * for a missing table.
 */
package com.telletix.dpa.plugin.platformconnect.dao;

import com.zaltadex.ignite.common.utils.StringUtils;
import com.telletix.dpa.plugin.platformconnect.domain.PcFeature;
import com.telletix.dpa.plugin.platformconnect.domain.PlatformConnectOnboardCreate;
import com.telletix.dpa.plugin.platformconnect.logging.UamsCsvLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.stereotype.Repository;

@Repository
public class PlatformConnectOnboardDaoImpl extends JdbcDaoSupport implements PlatformConnectOnboardDao {

    private static final String GET_CONPRM_SQL = "select V from CONPRM where P=?";
    private static final String UPDATE_CONPRM_SQL = "update CONPRM set V=? where P=?";
    private static final String UPDATE_FEATURES_SQL = "update FEATURES set Enabled = ? where Id = ?";
    private static final String GET_FEATURES_SQL = "select Id, Name, Description, Enabled from FEATURES " +
       "ORDER BY Id ASC";

    private static final String DELETE_CNS_CONFIG_SQL = "delete from CNS_CONFIG";
    /**
     * An instance logger named after the runtime class, so a subclass logs under its own name.
     */
    private final Logger LOGGER = LoggerFactory.getLogger(getClass());

    private final UamsCsvLogger uamsCsvLogger;

    public PlatformConnectOnboardDaoImpl(UamsCsvLogger uamsCsvLogger) {
      this.uamsCsvLogger = uamsCsvLogger;
    }

    @Override
    public boolean isPCOnboard() {
        String onboardStatus = getConprmValue(new Object[]{
                "ON_BOARDING_STATUS"
        });

        // A missing row yields null here. parseBoolean accepts only "true" in any case, so "TRUE"
        // gives true and "yes" gives false.
        if (onboardStatus == null) {
            return false;
        }

        return Boolean.parseBoolean(onboardStatus);
    }

    @Override
    public void updatePCOnboardInfo(PlatformConnectOnboardCreate platformConnectOnboardCreate) {
        // Each field is written only when StringUtils.isEmpty rejects it, so a request carrying
        // just one field leaves the other stored value unchanged.
        if (!StringUtils.isEmpty(platformConnectOnboardCreate.getCloudProviderId())) {
            updateRecord("SWO_CLOUD_PROVIDER_ID", platformConnectOnboardCreate.getCloudProviderId());
        }

        if (!StringUtils.isEmpty(platformConnectOnboardCreate.getIngestionToken())) {
            updateRecord("SWO_INGESTION_TOKEN", platformConnectOnboardCreate.getIngestionToken());
        }
    }

    @Override
    public void resetPCOnboardInfo() {
        // Null values are bound here without SQL types; updateRecord cannot take null because it
        // calls trim on the value. The rows stay in place with V set to null.
        Objects.requireNonNull(getJdbcTemplate()).update(UPDATE_CONPRM_SQL, new Object[]{
                null, "SWO_INGESTION_TOKEN"
        });
        Objects.requireNonNull(getJdbcTemplate()).update(UPDATE_CONPRM_SQL, new Object[]{
                null, "SWO_CLOUD_PROVIDER_ID"
        });
        Objects.requireNonNull(getJdbcTemplate()).update(UPDATE_CONPRM_SQL, new Object[]{
                null, "SWO_ORG_ID"
        });
        // Written last, after the three values are cleared, as the text "false".
        updateRecord("ON_BOARDING_STATUS", String.valueOf(false));
    }

    @Override
    public void deletePCInfo() {
        try {
            // Deletes every CNS_CONFIG row, not just some of them.
            Objects.requireNonNull(getJdbcTemplate()).update(DELETE_CNS_CONFIG_SQL);
        } catch (BadSqlGrammarException e) {
            LOGGER.error("Platform Connect Table (CONS_CONFIG) not found.");
        }

    }

    /**
     * Both sides are trimmed, so " abc " is stored as "abc". It is an UPDATE only, so a key with
     * no row changes nothing, and a null value throws on trim.
     */
    private void updateRecord(String key, String value) {
        Object[] args = new Object[]{
                value.trim(), key.trim()
        };

        int[] sqlTypes = new int[]{
                java.sql.Types.VARCHAR, java.sql.Types.VARCHAR
        };

        Objects.requireNonNull(getJdbcTemplate()).update(UPDATE_CONPRM_SQL, args, sqlTypes);
    }

    private String getConprmValue(Object[] args) {
        try {
            // No matching row raises EmptyResultDataAccessException, which is logged and turned
            // into null. A row whose V is null also gives null.
            return Objects.requireNonNull(getJdbcTemplate()).queryForObject(GET_CONPRM_SQL, args, String.class);
        } catch (EmptyResultDataAccessException ex) {
            LOGGER.info("No Value found in CONPRM for parameter {}.", args);
        }
        return null;
    }

    @Override
    public void updatePCOnBoardStatus(boolean status) {
        updateRecord("ON_BOARDING_STATUS", String.valueOf(status));
    }

    @Override
    public List<PcFeature> getPcFeatures() {
        try {
          List<PcFeature> features = Objects.requireNonNull(getJdbcTemplate())
              .query(GET_FEATURES_SQL,
                  (rs, i) -> new PcFeature(rs.getInt("Id"), rs.getString("Name"), rs.getString("Description"), rs.getBoolean("Enabled")));

          for (PcFeature pcFeature : features) {
              // Each feature is logged as an insert every time the list is read.
              uamsCsvLogger.logFeatureInsert(pcFeature);
          }
          return features;
        } catch (BadSqlGrammarException ex) {
            LOGGER.error("FEATURES table not found.");
            return new ArrayList<>();
        }

    }

    @Override
    public PcFeature updatePcFeature(PcFeature pcFeature) {
        try {
            // Only the Enabled flag of the row with this Id changes; name and description are not
            // written.
            Objects.requireNonNull(getJdbcTemplate()).update(UPDATE_FEATURES_SQL, new Object[] {
                    pcFeature.isEnabled(), pcFeature.getId()
            });

            uamsCsvLogger.logFeatureUpdate(pcFeature);
        } catch (BadSqlGrammarException ex) {
            LOGGER.error("FEATURES table not found.");
            // Null marks a missing table. Otherwise the same object that was passed in is
            // returned.
            return null;
        }
        return pcFeature;
    }

    @Override
    public String getValueByKey(String key) {
        // The key is passed as given, unlike updateRecord, which trims its key.
        return getConprmValue(new Object[] {key});
    }

  public void updateApiKey(String apiKey) {
    LOGGER.trace("updating API key from dao.");
    // The key is stored trimmed by updateRecord. A null key throws there rather than clearing the
    // value; deleteApiKeyId clears it.
    updateRecord("SWO_DPA_API_KEY_ID", apiKey);
    LOGGER.trace("updated API key from dao.");
  }

  public void deleteApiKeyId() {
    LOGGER.trace("deleting API key from dao.");
    try {
        // Clears the value to null but keeps the SWO_DPA_API_KEY_ID row.
        Objects.requireNonNull(getJdbcTemplate()).update(UPDATE_CONPRM_SQL, new Object[]{
            null, "SWO_DPA_API_KEY_ID"
        });
    } catch (BadSqlGrammarException e) {
        LOGGER.error("Delete API key failed.");
    }
    LOGGER.trace("deleted API key from dao successfully.");
  }
}
