package com.telletix.dpa.database.serverinfo;

import com.telletix.dpa.core.domain.VersionImpl;
import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * The registered databases (rows of COND with STATUS 'A'), as the rules see them. Every registered database is
 * visible: any signed-in user may view the databases (see UserPermissionServiceImpl), and rules are evaluated over
 * all of them.
 */
public class MonitoredDatabaseProviderImpl extends JdbcDaoSupport implements MonitoredDatabaseProvider {

    /**
     * Ordered by id so callers get a stable order. Rows being unregistered ('U') are left out.
     */
    private static final String SELECT_IDS = "SELECT ID FROM COND WHERE STATUS = 'A' ORDER BY ID";
    private static final String SELECT_DATABASE = "SELECT NAME, DBTYPE, HOST, VERSION, EDITION, MACHINE_NAME, DEPLOYMENT "
            + "FROM COND WHERE ID = ? AND STATUS = 'A'";

    @Override
    public List<Integer> getMonitoredDatabaseIdsVisibleForUser() {
        return getJdbcTemplate().queryForList(SELECT_IDS, Integer.class);
    }

    /**
     * @throws org.springframework.dao.EmptyResultDataAccessException when no database with this id is registered
     */
    @Override
    public MonitoredDatabaseDetails getDatabase(final int databaseId) {
        // An id whose row has STATUS 'U' also counts as not registered.
        return getJdbcTemplate().queryForObject(SELECT_DATABASE, (rs, i) -> new Details(rs), databaseId);
    }

    /** One registered database; the IP address is resolved from the host when asked for. */
    private static class Details implements MonitoredDatabaseDetails {

        private final String name;
        private final DatabaseType type;
        @Nullable
        private final String host;
        @Nullable
        private final String rawVersion;
        @Nullable
        private final String edition;
        @Nullable
        private final String machineName;
        private final DeploymentLocationType deployment;

        Details(final ResultSet rs) throws SQLException {
            this.name = rs.getString("NAME");
            // The enum name is tried first, ignoring case, and the type key only when no name
            // matches.
            this.type = toDatabaseType(rs.getString("DBTYPE"));
            this.host = rs.getString("HOST");
            this.rawVersion = rs.getString("VERSION");
            this.edition = rs.getString("EDITION");
            this.machineName = rs.getString("MACHINE_NAME");
            this.deployment = DeploymentLocationType.fromString(rs.getString("DEPLOYMENT"));
        }

        /** COND.DBTYPE holds the enum name (MYSQL, ORACLE, ...); a type key is accepted too. */
        private static DatabaseType toDatabaseType(final String dbType) {
            return Arrays.stream(DatabaseType.values())
                    .filter(type -> type.name().equalsIgnoreCase(dbType))
                    .findFirst()
                    .orElseGet(() -> DatabaseType.fromKey(dbType));
        }

        @NotNull
        @Override
        public String getName() {
            return name;
        }

        /** @return the type key: mysql, mariadb, postgresql, oracle, sqlserver, sybase, ... */
        @NotNull
        @Override
        public String getDatabaseTypeString() {
            return type.toString();
        }

        /** @return the name of the database server's machine, or the host it is reached at when not known */
        @NotNull
        @Override
        public String getHostName() {
            // A blank machine name counts as missing. A null host gives "" to keep the result
            // non-null.
            if (machineName != null && !machineName.isBlank()) {
                return machineName;
            }
            return host == null ? "" : host;
        }

        /** @return the address the host resolves to, empty when it does not resolve */
        @NotNull
        @Override
        public String getIPAddress() {
            if (host == null || host.isBlank()) {
                return "";
            }
            try {
                // Resolves the trimmed host on every call, so each call may do a DNS lookup and
                // wait for it.
                return InetAddress.getByName(host.trim()).getHostAddress();
            } catch (UnknownHostException e) {
                return "";
            }
        }

        /** @return the type's name with the version and the edition, e.g. "MySQL 8.0.36" */
        @Override
        public String getTypeDisplayString() {
            // Version and edition are trimmed and left out when blank, e.g. "MySQL 8.0.36
            // Enterprise".
            final StringBuilder display = new StringBuilder(type.getName());
            if (rawVersion != null && !rawVersion.isBlank()) {
                display.append(' ').append(rawVersion.trim());
            }
            if (edition != null && !edition.isBlank()) {
                display.append(' ').append(edition.trim());
            }
            return display.toString();
        }

        /** @return the version parsed from the raw version text; no numbers when it has none */
        @NotNull
        @Override
        public VersionImpl getVersion() {
            try {
                // Text VersionImpl cannot parse gives a version without numbers instead of an
                // error.
                return new VersionImpl(rawVersion);
            } catch (NumberFormatException e) {
                return new VersionImpl((String) null);
            }
        }

        @NotNull
        @Override
        public DeploymentLocationType getDeployment() {
            return deployment;
        }
    }
}
