/*
 * Turns a wrapped SQL exception into a Sybase-specific monitor exception. It looks up the rule
 * matching the SQL state and throws the exception that rule builds; otherwise it defers to the
 * inherited unknown-exception handling.
 */
package com.telletix.dpa.database.sybase.validation.handlers.exceptions.sqlexception;

import com.telletix.dpa.database.sybase.validation.handlers.exceptions.rules.sqlexception.SybaseExceptionCodeRule;
import com.telletix.dpa.database.validation.exceptions.DatabaseSqlException;
import com.telletix.dpa.database.validation.handlers.exceptions.DatabaseMonitorValidationExceptionHandler;
import com.telletix.dpa.database.validation.handlers.exceptions.sqlexception.AbstractSqlExceptionHandlingService;

import java.util.EnumSet;
import java.util.Set;

public class SybaseExceptionHandlingService extends AbstractSqlExceptionHandlingService
        implements DatabaseMonitorValidationExceptionHandler<DatabaseSqlException> {
    private final Set<SybaseExceptionCodeRule> sybaseCodeRules = EnumSet.allOf(SybaseExceptionCodeRule.class);

    @Override
    public void handle(DatabaseSqlException exception) {
        // SQL state JZ00L or jz00l becomes _JZ00L and matches; a null state becomes _null and
        // matches nothing. A matched rule whose getException is empty also falls through to
        // handleUnknownSqlException.
        sybaseCodeRules.stream()
                .filter(databaseStatusRule -> databaseStatusRule.name().equalsIgnoreCase("_" + exception.getSqlException().getSQLState()))
                .findFirst()
                .flatMap(sqlExceptionCodeRule -> sqlExceptionCodeRule.getException(exception))
                .ifPresentOrElse(dbEx -> {
                    throw dbEx;
                }, () -> handleUnknownSqlException(exception.getSqlException()));
    }
}
