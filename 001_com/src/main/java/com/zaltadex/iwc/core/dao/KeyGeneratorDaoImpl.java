package com.zaltadex.iwc.core.dao;

import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Keeps the last id given for each table in CON_KEYS(KEY_NAME, LAST_ID); the first id of a table follows the
 * largest id already in it.
 */
public class KeyGeneratorDaoImpl extends JdbcDaoSupport implements KeyGeneratorDao {

    private static final String INCREMENT = "UPDATE CON_KEYS SET LAST_ID = LAST_ID + 1 WHERE KEY_NAME = ?";
    private static final String SELECT = "SELECT LAST_ID FROM CON_KEYS WHERE KEY_NAME = ?";
    private static final String INSERT = "INSERT INTO CON_KEYS (KEY_NAME, LAST_ID) SELECT ?, COALESCE(MAX(%s), 0) + 1 FROM %s";

    private final TransactionTemplate transactionTemplate;

    public KeyGeneratorDaoImpl(final PlatformTransactionManager transactionManager) {
        this.transactionTemplate = new TransactionTemplate(transactionManager);
    }

    @Override
    public long generateKey(final String table, final String column) {
        final String keyName = table + "." + column;
        final Long key = transactionTemplate.execute(status -> {
            if (getJdbcTemplate().update(INCREMENT, keyName) == 0) {
                getJdbcTemplate().update(String.format(INSERT, column, table), keyName);
            }
            return getJdbcTemplate().queryForObject(SELECT, Long.class, keyName);
        });
        return key == null ? 0L : key;
    }

    @Override
    public long generateKey(final int databaseId, final String tablePrefix) {
        return generateKey(tablePrefix + "_" + databaseId, "ID");
    }
}
