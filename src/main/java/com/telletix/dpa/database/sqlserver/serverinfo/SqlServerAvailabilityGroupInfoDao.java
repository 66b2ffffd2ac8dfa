/*
 * Reads SQL Server availability groups together with their listeners and listener IP addresses
 * from the system catalog views and maps each result row to an AgListener. The caller's flag
 * decides whether the distributed-group column is added to the select list. The row mapper reads
 * that column under the same flag, so the query and the mapping always agree.
 */
package com.telletix.dpa.database.sqlserver.serverinfo;

import com.telletix.dpa.database.sqlserver.serverinfo.domain.AgListener;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.text.StrSubstitutor;
import org.intellij.lang.annotations.Language;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class SqlServerAvailabilityGroupInfoDao extends JdbcDaoSupport {

    private static final Logger LOGGER = LoggerFactory.getLogger(SqlServerAvailabilityGroupInfoDao.class);

    /**
     * The LEFT JOINs give a group with no listener one row whose dns_name, port and ip_address are
     * NULL. A listener with several IP addresses yields one row per address.
     */
    @Language("SQL")
    private static final String SELECT_AG_LISTENERS =
        "SELECT ag.name ag_name, agl.dns_name, agl.port, agip.ip_address ${isAgDistributed} " +
        "FROM sys.availability_groups ag " +
        "LEFT JOIN sys.availability_group_listeners agl ON ag.group_id=agl.group_id " +
        "LEFT JOIN sys.availability_group_listener_ip_addresses agip ON agl.listener_id=agip.listener_id";

    public List<AgListener> getAgListeners(final boolean isDistributedAgSupported) {

        LOGGER.trace("getAgListeners(isDistributedAgSupported = [{}])", isDistributedAgSupported);

        // The placeholder becomes ", ag.Is_Distributed " when the flag is true. When it is false
        // the placeholder becomes an empty string, leaving only the four base columns before FROM.
        final String sql = StrSubstitutor.replace(SELECT_AG_LISTENERS,
                                                  Map.of("isAgDistributed", isDistributedAgSupported ? ", ag.Is_Distributed " : ""));

        return getJdbcTemplate().query(sql, (rs, i) -> {
            final String dnsName = rs.getString("dns_name");
            final String agName = rs.getString("ag_name");
            // getInt returns 0 for a NULL port, as happens on rows for groups without a listener.
            final int port = rs.getInt("port");
            final String ip = rs.getString("ip_address");
            // The && short-circuits, so Is_Distributed is read only when it was actually added to
            // the select list.
            final boolean isDistributedAg = isDistributedAgSupported && rs.getInt("Is_Distributed") == 1;
            return new AgListener(dnsName, agName, port, ip, isDistributedAg);
        });

    }

}
