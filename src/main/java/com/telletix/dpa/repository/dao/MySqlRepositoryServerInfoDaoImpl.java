/*
 * Reads the MySQL server version and host name through the inherited JdbcTemplate, and each getter
 * runs one fixed query per call.
 */
package com.telletix.dpa.repository.dao;

import com.telletix.dpa.core.domain.VersionImpl;

import org.intellij.lang.annotations.Language;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class MySqlRepositoryServerInfoDaoImpl extends JdbcDaoSupport implements MySqlRepositoryServerInfoDao {
    private static final Logger LOGGER = LoggerFactory.getLogger(MySqlRepositoryServerInfoDaoImpl.class);

    @Language("SQL")
    private static final String VERSION = "select VERSION()";

    @Language("SQL")
    private static final String HOST_NAME = "select @@HOSTNAME";

    @Override
    public VersionImpl getDatabaseVersion() {
        LOGGER.trace("getDatabaseVersion()");
        String version = getJdbcTemplate().queryForObject(VERSION, String.class);

        //remove anything after first '-' - this drops the version qualifier (5.6.28-log becomes 5.6.28)
        String[] splitVersion = version.split("-");
        // A version with no '-' splits into a single piece and is kept whole, so 8.0.36 stays
        // 8.0.36.
        return new VersionImpl(splitVersion[0]);
    }

    public String getServerName() {
        return getJdbcTemplate().queryForObject(HOST_NAME, String.class);
    }
}
