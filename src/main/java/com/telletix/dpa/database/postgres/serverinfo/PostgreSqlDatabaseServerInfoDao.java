/*
 * Reads server details from a connected PostgreSQL instance through the JdbcTemplate that
 * JdbcDaoSupport provides. One query returns the version banner and the server address. The banner
 * becomes an edition name, and the address becomes the computer name, falling back to the
 * configured host. A second query reads the server_version setting and keeps only its first word.
 */
package com.telletix.dpa.database.postgres.serverinfo;

import com.telletix.dpa.core.domain.VersionImpl;
import com.telletix.dpa.database.postgres.utils.PostgreSqlEditionUtils;
import com.telletix.dpa.database.properties.domain.DatabaseProperties;
import com.telletix.dpa.database.serverinfo.domain.DatabaseServerInfo;

import org.apache.commons.lang3.StringUtils;
import org.intellij.lang.annotations.Language;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class PostgreSqlDatabaseServerInfoDao extends JdbcDaoSupport {

    private static final Logger LOGGER = LoggerFactory.getLogger(PostgreSqlDatabaseServerInfoDao.class);

    private static final @Language("SQL") String DATABASE_VERSION = "SELECT current_setting('server_version')";
    private static final @Language("SQL") String SELECT_POSTGRES_SERVER_INFORMATION = "SELECT version(), inet_server_addr() as IP_ADDRESS";

    public DatabaseServerInfo getDatabaseServerInfo(DatabaseProperties databaseProperties) {
        LOGGER.trace("getDatabaseServerInfo(databaseProperties = [{}])", databaseProperties);

        RowMapper<DatabaseServerInfo> rowMapper = (rs, index) -> {
            String version = rs.getString("VERSION");
            String ipAddress = rs.getString("IP_ADDRESS");

            // determine PostgreSQL edition
            String editionString = PostgreSqlEditionUtils.parsePostgreSqlEdition(version);

            String host;
            // fall back to the configured host when the server reports no usable address
            if ((StringUtils.isBlank(ipAddress) || "0.0.0.0".equals(ipAddress)) && StringUtils.isNotBlank(databaseProperties.getHost())) {
                host = databaseProperties.getHost();
            } else {
                host = ipAddress;
            }

            return new DatabaseServerInfo.Builder()
                    .withEdition(editionString)
                    .withComputerName(host)
                    .build();
        };
        // queryForObject expects exactly one row; if another number of rows comes back, Spring
        // throws an exception instead of returning.
        return getJdbcTemplate().queryForObject(SELECT_POSTGRES_SERVER_INFORMATION, rowMapper);
    }

    public VersionImpl getDatabaseVersion() {
        LOGGER.trace("getDatabaseVersion()");

        String version = getJdbcTemplate().queryForObject(DATABASE_VERSION, String.class);
        // Drops everything from the first space onward, so '14.5 (Ubuntu 14.5-1)' becomes '14.5'
        // before it is wrapped.
        String versionTruncated = version.replaceAll(" .*", "");
        return new VersionImpl(versionTruncated);
    }
}
