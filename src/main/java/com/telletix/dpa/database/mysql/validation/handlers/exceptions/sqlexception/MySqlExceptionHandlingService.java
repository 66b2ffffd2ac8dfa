/*
 * Converts a DatabaseSqlException into the exception defined by the matching
 * MySqlExceptionCodeRule, trying the exact SQL state before its two-character class, and otherwise
 * uses the inherited unknown-exception handling. Example: state "08S01" has no exact rule, so
 * "_08" matches.
 */
package com.telletix.dpa.database.mysql.validation.handlers.exceptions.sqlexception;

import com.telletix.dpa.database.mysql.validation.handlers.exceptions.rules.sqlexception.MySqlExceptionCodeRule;
import com.telletix.dpa.database.validation.exceptions.DatabaseSqlException;
import com.telletix.dpa.database.validation.handlers.exceptions.DatabaseMonitorValidationExceptionHandler;
import com.telletix.dpa.database.validation.handlers.exceptions.sqlexception.AbstractSqlExceptionHandlingService;

import java.util.EnumSet;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Service to handle MySQL exceptions.
 *
 */
public class MySqlExceptionHandlingService extends AbstractSqlExceptionHandlingService
        implements DatabaseMonitorValidationExceptionHandler<DatabaseSqlException> {
    private final Set<MySqlExceptionCodeRule> mySqlExceptionCodeRules =
            EnumSet.allOf(MySqlExceptionCodeRule.class);

    @Override
    public void handle(DatabaseSqlException exception) {
        // String.valueOf turns a null state into "null", whose class "nu" matches no rule, so such
        // errors reach the unknown handler.
        String sqlState = String.valueOf(exception.getSqlException().getSQLState());
        String sqlStateClass = sqlState.length() > 2 ? sqlState.substring(0, 2) : sqlState;
        Stream.of(sqlState, sqlStateClass)
                .flatMap(state -> mySqlExceptionCodeRules.stream()
                        .filter(rule -> rule.ruleName().equalsIgnoreCase("_" + state)))
                .findFirst()
                .flatMap(rule -> rule.getException(exception))
                .ifPresentOrElse(e -> {
                            throw e;
                        },
                        () -> this.handleUnknownSqlException(exception.getSqlException()));
    }
}
