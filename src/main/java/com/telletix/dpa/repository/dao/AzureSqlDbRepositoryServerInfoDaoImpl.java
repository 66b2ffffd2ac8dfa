/*
 * Reads identifying facts about an Azure SQL Database server through the inherited JdbcTemplate:
 * server name, updateability of the current database, service edition and engine edition. Each
 * getter runs its fixed single-value query again on every call, so the base class needs a
 * DataSource before any call. Spring's queryForObject throws unless exactly one row comes back.
 */
package com.telletix.dpa.repository.dao;

import com.telletix.dpa.core.utils.SpringJdbcUtils;

import org.apache.commons.lang3.StringUtils;
import org.intellij.lang.annotations.Language;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class AzureSqlDbRepositoryServerInfoDaoImpl extends JdbcDaoSupport implements AzureSqlDbRepositoryServerInfoDao {
    private static final Logger LOGGER = LoggerFactory.getLogger(AzureSqlDbRepositoryServerInfoDaoImpl.class);

    @Language("SQL")
    private static final String HOST_NAME = "select CONVERT(NVARCHAR(128), SERVERPROPERTY('ServerName'))";

    @Language("SQL")
    private static final String CURRENT_DATABASE_PROPERTY = "select CONVERT(NVARCHAR(255),DATABASEPROPERTYEX(DB_NAME(), N'Updateability'))";

    @Language("SQL")
    private static final String EDITION = "select CONVERT(NVARCHAR(128), EDITION) as EDITION from SYS.DATABASE_SERVICE_OBJECTIVES";

    @Language("SQL")
    private static final String ENGINE_EDITION = "select CONVERT(int, SERVERPROPERTY('EngineEdition')) as ENGINE_EDITION";

    public String getServerName() {
        LOGGER.trace("getServerName()");
        return getJdbcTemplate().queryForObject(HOST_NAME, String.class);
    }

    public String getUpdateability() {
        LOGGER.trace("getUpdateability()");
        return getJdbcTemplate().queryForObject(CURRENT_DATABASE_PROPERTY, String.class);
    }

    public String getEdition() {
        LOGGER.trace("getEdition()");
        String edition = getJdbcTemplate().queryForObject(EDITION, String.class);
        // Null, empty and whitespace-only editions all become an empty string; otherwise padding
        // is trimmed, so "  Standard  " becomes "Standard".
        return StringUtils.isNotBlank(edition) ? edition.trim() : "";
    }

    public int getEngineEdition() {
        LOGGER.trace("getEngineEdition()");
        return SpringJdbcUtils.queryForInt(getJdbcTemplate(), ENGINE_EDITION);
    }
}
