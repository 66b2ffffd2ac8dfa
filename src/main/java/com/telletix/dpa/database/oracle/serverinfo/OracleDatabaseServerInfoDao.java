/*
 * Reads server identity straight from Oracle's dynamic views through the JdbcTemplate supplied by
 * Spring's JdbcDaoSupport: database and container names, version banner, edition, instance and
 * host, and the multitenant state of the current session. Each public method runs its own queries
 * and holds no state between calls, so a DataSource or template must be set before any of them
 * runs. getDatabaseVersion and getDatabaseInformation look at the version before choosing their
 * SQL, so that newer columns are only queried on servers in the matching version range. Most reads
 * use queryForObject and so expect exactly one row.
 */
package com.telletix.dpa.database.oracle.serverinfo;

import com.telletix.dpa.core.domain.Version;
import com.telletix.dpa.core.domain.VersionImpl;
import com.telletix.dpa.core.domain.VersionRange;
import com.telletix.dpa.core.utils.SpringJdbcUtils;
import com.telletix.dpa.database.oracle.OracleVersion;
import com.telletix.dpa.database.oracle.serverinfo.domain.DatabaseInformation;
import com.telletix.dpa.database.oracle.serverinfo.domain.InstanceInformation;
import com.telletix.dpa.database.oracle.utils.VersionUtils;
import com.telletix.dpa.database.properties.domain.DatabaseProperties;
import com.telletix.dpa.database.serverinfo.domain.DatabaseServerInfo;

import java.sql.Timestamp;
import java.util.List;

import org.intellij.lang.annotations.Language;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class OracleDatabaseServerInfoDao extends JdbcDaoSupport {

    private static final Logger LOGGER = LoggerFactory.getLogger(OracleDatabaseServerInfoDao.class);

    @Language("SQL")
    private static final String SERVER_NAME = "SELECT name FROM v$database";

    @Language("SQL")
    private static final String PDB_NAME = "SELECT sys_context('USERENV','CON_NAME') AS pdb_name FROM v$database";

    /**
     * Read with queryForObject, so exactly one v$version row may match the filter; no row or
     * several rows raise a Spring data-access exception.
     */
    @Language("SQL")
    private static final String BANNER = "SELECT banner FROM v$version WHERE banner LIKE '%Oracle%'";

    /**
     * Run only after the plain banner shows a version in the OracleVersion._18 range, so older
     * servers never see the banner_full column.
     */
    @Language("SQL")
    private static final String BANNER_FULL = "SELECT banner_full FROM v$version WHERE banner_full LIKE '%Oracle%'";

    /**
     * The CASE turns the cdb text into 1 or 0, which isMultitenant reads as a Boolean and unboxes.
     */
    @Language("SQL")
    private static final String IS_MULTITENANT =
        "SELECT CASE WHEN UPPER(cdb)=UPPER('YES') THEN 1 ELSE 0 END FROM v$database";

    /**
     * DUAL returns one row, so queryForLong gets exactly one container id for the current session.
     */
    @Language("SQL")
    private static final String CONN_ID = "SELECT sys_context('USERENV','CON_ID') AS conid FROM DUAL";

    /**
     * Read with queryForObject in getDatabaseServerInfo, so the two LIKE conditions together must
     * match exactly one row.
     */
    @Language("SQL")
    private static final String SELECT_EDITION =
        "SELECT PRODUCT FROM sys.product_component_version WHERE PRODUCT LIKE '%Oracle%' OR PRODUCT LIKE '%Edition%'";

    /**
     * The host name is trimmed and upper-cased in SQL, so the machine name does not depend on how
     * the server reports case or padding.
     */
    @Language("SQL")
    private static final String INSTANCE_INFORMATION =
        "SELECT instance_name, instance_number, trim(upper(host_name)) AS machine_name FROM v$instance";

    @Language("SQL")
    private static final String GLOBAL_INSTANCE_INFORMATION =
        "SELECT inst_id, instance_name, instance_number, host_name FROM gv$instance";

    @Language("SQL")
    private static final String DATABASE_INFORMATION_NO_MULTITENANT =
        "SELECT dbid, name, created FROM v$database";

    @Language("SQL")
    private static final String DATABASE_INFORMATION_MULTITENANT =
        "SELECT dbid, name, created, cdb FROM v$database";

    /**
     * guid and dbid change from row to row of v$containers, but conid and name come from
     * sys_context and so repeat the current session's container on every row.
     */
    @Language("SQL")
    private static final String CONTAINER_INFO =
        "SELECT guid, dbid, "
            + "sys_context('USERENV','CON_ID') AS conid, "
            + "sys_context('USERENV','CON_NAME') AS name FROM v$containers";

    public String getServerName() {
        return getJdbcTemplate().queryForObject(SERVER_NAME, String.class);
    }

    /**
     * databaseProperties is only logged. The edition comes from one query, and the computer and
     * instance names come from a second one through getInstanceInformation.
     */
    public DatabaseServerInfo getDatabaseServerInfo(DatabaseProperties databaseProperties) {
        LOGGER.trace("getDatabaseServerInfo(databaseProperties = [{}])", databaseProperties);
        String edition = getJdbcTemplate().queryForObject(SELECT_EDITION, String.class);

        InstanceInformation instanceInformation = getInstanceInformation();
        return new DatabaseServerInfo.Builder()
            .withComputerName(instanceInformation.getMachineName())
            .withInstanceName(instanceInformation.getInstanceName())
            .withEdition(edition)
            .build();
    }

    public VersionImpl getDatabaseVersion() {
        LOGGER.trace("getDatabaseVersion()");
        // First pass: parse the short banner only to decide whether a second, fuller banner read
        // is needed.
        String query = BANNER;
        String banner = getJdbcTemplate().queryForObject(query, String.class);
        String version = VersionUtils.getOracleVersionFromQueryResult(banner);
        Version dbVersion = new VersionImpl(version);
        if (VersionRange.lowerBound(OracleVersion._18).contains(dbVersion)) {
            banner = getJdbcTemplate().queryForObject(BANNER_FULL, String.class);
        }
        // Parses whichever banner is held at this point: the full one for the _18 range, otherwise
        // the first.
        return new VersionImpl(VersionUtils.getOracleVersionFromQueryResult(banner));
    }

    public boolean isMultitenant() {
        return getJdbcTemplate().queryForObject(IS_MULTITENANT, Boolean.class);
    }

    /**
     * CON_ID 1 means the session is in the root container; isCdbSeed runs the same query again and
     * tests for 2 instead.
     */
    public boolean isCdbRoot() {
        return 1L == SpringJdbcUtils.queryForLong(getJdbcTemplate(), CONN_ID);
    }

    public boolean isCdbSeed() {
        return 2L == SpringJdbcUtils.queryForLong(getJdbcTemplate(), CONN_ID);
    }

    public String getPdbName() {
        return getJdbcTemplate().queryForObject(PDB_NAME, String.class);
    }

    public InstanceInformation getInstanceInformation() {
        LOGGER.trace("getInstanceInformation()");
        return getJdbcTemplate().queryForObject(INSTANCE_INFORMATION, (rs, i) ->
            new InstanceInformation(rs.getString("instance_name"),
                                    rs.getLong("instance_number"),
                                    rs.getString("machine_name")));
    }

    /**
     * Unlike getInstanceInformation, this returns one entry per gv$instance row and leaves
     * host_name as the server reports it, with no trim or upper-casing.
     */
    public List<InstanceInformation> getGlobalInstancesInformation() {
        LOGGER.trace("getGlobalInstancesInformation()");
        return getJdbcTemplate().query(GLOBAL_INSTANCE_INFORMATION, (rs, i) ->
            new InstanceInformation(rs.getInt("inst_id"),
                rs.getString("instance_name"),
                rs.getInt("instance_number"),
                rs.getString("host_name")));
    }

    public DatabaseInformation getDatabaseInformation(Version dbVersion) {
        LOGGER.trace("getDatabaseInformation(dbVersion = [{}])", dbVersion);
        // Only servers in the OracleVersion._12 range are asked for the cdb column; the
        // no-multitenant query at the end avoids it for older servers.
        if (VersionRange.lowerBound(OracleVersion._12).contains(dbVersion)) {
            String dbInfoQuery = DATABASE_INFORMATION_MULTITENANT;
            DatabaseInformation databaseInformation = getJdbcTemplate().queryForObject(dbInfoQuery, (rs, i) -> {
                Timestamp time = rs.getTimestamp("created");
                // A null creation time becomes 0 instead of failing.
                long timeMillis = time != null ? time.getTime() : 0;
                // For a container database, dbid and name describe the container, so they go into
                // the container fields; otherwise they go into the plain database fields.
                boolean isMultitenant = "YES".equalsIgnoreCase(rs.getString("cdb"));
                if (isMultitenant) {
                    return new DatabaseInformation.Builder()
                        .withContainerNumber(rs.getLong("dbid"))
                        .withContainerCreationDate(timeMillis)
                        .withContainerName(rs.getString("name"))
                        .withCreationDate(timeMillis)
                        .setMultitenant(true)
                        .build();
                }
                return new DatabaseInformation.Builder()
                    .withDatabaseNumber(rs.getLong("dbid"))
                    .withCreationDate(timeMillis)
                    .withDatabaseName(rs.getString("name"))
                    .build();
            });
            if (databaseInformation != null && databaseInformation.isMultitenant()) {
                // Each container row copies the base information, then overlays its own guid and
                // dbid. The root's dbid is kept as cdbDbId: for example, with a root dbid of 100
                // and a row dbid of 200, the result has cdbDbId 100 and databaseNumber 200.
                List<DatabaseInformation> databaseInfos = getJdbcTemplate().query(CONTAINER_INFO,
                    (rs, i) -> new DatabaseInformation.Builder()
                        .copy(databaseInformation)
                        .withContainerGuid(rs.getString("guid"))
                        .withContainerId(rs.getLong("conid"))
                        .withDatabaseName(rs.getString("name"))
                        .withCdbDbId(databaseInformation.getContainerNumber())
                        .withDatabaseNumber(rs.getLong("dbid"))
                        .build());
                // Only the first container row is returned; when v$containers yields nothing, the
                // root-level information from the first query is returned instead.
                if (!databaseInfos.isEmpty()) {
                    return databaseInfos.stream().findFirst().orElse(databaseInformation);
                }
            }
            return databaseInformation;
        }
        return getJdbcTemplate().queryForObject(DATABASE_INFORMATION_NO_MULTITENANT, (rs, i) -> {
            Timestamp time = rs.getTimestamp("created");
            return new DatabaseInformation.Builder()
                .withDatabaseNumber(rs.getLong("dbid"))
                .withCreationDate(time != null ? time.getTime() : 0)
                .withDatabaseName(rs.getString("name"))
                .build();
        });
    }
}
