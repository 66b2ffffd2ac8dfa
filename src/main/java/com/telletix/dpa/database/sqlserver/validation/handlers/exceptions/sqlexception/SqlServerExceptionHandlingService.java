/*
 * Translates a wrapped SQL Server SQLException into a more specific exception chosen by
 * SqlServerExceptionCodeRule, and falls back to the inherited handleUnknownSqlException when no
 * rule applies.
 */
package com.telletix.dpa.database.sqlserver.validation.handlers.exceptions.sqlexception;

import com.telletix.dpa.database.sqlserver.validation.handlers.exceptions.rules.sqlexception.SqlServerExceptionCodeRule;
import com.telletix.dpa.database.validation.exceptions.DatabaseSqlException;
import com.telletix.dpa.database.validation.handlers.exceptions.DatabaseMonitorValidationExceptionHandler;
import com.telletix.dpa.database.validation.handlers.exceptions.sqlexception.AbstractSqlExceptionHandlingService;

import java.util.EnumSet;
import java.util.Set;
import java.util.function.Predicate;

public class SqlServerExceptionHandlingService extends AbstractSqlExceptionHandlingService implements DatabaseMonitorValidationExceptionHandler<DatabaseSqlException> {

    /**
     * Streams every rule constant in declaration order, so if two constants match the same
     * exception, the earlier one wins.
     */
    private final Set<SqlServerExceptionCodeRule> sqlServerExceptionCodeRules =
            EnumSet.allOf(SqlServerExceptionCodeRule.class);

    @Override
    public void handle(DatabaseSqlException exception) {
        // Constant names are compared case-insensitively after an underscore is prefixed: SQL
        // state S0001 is tried as "_S0001" and error code 123 as "_123". A null state becomes
        // "_null".
        Predicate<SqlServerExceptionCodeRule> sqlServerRuleMatcher = rule -> rule.name().equalsIgnoreCase("_" + exception.getSqlException().getSQLState()) ||
                rule.name().equalsIgnoreCase("_" + exception.getSqlException().getErrorCode());
        sqlServerExceptionCodeRules.stream()
                .filter(sqlServerRuleMatcher)
                .findFirst()
                .flatMap(sqlExceptionCodeRule -> sqlExceptionCodeRule.getException(exception))
                .ifPresentOrElse(dbEx -> {
                    // Throwing from inside the lambda requires the rule's exception to be
                    // unchecked. An empty result from the first matching rule goes to the else
                    // branch without trying any later matching rule.
                    throw dbEx;
                }, () -> handleUnknownSqlException(exception.getSqlException()));
    }
}
