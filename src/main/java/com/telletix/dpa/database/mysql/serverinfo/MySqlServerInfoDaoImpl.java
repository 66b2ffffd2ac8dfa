/*
 * Queries a connected MySQL server for its name and version and turns the answers into a display
 * version with an optional vendor suffix. getDatabaseServerInfo picks the server name source from
 * the properties and then calls getDatabaseVersion for the edition, so one call runs several
 * queries on the DAO's JdbcTemplate. The version is built from the VERSION() prefix plus either an
 * Aurora tag, or a vendor tag found in the version comment or the version suffix.
 */
package com.telletix.dpa.database.mysql.serverinfo;

import com.telletix.dpa.core.domain.VersionImpl;
import com.telletix.dpa.database.properties.domain.DatabaseProperties;
import com.telletix.dpa.database.serverinfo.domain.DatabaseServerInfo;

import java.util.Locale;
import java.util.Optional;

import org.intellij.lang.annotations.Language;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.UncategorizedSQLException;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * An MySqlServerInfoDaoImpl class that fetches general information about the MySQL server.
 */
public class MySqlServerInfoDaoImpl extends JdbcDaoSupport {
    private static final Logger LOGGER = LoggerFactory.getLogger(MySqlServerInfoDaoImpl.class);

    @Language("SQL")
    private static final String SELECT_HOSTNAME_SQL = "select @@HOSTNAME";
    @Language("SQL")
    private static final String SELECT_VERSION_SQL_STR = "select VERSION()";
    @Language("SQL")
    private static final String SELECT_VERSION_COMMENT_SQL_STR = "select @@GLOBAL.VERSION_COMMENT";
    @Language("SQL")
    private static final String SELECT_AURORA_VERSION = "select @@AURORA_VERSION";
    @Language("SQL")
    private static final String SELECT_SERVER_UUID = "select @@GLOBAL.SERVER_UUID";

    /**
     * Suffixes appended to the version text; getVendor returns exactly one of these or an empty
     * string.
     */
    private static final String MARIADB_VENDOR_STR = "(MariaDB)";
    private static final String PERCONA_VENDOR_STR = "(Percona)";
    private static final String GOOGLE_VENDOR_STR = "(Google)";

    /**
     * Lower-case markers searched for in the version comment or version suffix.
     */
    private static final String MARIADB_STR = "mariadb";
    private static final String PERCONA_STR = "percona";
    private static final String GOOGLE_STR = "google";

    public DatabaseServerInfo getDatabaseServerInfo(DatabaseProperties databaseProperties) {
        LOGGER.trace("getDatabaseServerInfo(databaseProperties = [{}])", databaseProperties);
        final DatabaseServerInfo.Builder builder = new DatabaseServerInfo.Builder();
        // For Google Cloud the server UUID becomes the server name and the configured host the
        // local server name; otherwise the server's own hostname is the server name.
        if (databaseProperties.isGoogleCloud()) {
            String serverUuid = getJdbcTemplate().queryForObject(SELECT_SERVER_UUID, String.class);
            builder.withLocalServerName(databaseProperties.getHost())
                .withServerName(serverUuid);
        } else {
            builder.withServerName(getServerName());
        }
        return builder
            .withEdition(getDatabaseVersion().getParsedVersion())
            .build();
    }

    /**
     * Trace: VERSION() gives 8.0.28-google, split on hyphens into 8.0.28 and google; with no
     * Aurora variable and no vendor in the comment, the suffix yields (Google) and the result is
     * 8.0.28 (Google). With Aurora version 2.10.2 and VERSION() 5.7.12 the result is 5.7.12
     * (Aurora 2.10.2).
     */
    public VersionImpl getDatabaseVersion() {
        // Starts as one empty element so the version text is empty if the VERSION() query fails.
        String[] splitVersion = {""};
        boolean isAurora = false;
        String auroraVersion = null;
        try {
            auroraVersion = getJdbcTemplate().queryForObject(SELECT_AURORA_VERSION, String.class);
            if (auroraVersion != null) {
                isAurora = true;
            }
        } catch (UncategorizedSQLException e) {
            LOGGER.trace("Could not get MySQL Aurora version");
        }
        try {
            String version = getJdbcTemplate().queryForObject(SELECT_VERSION_SQL_STR, String.class);
            // A null version becomes an empty string, so the split always yields at least one
            // element.
            splitVersion = Optional.ofNullable(version).orElse("").split("-");
        } catch (DataAccessException dae) {
            LOGGER.debug("Could not get MySQL version due to [{}].", dae.getMessage());
        }
        var finalVersion = new StringBuilder(splitVersion[0]);
        if (isAurora) {
            finalVersion.append(' ').append("(Aurora ").append(auroraVersion).append(')');
        } else {
            try {
                final String comment = getJdbcTemplate().queryForObject(SELECT_VERSION_COMMENT_SQL_STR, String.class);
                var vendor = getVendor(comment);
                // The comment takes priority, and the hyphen suffix is consulted only when the
                // comment gives no vendor and a suffix exists.
                if (vendor.isEmpty() && splitVersion.length >= 2) {
                    vendor = getVendor(splitVersion[1]);
                }
                if (!vendor.isEmpty()) {
                    finalVersion.append(' ').append(vendor);
                    LOGGER.trace("Detected MySQL vendor '{}'.", vendor);
                }
            } catch (DataAccessException dae) {
                LOGGER.debug("Could not get MySQL version comment due to [{}].", dae.getMessage());
            }
        }
        return new VersionImpl(finalVersion.toString());
    }

    private String getServerName() {
        return getJdbcTemplate().queryForObject(SELECT_HOSTNAME_SQL, String.class);
    }

    /**
     * Checked in the order Percona, MariaDB, Google, case-insensitively, so text containing more
     * than one marker reports the first match; null or unmatched text yields an empty string.
     */
    private String getVendor(String version) {
        if (version != null) {
            final String ver = version.toLowerCase(Locale.ROOT);
            if (ver.contains(PERCONA_STR)) {
                return PERCONA_VENDOR_STR;
            }
            if (ver.contains(MARIADB_STR)) {
                return MARIADB_VENDOR_STR;
            }
            if (ver.contains(GOOGLE_STR)) {
                return GOOGLE_VENDOR_STR;
            }
        }
        return "";
    }
}
