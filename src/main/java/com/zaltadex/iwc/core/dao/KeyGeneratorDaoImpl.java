package com.zaltadex.iwc.core.dao;

import org.springframework.dao.DeadlockLoserDataAccessException;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Keeps the last id given for each table in CON_KEYS(KEY_NAME, LAST_ID); the first id of a table follows the
 * largest id already in it.
 */
public class KeyGeneratorDaoImpl extends JdbcDaoSupport implements KeyGeneratorDao {

    private static final String INCREMENT = "UPDATE CON_KEYS SET LAST_ID = LAST_ID + 1 WHERE KEY_NAME = ?";
    private static final String SELECT = "SELECT LAST_ID FROM CON_KEYS WHERE KEY_NAME = ?";
    private static final String LARGEST = "SELECT COALESCE(MAX(%s), 0) FROM %s";
    private static final String INSERT = "INSERT INTO CON_KEYS (KEY_NAME, LAST_ID) VALUES (?, ?)";

    private final TransactionTemplate transactionTemplate;

    public KeyGeneratorDaoImpl(final PlatformTransactionManager transactionManager) {
        this.transactionTemplate = new TransactionTemplate(transactionManager);
        // a key is given for good, and the caller's transaction holds no lock on CON_KEYS
        this.transactionTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
    }

    @Override
    public long generateKey(final String table, final String column) {
        final String keyName = table + "." + column;
        Long key;
        // Loops until the row exists: increment gives null while there is no row, the insert adds
        // one, and the next pass increments it. With ids up to 41 in the table, the row starts at
        // 41 and the first key is 42.
        while ((key = transactionTemplate.execute(status -> increment(keyName))) == null) {
            // the table's first key: callers that come at once each try to add its row, one of them does
            transactionTemplate.executeWithoutResult(status -> {
                try {
                    getJdbcTemplate().update(INSERT, keyName,
                            getJdbcTemplate().queryForObject(String.format(LARGEST, column, table), Long.class));
                } catch (DuplicateKeyException | DeadlockLoserDataAccessException added) {
                    // by another caller
                }
            });
        }
        return key;
    }

    private Long increment(final String keyName) {
        // Zero rows updated means no row yet. The update locks the row, so the select in the same
        // transaction reads the value this caller set.
        return getJdbcTemplate().update(INCREMENT, keyName) == 0 ? null
                : getJdbcTemplate().queryForObject(SELECT, Long.class, keyName);
    }

    @Override
    public long generateKey(final int databaseId, final String tablePrefix) {
        // Example: databaseId 3 and prefix "ABC" give the key name "ABC_3.ID".
        return generateKey(tablePrefix + "_" + databaseId, "ID");
    }
}
