/*
 * Maps an Oracle SQL exception onto a more specific database exception chosen by its vendor error
 * code. The first rule whose constant name matches the code supplies an exception, which is
 * thrown. When no rule matches, or the matching rule yields nothing, the inherited handler for
 * unknown SQL exceptions receives the raw SQLException.
 */
package com.telletix.dpa.database.oracle.validation.handlers.exceptions.sqlexception;

import com.telletix.dpa.database.oracle.validation.handlers.exceptions.rules.sqlexception.OracleSqlExceptionCodeRule;
import com.telletix.dpa.database.validation.exceptions.DatabaseSqlException;
import com.telletix.dpa.database.validation.handlers.exceptions.DatabaseMonitorValidationExceptionHandler;
import com.telletix.dpa.database.validation.handlers.exceptions.sqlexception.AbstractSqlExceptionHandlingService;

import java.util.EnumSet;
import java.util.Set;
import java.util.function.Predicate;

public class OracleSqlExceptionHandlingService extends AbstractSqlExceptionHandlingService
        implements DatabaseMonitorValidationExceptionHandler<DatabaseSqlException> {

    private final Set<OracleSqlExceptionCodeRule> oracleSqlCodeRules = EnumSet.allOf(OracleSqlExceptionCodeRule.class);

    public OracleSqlExceptionHandlingService() {
    }

    @Override
    public void handle(DatabaseSqlException exception) {

        // The error code gets an underscore prefix and is compared ignoring case, so error code
        // 942 becomes "_942" and matches only a constant with that name.
        Predicate<OracleSqlExceptionCodeRule> oracleRuleMatcher = rule -> rule.name()
                .equalsIgnoreCase("_" + exception.getSqlException().getErrorCode());

        oracleSqlCodeRules
                .stream()
                .filter(oracleRuleMatcher)
                .findFirst()
                .flatMap(exceptionCodeRule -> exceptionCodeRule.getException(exception))
                .ifPresentOrElse(dbEx -> {
                            // The throw happens inside a Consumer lambda, so the rule's exception
                            // type can only be an unchecked exception.
                            throw dbEx;
                        },
                        () -> handleUnknownSqlException(exception.getSqlException()));

    }

}
