/*
 * Reads and writes the username and password columns of a credentials table keyed by ID. The table
 * name is fixed per subclass at construction, and the subclass supplies the JdbcTemplate. Each
 * call substitutes the table name into the SQL template before running it.
 */
package com.telletix.dpa.credentials.dao;

import com.telletix.dpa.credentials.domain.Credentials;
import com.telletix.dpa.credentials.domain.CredentialsImpl;

import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.text.StrSubstitutor;
import org.intellij.lang.annotations.Language;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

public abstract class AbstractCredentialsDao implements CredentialsDao {
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractCredentialsDao.class);

    /**
     * Inserted verbatim into the ${TABLE_NAME} placeholder of both statements.
     */
    private final String tableName;

    @Language("SQL")
    private static final String GET_CREDENTIALS =
            "select USERNAME, PASSWORD from ${TABLE_NAME} where ID = ?";

    @Language("SQL")
    private static final String UPDATE_CREDENTIALS =
            "update ${TABLE_NAME} set USERNAME = ?, PASSWORD = ? where ID = ?";

    /**
     * Should return JdbcTemplate for credential database.
     *
     * @return DB Jdbc Template
     */
    protected abstract JdbcTemplate getJdbcTemplate();

    /**
     * Main constructor.
     *
     * @param tableName name of credentials table
     */
    protected AbstractCredentialsDao(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public Credentials getCredentials(long entityId) {
        LOGGER.trace("getCredentials(entityId=[{}])", entityId);
        String sql = StrSubstitutor.replace(GET_CREDENTIALS, Map.of("TABLE_NAME", tableName));
        // Spring's queryForObject expects exactly one row, so a missing ID raises an exception
        // rather than returning null.
        return getJdbcTemplate().queryForObject(sql, new Object[]{entityId}, (rs, rowNum) ->
                new CredentialsImpl(
                        Objects.requireNonNullElse(rs.getString("USERNAME"), ""),
                        Objects.requireNonNullElse(rs.getString("PASSWORD"), "").toCharArray()
                )
        );
    }

    @Override
    public void setCredentials(long entityId, @NotNull Credentials credentials) {
        LOGGER.trace("setCredentials(entityId=[{}], credentials=[{}])", entityId, credentials);
        String sql = StrSubstitutor.replace(UPDATE_CREDENTIALS, Map.of("TABLE_NAME", tableName));
        // The char array is turned into a String for the bind; the affected row count is ignored,
        // so an unknown ID changes nothing and raises no error.
        getJdbcTemplate().update(sql, credentials.getUsername(), String.valueOf(credentials.getPassword()), entityId);
    }

    @Override
    public void removeCredentials(long entityId) {
        LOGGER.trace("removeCredentials(entityId=[{}])", entityId);
    }
}
