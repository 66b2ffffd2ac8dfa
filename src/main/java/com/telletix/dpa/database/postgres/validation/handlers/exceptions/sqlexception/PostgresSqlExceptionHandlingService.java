package com.telletix.dpa.database.postgres.validation.handlers.exceptions.sqlexception;

import com.telletix.dpa.database.postgres.validation.handlers.exceptions.rules.sqlexception.PostgresSqlExceptionCodeRule;
import com.telletix.dpa.database.validation.exceptions.DatabaseSqlException;
import com.telletix.dpa.database.validation.handlers.exceptions.DatabaseMonitorValidationExceptionHandler;
import com.telletix.dpa.database.validation.handlers.exceptions.sqlexception.AbstractSqlExceptionHandlingService;

import java.util.EnumSet;
import java.util.Set;

/**
 * The PostgreSql implementation of the SQL errors handler service.
 */
public class PostgresSqlExceptionHandlingService extends AbstractSqlExceptionHandlingService implements
        DatabaseMonitorValidationExceptionHandler<DatabaseSqlException> {
    /**
     * EnumSet iterates in declaration order, so if two constants ever matched the same SQL state,
     * findFirst would take the one declared first.
     */
    private final Set<PostgresSqlExceptionCodeRule> postgresSqlCodeRules = EnumSet.allOf(PostgresSqlExceptionCodeRule.class);

    /**
     * Handles (maps to the user-friendly exceptions and throws if applicable) the passed PostgreSQL-related SQL exceptions.
     * The rule is looked up by the SQL state prefixed with an underscore.
     *
     * @param exception The {@link DatabaseSqlException} to be handled/mapped.
     */
    @Override
    public void handle(DatabaseSqlException exception) {
        // An SQL state can start with a digit, which a Java constant name cannot, so each rule's
        // name is the state with an underscore in front, compared ignoring case. A matched rule
        // whose getException is empty falls through to the unknown-error handler, just as an
        // unmatched state does.
        postgresSqlCodeRules.stream()
                .filter(databaseStatusRule -> databaseStatusRule.name()
                        .equalsIgnoreCase("_" + exception.getSqlException()
                                .getSQLState()))
                .findFirst()
                .flatMap(sqlExceptionCodeRule -> sqlExceptionCodeRule.getException(exception))
                .ifPresentOrElse(dbEx -> {
                    // Thrown from inside the lambda, so the mapped exception has to be unchecked.
                    throw dbEx;
                }, () -> {
                    // Handle default, unknown SQL error.
                    handleUnknownSqlException(exception.getSqlException());
                });
    }
}
