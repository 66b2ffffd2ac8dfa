/*
 * Reads the MariaDB server's hostname and version through the JdbcTemplate supplied by
 * JdbcDaoSupport, so a data source must be set before any method runs. getDatabaseServerInfo
 * combines the hostname with the parsed version from getDatabaseVersion into a DatabaseServerInfo.
 */
package com.telletix.dpa.database.mariadb.serverinfo;

import com.telletix.dpa.core.domain.VersionImpl;
import com.telletix.dpa.database.properties.domain.DatabaseProperties;
import com.telletix.dpa.database.serverinfo.domain.DatabaseServerInfo;

import java.util.Locale;
import java.util.Optional;

import org.intellij.lang.annotations.Language;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * A MariaDBServerInfoDaoImpl class that fetches general information about the MariaDB server.
 * <p>
 * The version is the leading number of {@code VERSION()} followed by the vendor, e.g. "10.11.19 (MariaDB)" for
 * "10.11.19-MariaDB-0+deb12u1"; a server that shows no MariaDB vendor (a MySQL server) gets the number only.
 */
public class MariaDBServerInfoDaoImpl extends JdbcDaoSupport {
    private static final Logger LOGGER = LoggerFactory.getLogger(MariaDBServerInfoDaoImpl.class);

    @Language("SQL")
    private static final String SELECT_HOSTNAME_SQL = "select @@HOSTNAME";
    @Language("SQL")
    private static final String SELECT_VERSION_SQL_STR = "select VERSION()";
    @Language("SQL")
    private static final String SELECT_VERSION_COMMENT_SQL_STR = "select @@GLOBAL.VERSION_COMMENT";

    /**
     * Appended after a space to the version number when either the version comment or the version
     * text names the vendor.
     */
    private static final String MARIADB_VENDOR_STR = "(MariaDB)";

    private static final String MARIADB_STR = "mariadb";

    public DatabaseServerInfo getDatabaseServerInfo(DatabaseProperties databaseProperties) {
        LOGGER.trace("getDatabaseServerInfo(databaseProperties = [{}])", databaseProperties);
        // The hostname query runs first and is not guarded, so its DataAccessException propagates;
        // version failures are absorbed inside getDatabaseVersion.
        return new DatabaseServerInfo.Builder()
            .withServerName(getServerName())
            .withEdition(getDatabaseVersion().getParsedVersion())
            .build();
    }

    /**
     * Runs at most two queries and never throws DataAccessException.
     */
    public VersionImpl getDatabaseVersion() {
        // Stays empty when the query fails or returns null, so the split below always has an
        // element to read.
        String version = "";
        try {
            version = Optional.ofNullable(getJdbcTemplate().queryForObject(SELECT_VERSION_SQL_STR, String.class))
                .orElse("");
        } catch (DataAccessException dae) {
            LOGGER.debug("Could not get MariaDB version due to [{}].", dae.getMessage());
        }
        // Keeps the text before the first hyphen; "".split("-") yields one empty element, so an
        // empty version still indexes safely.
        var finalVersion = new StringBuilder(version.split("-")[0]);
        // With no version number the comment query is skipped and an empty VersionImpl is
        // returned.
        if (finalVersion.length() == 0) {
            return new VersionImpl(finalVersion.toString());
        }
        try {
            final String comment = getJdbcTemplate().queryForObject(SELECT_VERSION_COMMENT_SQL_STR, String.class);
            var vendor = getVendor(comment);
            // The comment is checked first, and the full version text is used only when the
            // comment has no match. For example, "10.6.12-MariaDB" with comment "Source
            // distribution" still gets the suffix from the version text, giving "10.6.12
            // (MariaDB)".
            if (vendor.isEmpty()) {
                vendor = getVendor(version);
            }
            if (!vendor.isEmpty()) {
                finalVersion.append(' ').append(vendor);
                LOGGER.trace("Detected MariaDB vendor '{}'.", vendor);
            }
        } catch (DataAccessException dae) {
            // On failure the number alone is returned, for example "10.6.12".
            LOGGER.debug("Could not get MariaDB version comment due to [{}].", dae.getMessage());
        }
        return new VersionImpl(finalVersion.toString());
    }

    private String getServerName() {
        return getJdbcTemplate().queryForObject(SELECT_HOSTNAME_SQL, String.class);
    }

    private String getVendor(String version) {
        // Case-insensitive match using Locale.ROOT, so locale-specific case rules cannot change
        // the result; a null input yields no vendor.
        if (version != null && version.toLowerCase(Locale.ROOT).contains(MARIADB_STR)) {
            return MARIADB_VENDOR_STR;
        }
        return "";
    }
}
