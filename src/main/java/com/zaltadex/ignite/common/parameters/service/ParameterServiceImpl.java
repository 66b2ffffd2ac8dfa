package com.zaltadex.ignite.common.parameters.service;

import java.util.List;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * Parameters kept in the repository: CONPRM(P, V) for the repository, CONPRM_DB(DBID, P, V) for a monitored
 * database; a database without its own value takes the repository's.
 */
public class ParameterServiceImpl extends JdbcDaoSupport implements ParameterService {

    private static final String SELECT_REPOSITORY_PARAMETER = "SELECT V FROM CONPRM WHERE P = ?";
    private static final String SELECT_DATABASE_PARAMETER = "SELECT V FROM CONPRM_DB WHERE DBID = ? AND P = ?";

    @Override
    public ParameterValue getRepositoryParameterValueByName(final String name) {
        final List<String> values = getJdbcTemplate().queryForList(SELECT_REPOSITORY_PARAMETER, String.class, name);
        // No row gives a ParameterValue holding null, never null itself; with several rows the
        // first one returned is used.
        return new ParameterValue(values.isEmpty() ? null : values.get(0));
    }

    @Override
    public ParameterValue getDatabaseParameterValueByName(final int databaseId, final String name) {
        final List<String> values = getJdbcTemplate().queryForList(SELECT_DATABASE_PARAMETER, String.class,
                databaseId, name);
        // Only a missing CONPRM_DB row falls back to CONPRM; a row whose V is null is used as it
        // is.
        return values.isEmpty() ? getRepositoryParameterValueByName(name) : new ParameterValue(values.get(0));
    }
}
