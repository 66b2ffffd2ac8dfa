/*
 * Reads instance, database and container facts from an Oracle database through the inherited
 * JdbcTemplate, mainly from the V$INSTANCE and V$DATABASE views and the USERENV context. Getters
 * keep no state: each runs its query on every call, and the version getter may run two. The
 * container answers depend on which container the current connection is in.
 */
package com.telletix.dpa.repository.dao;

import com.telletix.dpa.core.domain.Version;
import com.telletix.dpa.core.domain.VersionImpl;
import com.telletix.dpa.core.domain.VersionRange;
import com.telletix.dpa.core.utils.SpringJdbcUtils;
import com.telletix.dpa.database.oracle.OracleVersion;
import com.telletix.dpa.database.oracle.utils.VersionUtils;

import org.intellij.lang.annotations.Language;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class OracleRepositoryServerInfoDaoImpl extends JdbcDaoSupport implements OracleRepositoryServerInfoDao {

    @Language("SQL")
    private static final String HOST_NAME = "select trim(upper(HOST_NAME)) as COMPUTER_NAME from V$INSTANCE";

    @Language("SQL")
    private static final String DATABASE_NAME = "select NAME from V$DATABASE";

    @Language("SQL")
    private static final String BANNER = "select BANNER from V$VERSION where BANNER like '%Oracle%'";

    @Language("SQL")
    private static final String BANNER_FULL = "select BANNER_FULL from V$VERSION where BANNER_FULL like '%Oracle%'"; //used instead of BANNER since OracleVersion 18c

    @Language("SQL")
    private static final String INSTANCE_NAME = "select INSTANCE_NAME from V$INSTANCE";

    @Language("SQL")
    private static final String CONTAINER_NAME = "select SYS_CONTEXT('USERENV','CON_NAME') as DATABASE_NAME from DUAL";

    /**
     * CDB holds YES or NO, which is mapped here to 1 or 0 so the value can be read as a boolean.
     */
    @Language("SQL")
    private static final String IS_MULTITENANT = "select case when UPPER(CDB)=UPPER('YES') then 1 else 0 end from V$DATABASE";

    @Language("SQL")
    private static final String CONN_ID = "select SYS_CONTEXT('USERENV','CON_ID') as CONID from DUAL";

    public String getHostName() {
        return getJdbcTemplate().queryForObject(HOST_NAME, String.class);
    }

    public String getDatabaseName() {
        return getJdbcTemplate().queryForObject(DATABASE_NAME, String.class);
    }

    @Override
    public VersionImpl getDatabaseVersion() {
        // The short banner is read first only to learn which release is running.
        String banner = getJdbcTemplate().queryForObject(BANNER, String.class);
        String version = VersionUtils.getOracleVersionFromQueryResult(banner);

        Version dbVersion = new VersionImpl(version);

        // For a version inside the range that starts at release 18, the banner is read again from
        // BANNER_FULL and parsed once more. Older releases keep the first banner, so the result is
        // always parsed from the text that fits the release.
        if (VersionRange.lowerBound(OracleVersion._18).contains(dbVersion)) {
            banner = getJdbcTemplate().queryForObject(BANNER_FULL, String.class);
        }

        return new VersionImpl(VersionUtils.getOracleVersionFromQueryResult(banner));
    }

    public String getInstanceName() {
        return getJdbcTemplate().queryForObject(INSTANCE_NAME, String.class);
    }

    public String getContainerName() {
        return getJdbcTemplate().queryForObject(CONTAINER_NAME, String.class);
    }

    public boolean isMultitenant() {
        return getJdbcTemplate().queryForObject(IS_MULTITENANT, Boolean.class);
    }

    public boolean isCdbRoot() {
        // CON_ID 1 is the CDB root container, and the query runs again on each call.
        return SpringJdbcUtils.queryForLong(getJdbcTemplate(), CONN_ID) == 1;
    }

    public boolean isCdbSeed() {
        // CON_ID 2 is the seed pluggable database.
        return SpringJdbcUtils.queryForLong(getJdbcTemplate(), CONN_ID) == 2;
    }
}
