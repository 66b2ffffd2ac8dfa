package com.telletix.dpa.database.sybase.serverinfo;

import com.telletix.dpa.core.domain.Version;
import com.telletix.dpa.core.domain.VersionImpl;
import com.telletix.dpa.database.properties.domain.DatabaseProperties;
import com.telletix.dpa.database.serverinfo.domain.DatabaseServerInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.text.StrSubstitutor;
import org.intellij.lang.annotations.Language;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * Class for Sybase DB Server info and configuration data access.
 */
public class SybaseDatabaseServerInfoDao extends JdbcDaoSupport {

    private static final Logger LOGGER = LoggerFactory.getLogger(SybaseDatabaseServerInfoDao.class);

    /**
     * Name of the sysconfigures row that areGranularPermissionsEnabled reads.
     */
    private static final String GRANULAR_PERMISSIONS_PARAM = "enable granular permissions";
    
    @Language("SQL")
    private static final String GET_VERSION = "SELECT @@VERSION";

    @Language("SQL")
    private static final String GET_VERSION_NUMBER = "SELECT @@VERSION_NUMBER";

    @Language("SQL")
    private static final String GET_MACHINE_NAME = "SELECT srvname FROM sysservers WHERE srvid=0";

    /**
     * coalesce turns a null license result into 0, so every column holds a value and the toString
     * calls below do not meet null.
     */
    @Language("SQL")
    private static final String GET_EDITION = "SELECT coalesce(license_enabled('ase_server'), 0) AS 'ase_server', " +
                                              "coalesce(license_enabled('ase_sbe'), 0) AS 'ase_sbe', " +
                                              "coalesce(license_enabled('ase_dev'), 0) AS 'ase_dev', " +
                                              "coalesce(license_enabled('ase_express'), 0) AS 'ase_express'";

    @Language("SQL")
    private static final String DATABASE_CONFIGURATION = "SELECT name, value FROM sysconfigures WHERE name IN (${PARAMS})";

    /**
     * Gets database server info.
     *
     * @param dbProperties the DB properties
     * @return the DB server info
     */
    public DatabaseServerInfo getDatabaseServerInfo(final DatabaseProperties dbProperties) {
        LOGGER.trace("getDatabaseServerInfo(dbProperties = [{}])", dbProperties);

        final String machineName = getJdbcTemplate().queryForObject(GET_MACHINE_NAME, String.class);

        String edition = "unknown";
        final Map<String, Object> results = getJdbcTemplate().queryForMap(GET_EDITION);
        // Checked in this order, so when several licenses report 1, the earlier one wins. If none
        // reports 1, the edition stays "unknown".
        if ("1".equalsIgnoreCase(results.get("ase_server").toString())) {
            edition = "ase_server";
        } else if ("1".equalsIgnoreCase(results.get("ase_sbe").toString())) {
            edition = "ase_sbe";
        } else if ("1".equalsIgnoreCase(results.get("ase_dev").toString())) {
            edition = "ase_dev";
        } else if ("1".equalsIgnoreCase(results.get("ase_express").toString())) {
            edition = "ase_express";
        }

        return new DatabaseServerInfo.Builder()
                .withEdition(edition)
                .withComputerName(machineName)
                .build();
    }

    /**
     * Gets Sybase database version.
     *
     * @return the Sybase database version, or null if the version banner cannot be parsed
     */
    public VersionImpl getDatabaseVersion() {
        LOGGER.trace("getDatabaseVersion()");

        final String banner = getJdbcTemplate().queryForObject(GET_VERSION, String.class);

        // The version is taken as the second slash-separated field of the banner. A banner with no
        // slash yields null.
        final String[] parts = banner.split("/");

        if (parts.length > 1) {
            return new VersionImpl(parts[1]);
        } else {
            return null;
        }
    }

    /**
     * Gets Sybase database version number.
     *
     * @return the Sybase database version number
     */
    public Version getDatabaseVersionNumber() {
        LOGGER.trace("getDatabaseVersionNumber()");

        Integer versionNumber = getJdbcTemplate().queryForObject(GET_VERSION_NUMBER, Integer.class);

        // Splits the packed number into four parts. For example, 15702 gives 15, 7, 0, 2. The
        // first part keeps everything at or above the thousands place, so it can exceed 9.
        final int[] versionNumbers = new int[4];
        int divider = 1000;

        for (int i = 0; i < versionNumbers.length; i++) {
            versionNumbers[i] = versionNumber / divider;
            versionNumber = versionNumber % divider;
            // The divider runs 1000, 100, 10, 1, one step per element, so it must stay in step
            // with the array length of 4.
            divider = divider / 10;
        }

        return new VersionImpl(versionNumbers);
    }

    /**
     * Returns map of parameters values read from sysconfigures for given parameter names. Parameters not found
     * are not included in the map.
     *
     * @param params Names of parameters, which should be read.
     * @return Map of parameter name (key) -> parameter value (value)
     */
    public Map<String, Integer> getDatabaseConfiguration(final String... params) {
        LOGGER.trace("getDatabaseConfiguration(params=[{}])", (Object) params);

        try {
            // one bind placeholder per requested parameter name
            final String query = StrSubstitutor.replace(DATABASE_CONFIGURATION,
                    Map.of("PARAMS", Arrays.stream(params).map(param -> "?").collect(Collectors.joining(","))));

            return getJdbcTemplate().query(query, rs -> {
                final Map<String, Integer> configuration = new HashMap<>();
                while (rs.next()) {
                    // If a name appears in more than one row, the last row read wins.
                    configuration.put(rs.getString("name"), rs.getInt("value"));
                }
                return configuration;
            }, (Object[]) params);
        } catch (Exception ex) {
            // Any failure is logged and becomes an empty map, so callers cannot tell a failed
            // query from parameters that were not found.
            LOGGER.error("Failed to get database configuration.", ex);
            return Map.of();
        }
    }

    /**
     * Returns whether granular permissions are enabled.
     *
     * @return whether granular permissions are enabled
     */
    public boolean areGranularPermissionsEnabled() {
        final Integer paramValue = getDatabaseConfiguration(GRANULAR_PERMISSIONS_PARAM).get(GRANULAR_PERMISSIONS_PARAM);
        // A missing row or a failed query counts as disabled. Only the value 1 means enabled.
        return paramValue != null && paramValue == 1;
    }
}
