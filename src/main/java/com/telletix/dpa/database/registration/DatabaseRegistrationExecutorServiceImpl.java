/*
 * Records a database registration in the repository and prepares its per-database tables.
 * registerDatabase takes a new id from the key generator, inserts the COND row with STATUS 'A' and
 * one CON_ALERT_GROUP_DBS row per alert group, and returns the id; notifyListeners then runs the
 * table template for that id. The other checks run COUNT queries against COND, comparing
 * connection properties as the same sorted text that registration stores.
 */
package com.telletix.dpa.database.registration;

import com.telletix.dpa.database.properties.domain.DatabaseProperties;
import com.telletix.dpa.database.registration.domain.DatabaseRegistrationProperties;
import com.zaltadex.iwc.core.dao.KeyGeneratorDao;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.StrSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * Writes registered databases into the repository table COND (STATUS 'A' registered, 'U' being unregistered), with
 * their alert groups in CON_ALERT_GROUP_DBS, and creates the tables of each registered database from the template
 * META-INF/whatif/database-tables.sql (table names ending in _${DBID}).
 */
public class DatabaseRegistrationExecutorServiceImpl extends JdbcDaoSupport implements DatabaseRegistrationExecutorService {

    private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseRegistrationExecutorServiceImpl.class);

    private static final String INSERT_DATABASE = "INSERT INTO COND (ID, NAME, DBTYPE, HOST, PORT, CONNECTION_PROPERTIES, "
            + "MONITORING_USER, VERSION, EDITION, MACHINE_NAME, DEPLOYMENT, DATABASE_GROUP_ID, TABLESPACE_NAME, STATUS) "
            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 'A')";
    private static final String INSERT_ALERT_GROUP = "INSERT INTO CON_ALERT_GROUP_DBS (ALERT_GROUP_ID, DB_ID) VALUES (?, ?)";
    private static final String COUNT_REGISTERED = "SELECT COUNT(*) FROM COND WHERE DBTYPE = ? AND UPPER(HOST) = UPPER(?) "
            + "AND PORT = ? AND CONNECTION_PROPERTIES = ? AND STATUS = 'A'";
    private static final String COUNT_PARTIALLY_UNREGISTERED = "SELECT COUNT(*) FROM COND WHERE NAME = ? AND STATUS = 'U'";
    private static final String COUNT_DISPLAY_NAME = "SELECT COUNT(*) FROM COND WHERE NAME = ?";

    /**
     * Read once when the class loads; a missing resource fails class initialisation with a
     * NullPointerException naming the resource.
     */
    private static final String DATABASE_TABLES_TEMPLATE = readTemplate("META-INF/whatif/database-tables.sql");

    private final KeyGeneratorDao keyGeneratorDao;
    private final URI repositoryUrl;

    /**
     * @param keyGeneratorDao gives the database ids
     * @param repositoryUrl   the JDBC URL of the repository, to recognise a registration of the repository itself
     */
    public DatabaseRegistrationExecutorServiceImpl(final KeyGeneratorDao keyGeneratorDao, final String repositoryUrl) {
        this.keyGeneratorDao = keyGeneratorDao;
        this.repositoryUrl = URI.create(repositoryUrl.substring("jdbc:".length()));
    }

    @Override
    public int registerDatabase(final DatabaseRegistrationProperties registrationProperties) {
        final DatabaseProperties properties = registrationProperties.getDatabaseProperties();
        // The same id keys the COND row and the alert group rows, and later becomes the table
        // suffix in notifyListeners.
        final int databaseId = (int) keyGeneratorDao.generateKey("COND", "ID");
        getJdbcTemplate().update(INSERT_DATABASE, databaseId, registrationProperties.getDisplayName(),
                properties.getType().name(), properties.getHost(), properties.getPort(), getConnectionProperties(properties),
                properties.getMonitoringUser(), properties.getVersion() == null ? null : properties.getVersion().getRawVersion(),
                properties.getEdition(), properties.getMachineName(), String.valueOf(properties.getDeploymentLocationType()),
                registrationProperties.getDatabaseGroupId(), registrationProperties.getRepositoryTablespace());
        registrationProperties.getAlertGroupIds()
                .forEach(alertGroupId -> getJdbcTemplate().update(INSERT_ALERT_GROUP, alertGroupId, databaseId));
        LOGGER.info("Database [{}] registered with id [{}].", registrationProperties.getDisplayName(), databaseId);
        return databaseId;
    }

    @Override
    public boolean isDatabaseRegistered(final DatabaseRegistrationProperties registrationProperties) {
        final DatabaseProperties properties = registrationProperties.getDatabaseProperties();
        // Counts only active rows. The host matches regardless of case, while type, port and the
        // sorted connection properties must match exactly, so the same host and port with another
        // service name counts as a different database.
        return count(COUNT_REGISTERED, properties.getType().name(), properties.getHost(), properties.getPort(),
                getConnectionProperties(properties)) > 0;
    }

    @Override
    public boolean isDatabasePartiallyUnregistered(final String displayName) {
        return count(COUNT_PARTIALLY_UNREGISTERED, displayName) > 0;
    }

    @Override
    public boolean isDatabaseRepository(final DatabaseProperties databaseProperties) {
        try {
            // A repository URL without a port gives -1, so the port test then passes for any port
            // and only the resolved addresses decide.
            final int repositoryPort = repositoryUrl.getPort() < 0 ? databaseProperties.getPort() : repositoryUrl.getPort();
            // Hosts are compared by resolved address, so a name and its IP match; a host that does
            // not resolve on either side makes the check false.
            return databaseProperties.getHost() != null && repositoryPort == databaseProperties.getPort()
                    && InetAddress.getByName(databaseProperties.getHost().trim())
                    .equals(InetAddress.getByName(repositoryUrl.getHost()));
        } catch (UnknownHostException e) {
            return false;
        }
    }

    @Override
    public boolean isDatabaseDisplayNameUnique(final String displayName) {
        // Counts rows of every status, so a name held by a database being unregistered is not
        // unique either.
        return count(COUNT_DISPLAY_NAME, displayName) == 0;
    }

    @Override
    public void notifyListeners(final int databaseId, final DatabaseProperties databaseProperties) {
        LOGGER.debug("Database [{}] of type [{}] registered: creating its tables.", databaseId, databaseProperties.getType());
        // Every ${DBID} in the template becomes the id, so with id 42 a table name ending _${DBID}
        // ends _42.
        final String tables = new StrSubstitutor(Map.of("DBID", databaseId)).replace(DATABASE_TABLES_TEMPLATE);
        // Statements are split on each semicolon and run one by one, so the template may not hold
        // a semicolon inside a statement; blank pieces, such as the text after the last semicolon,
        // are skipped.
        Arrays.stream(tables.split(";")).filter(StringUtils::isNotBlank).forEach(getJdbcTemplate()::execute);
    }

    private static String readTemplate(final String resource) {
        try (InputStream in = DatabaseRegistrationExecutorServiceImpl.class.getClassLoader().getResourceAsStream(resource)) {
            return new String(Objects.requireNonNull(in, resource).readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private int count(final String sql, final Object... args) {
        // COUNT(*) always returns one row, so the null check only guards the nullable return type.
        return Objects.requireNonNull(getJdbcTemplate().queryForObject(sql, Integer.class, args));
    }

    /** The connection properties that tell databases on one host and port apart, e.g. a database or service name. */
    private static String getConnectionProperties(final DatabaseProperties properties) {
        final Map<String, String> additional = properties.getAdditionalProperties();
        // A TreeMap orders the entries by key so equal maps always give equal text, e.g. {sid=X,
        // db=Y} becomes {db=Y, sid=X}; no additional properties gives an empty string.
        return additional == null ? "" : new TreeMap<>(additional).toString();
    }
}
