/*
 * Reads Oracle tablespace metadata from the DBA dictionary views through a Spring JdbcTemplate.
 * getPermanentTablespaces picks one of two queries by whether free space is wanted and runs it
 * under a temporary 30-second timeout. A shared row callback filters the rows and collects
 * Tablespace objects into a map keyed by upper-cased name. If the free-space query fails with a
 * recognised timeout, the lighter query is run into the same map. Two single-value lookups check
 * that a permanent tablespace exists and sum its data-file capacity in megabytes.
 */
package com.telletix.dpa.database.oracle.serverinfo;

import com.telletix.dpa.core.utils.SpringJdbcUtils;
import com.telletix.dpa.database.oracle.serverinfo.domain.Tablespace;

import java.sql.SQLException;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.intellij.lang.annotations.Language;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class OracleTablespaceInfoDaoImpl extends JdbcDaoSupport implements OracleTablespaceInfoDao {
    private static final Logger LOGGER = LoggerFactory.getLogger(OracleTablespaceInfoDaoImpl.class);
    /**
     * Seconds, the unit JdbcTemplate takes, and applied only while getPermanentTablespaces runs.
     */
    private static final int TABLE_SPACE_QUERY_TIMEOUT = 30;

    /**
     * The outer join on dba_free_space keeps tablespaces with no free extents, which get megsfree
     * 0. autoextensible is YES when at least one AVAILABLE autoextensible data file exists, else
     * NO.
     */
    @Language("SQL")
    private static final String GET_PERMANENT_TABLESPACES_WITH_FREE_SPACE =
        "SELECT tsdata.tablespace_name, tsdata.megsfree, tsdata.initial_extent, tsdata.min_extents," +
        " tsdata.next_extent, tsdata.pct_increase, decode(nvl(filedata.tablespace_name,''),'','NO','YES')" +
        " autoextensible FROM (" +
        "\t\tSELECT t.tablespace_name, nvl(floor(sum(f.bytes)/1024/1024),0) megsfree, t.initial_extent, t.min_extents," +
        " t.next_extent, t.pct_increase \t\tFROM dba_tablespaces t, dba_free_space f \t\tWHERE" +
        " t.tablespace_name = f.tablespace_name(+) \t\tAND t.contents <> 'TEMPORARY' AND t.contents <> 'UNDO'" +
        " AND t.status='ONLINE'\t\tGROUP BY t.tablespace_name, t.initial_extent, t.min_extents, t.next_extent," +
        " t.pct_increase )" +
        " tsdata, (\t\tSELECT DISTINCT tablespace_name \t\tFROM dba_data_files\t\tWHERE autoextensible='YES'" +
        "\t\tAND status='AVAILABLE') filedata WHERE tsdata.tablespace_name = filedata.tablespace_name(+)" +
        " ORDER BY tablespace_name";

    /**
     * Same rows and autoextensible flag as the free-space query but with no dba_free_space join,
     * so there is no megsfree column; it also serves as the retry query.
     */
    @Language("SQL")
    private static final String GET_PERMANENT_TABLESPACES_NO_FREE_SPACE =
        "SELECT tsdata.tablespace_name, tsdata.initial_extent, tsdata.min_extents, tsdata.next_extent," +
        " tsdata.pct_increase, decode(nvl(filedata.tablespace_name,''),'','NO','YES') autoextensible FROM (" +
        "\t\tSELECT t.tablespace_name, t.initial_extent, t.min_extents, t.next_extent, t.pct_increase " +
        "\t\tFROM dba_tablespaces t " +
        "\t\tWHERE t.contents <> 'TEMPORARY' AND t.contents <> 'UNDO' AND t.status='ONLINE'" +
        "\t\tGROUP BY t.tablespace_name, t.initial_extent, t.min_extents," +
        " t.next_extent, t.pct_increase )" +
        " tsdata, (\t\tSELECT DISTINCT tablespace_name \t\tFROM dba_data_files\t\tWHERE autoextensible='YES'" +
        "\t\tAND status='AVAILABLE') filedata WHERE tsdata.tablespace_name = filedata.tablespace_name(+)" +
        " ORDER BY tablespace_name";

    /**
     * The bound value is compared to upper(TABLESPACE_NAME) as given, so callers must pass it
     * upper-case.
     */
    @Language("SQL")
    private static final String TABLESPACE_EXISTS = "select count(*) " +
            "from DBA_TABLESPACES " +
            "where upper(TABLESPACE_NAME)=? and CONTENTS='PERMANENT' and STATUS in ('ONLINE', 'PERMANENT')";

    /**
     * Sums capacity, not free space: MAXBYTES for autoextensible files and BYTES otherwise,
     * floored to megabytes. A fixed 100 MB file plus an autoextensible file capped at 500 MB gives
     * 600. The name is matched exactly.
     */
    @Language("SQL")
    private static final String FREE_MB_IN_TABLESPACE = "select floor(sum(decode(AUTOEXTENSIBLE, 'YES', MAXBYTES, BYTES))/1024/1024) MAX_SIZE " +
            "from DBA_DATA_FILES " +
            "where TABLESPACE_NAME = ? and STATUS = 'AVAILABLE' and (ONLINE_STATUS = 'ONLINE' or ONLINE_STATUS = 'SYSTEM') " +
            "group by TABLESPACE_NAME";

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, Tablespace> getPermanentTablespaces(final boolean fetchFreeSpace) {
        LOGGER.trace("getPermanentTablespaces(fetchFreeSpace = [{}])", fetchFreeSpace);
        final SortedMap<String, Tablespace> tablespaceMap = new TreeMap<>();
        // Saved so the finally block restores it whether the query succeeds, is retried or
        // rethrows.
        final int originalTimeout = getJdbcTemplate().getQueryTimeout();
        getJdbcTemplate().setQueryTimeout(TABLE_SPACE_QUERY_TIMEOUT);

        try {
            final String query = fetchFreeSpace ? GET_PERMANENT_TABLESPACES_WITH_FREE_SPACE : GET_PERMANENT_TABLESPACES_NO_FREE_SPACE;

            getJdbcTemplate().query(query, getTablespacesRowCallbackHandler(fetchFreeSpace, tablespaceMap));
        }
        // on a timeout of the free space query, retry without free space; otherwise rethrow.
        catch (DataAccessException e) {
            // Only the free-space query is retried; other errors are rethrown. The retry still
            // runs under the 30-second timeout. Rows the first attempt already added stay in the
            // map unless the retry overwrites them by name.
            if (fetchFreeSpace && isConnectionTimeout(e)) {
                LOGGER.error("Query timed out, re-trying with freespace set to false.");
                getJdbcTemplate().query(GET_PERMANENT_TABLESPACES_NO_FREE_SPACE,
                        getTablespacesRowCallbackHandler(false, tablespaceMap));
            } else {
                LOGGER.error("Error occurred while retrieving tablespaces info.", e);
                throw e;
            }
        } finally {
            getJdbcTemplate().setQueryTimeout(originalTimeout);
        }
        return tablespaceMap;
    }

    @Override
    public boolean tablespaceExists(final String tablespaceName) {
        final int count = SpringJdbcUtils.queryForInt(getJdbcTemplate(), TABLESPACE_EXISTS, new Object[]{tablespaceName});
        return count > 0;
    }

    @Override
    public long getTablespaceMaxSize(final String tablespaceName) {
        return SpringJdbcUtils.queryForLong(getJdbcTemplate(), FREE_MB_IN_TABLESPACE, new Object[]{tablespaceName});
    }

    private boolean isConnectionTimeout(Exception e) {
        // Check exception
        if ((e.getCause() != null) && (e.getCause() instanceof SQLException)) {
            SQLException sqle = (SQLException)e.getCause();
            // Matches the two codes on a wrapped SQLException, otherwise searches the message for
            // them in ORA- form.
            return (sqle.getErrorCode() == 1013 || sqle.getErrorCode() == 17410);
        }

        // Check message
        return (e.getMessage().contains("ORA-01013") || e.getMessage().contains("ORA-17410"));
    }

    private RowCallbackHandler getTablespacesRowCallbackHandler(boolean fetchFreeSpace,
                                                                SortedMap<String, Tablespace> tablespaceMap) {
        return rs -> {
            Long freeSpaceInMb = null;
            final boolean isAutoExtensible = "YES".equals(rs.getString("autoextensible"));

            if (fetchFreeSpace) {
                freeSpaceInMb = rs.getLong("megsfree");
            }

            // The short-circuit order means the null freeSpaceInMb is unboxed only when free space
            // was fetched. With free space fetched, a non-autoextensible tablespace with 0 MB is
            // dropped, including one with under 1 MB free, since megsfree is floored. An
            // autoextensible one is kept.
            if (isAutoExtensible || !fetchFreeSpace || freeSpaceInMb > 0) {
                final Tablespace tablespace = new Tablespace.Builder()
                    .withName(rs.getString("tablespace_name"))
                    .withFreeSpaceInMb(freeSpaceInMb)
                    .withAutoExtensible(isAutoExtensible)
                    .withInitialExtentSizeInBytes(rs.getLong("initial_extent"))
                    .withMinimumExtents(rs.getLong("min_extents"))
                    .withNextExtentSizeInBytes(rs.getLong("next_extent"))
                    .withPercentIncrease(rs.getFloat("pct_increase"))
                    .build();
                // Upper-cased keys let callers look names up case-insensitively.
                tablespaceMap.put(tablespace.getName().toUpperCase(), tablespace);
            }
        };
    }
}
