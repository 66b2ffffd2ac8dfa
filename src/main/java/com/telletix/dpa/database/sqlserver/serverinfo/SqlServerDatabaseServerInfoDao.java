/*
 * Queries SERVERPROPERTY values and @@SERVERNAME through single-value JdbcTemplate calls to
 * describe the connected SQL Server. getDatabaseServerInfo maps one property row into a
 * DatabaseServerInfo builder. On Google Cloud it takes the server names from the configured host
 * instead of the row. The remaining methods each read one value: the product version, the server
 * name, or whether only Windows authentication is allowed.
 */
package com.telletix.dpa.database.sqlserver.serverinfo;

import com.telletix.dpa.core.domain.VersionImpl;
import com.telletix.dpa.database.properties.domain.DatabaseProperties;
import com.telletix.dpa.database.serverinfo.domain.DatabaseServerInfo;

import org.apache.commons.lang3.StringUtils;
import org.intellij.lang.annotations.Language;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class SqlServerDatabaseServerInfoDao extends JdbcDaoSupport {

    private static final Logger LOGGER = LoggerFactory.getLogger(SqlServerDatabaseServerInfoDao.class);

    /**
     * The version string is handed unchanged to VersionImpl.
     */
    @Language("SQL")
    private static final String DATABASE_VERSION = "SELECT CONVERT(VARCHAR(100), SERVERPROPERTY('productversion'))";

    /**
     * COMPUTER_NAME falls back to MachineName when the physical NetBIOS name is NULL.
     * INSTANCE_NAME becomes the literal '$DEFAULT' when InstanceName is NULL.
     */
    @Language("SQL")
    private static final String SELECT_SERVER_PROPERTIES_SQL =
        "SELECT @@SERVERNAME AS LOCAL_SERVER_NAME, " +
        "CONVERT(NVARCHAR(128), SERVERPROPERTY('ServerName')) AS SERVER_NAME, " +
        "COALESCE(CONVERT(NVARCHAR(128), SERVERPROPERTY('ComputerNamePhysicalNetBIOS')), CONVERT(NVARCHAR(128), SERVERPROPERTY('MachineName'))) AS COMPUTER_NAME, " +
        "COALESCE(CONVERT(NVARCHAR(128), SERVERPROPERTY('InstanceName')), '$DEFAULT') AS INSTANCE_NAME, " +
        "CONVERT(NVARCHAR(128), SERVERPROPERTY('IsClustered')) AS IS_CLUSTERED, " +
        "CONVERT(NVARCHAR(128), SERVERPROPERTY('edition')) AS EDITION, " +
        "CONVERT(NVARCHAR(128), SERVERPROPERTY('EngineEdition')) as ENGINE_EDITION";

    @Language("SQL")
    private static final String GET_SERVER_NAME = "SELECT CONVERT(NVARCHAR(128), SERVERPROPERTY('ServerName'))";

    @Language("SQL")
    private static final String GET_WINDOWS_AUTHENTICATION_ENABLED =
        "SELECT CONVERT(NVARCHAR(128), SERVERPROPERTY('IsIntegratedSecurityOnly'))";

    public DatabaseServerInfo getDatabaseServerInfo(final DatabaseProperties databaseProperties) {
        LOGGER.trace("getDatabaseServerInfo()");
        // queryForObject expects exactly one row; Spring throws
        // IncorrectResultSizeDataAccessException for zero or several.
        return getJdbcTemplate().queryForObject(SELECT_SERVER_PROPERTIES_SQL, (rs, index) -> {
            final DatabaseServerInfo.Builder builder = new DatabaseServerInfo.Builder();
            // For Google Cloud the configured host supplies both the local and the server name.
            // The queried LOCAL_SERVER_NAME and SERVER_NAME values are ignored.
            if (databaseProperties.isGoogleCloud()) {
                builder.withLocalServerName(databaseProperties.getHost())
                    .withServerName(databaseProperties.getHost());
            } else {
                builder.withLocalServerName(rs.getString("LOCAL_SERVER_NAME"))
                    .withServerName(rs.getString("SERVER_NAME"));
            }
            // A blank or NULL EDITION becomes "", otherwise it is trimmed. ENGINE_EDITION goes
            // through Integer.parseInt, so a NULL or non-numeric value throws
            // NumberFormatException.
            return builder.withComputerName(rs.getString("COMPUTER_NAME"))
                .withInstanceName(rs.getString("INSTANCE_NAME"))
                .isClustered(rs.getBoolean("IS_CLUSTERED"))
                .withEdition(StringUtils.isNotBlank(rs.getString("EDITION")) ? rs.getString("EDITION").trim() : "")
                .withEngineEdition(Integer.parseInt(rs.getString("ENGINE_EDITION")))
                .build();
        });
    }

    public VersionImpl getDatabaseVersion() {
        LOGGER.trace("getDatabaseVersion()");
        final String version = getJdbcTemplate().queryForObject(DATABASE_VERSION, String.class);
        return new VersionImpl(version);
    }

    public String getServerName() {
        LOGGER.trace("getServerName()");
        return getJdbcTemplate().queryForObject(GET_SERVER_NAME, String.class);
    }

    public boolean isServerWindowsAuthenticationOnly() {
        LOGGER.trace("isServerWindowsAuthenticationOnly()");
        // The NVARCHAR result is requested as Integer and compared with 1, so "1" gives true and
        // "0" false. A NULL result would fail when unboxed.
        return getJdbcTemplate().queryForObject(GET_WINDOWS_AUTHENTICATION_ENABLED, Integer.class) == 1;
    }
}
