/*
 * Reads the SQL Server host name, product version and engine edition through the inherited
 * JdbcTemplate, with one fixed query per getter call. It also uses DNS to check whether a given
 * host name resolves to an address whose canonical name falls under a fixed cloud host domain.
 */
package com.telletix.dpa.repository.dao;

import com.telletix.dpa.core.domain.Version;
import com.telletix.dpa.core.domain.VersionImpl;
import com.telletix.dpa.core.utils.SpringJdbcUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.intellij.lang.annotations.Language;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class SqlServerRepositoryServerInfoDaoImpl extends JdbcDaoSupport implements SqlServerRepositoryServerInfoDao {
    private static final Logger LOGGER = LoggerFactory.getLogger(SqlServerRepositoryServerInfoDaoImpl.class);

    @Language("SQL")
    private static final String HOST_NAME = "select CONVERT(NVARCHAR(128), SERVERPROPERTY('ServerName')) as SERVER_NAME";

    @Language("SQL")
    private static final String DATABASE_VERSION = "select CONVERT(VARCHAR(100), SERVERPROPERTY('productversion'))";

    @Language("SQL")
    private static final String ENGINE_EDITION = "select CONVERT(NVARCHAR(128), SERVERPROPERTY('EngineEdition')) as ENGINE_EDITION";

    public String getHostName() {
        return getJdbcTemplate().queryForObject(HOST_NAME, String.class);
    }

    @Override
    public Version getDatabaseVersion() {
        // productversion is the dotted build number, such as 15.0.2000.5, and is handed unchanged
        // to VersionImpl.
        String version = getJdbcTemplate().queryForObject(DATABASE_VERSION, String.class);
        return new VersionImpl(version);
    }

    public int getEngineEdition() {
        return SpringJdbcUtils.queryForInt(getJdbcTemplate(), ENGINE_EDITION);
    }

    public boolean isGoogleCloud(String hostname) {
        try {
            InetAddress inetAddress = InetAddress.getByName(hostname);
            // getCanonicalHostName does a reverse lookup and falls back to the textual IP address
            // when no name is found, and in that case the domain test is false.
            return inetAddress.getCanonicalHostName().contains("bc.googleusercontent.com");
        } catch (UnknownHostException ex) {
            // A name that does not resolve is treated as not matching, so the caller gets false
            // instead of an exception.
            LOGGER.debug("Unknown hostname [{}]", hostname);
            return false;
        }
    }
}
