/*
 * Turns a non-VALID database status into an exception. It finds the DatabaseStatusRule constant
 * with the same name and asks it to build one from the result's context info. The result is empty
 * if no constant matches or if the rule builds none.
 */
package com.telletix.dpa.database.validation.handlers.statuses;

import com.telletix.dpa.database.validation.domain.DatabaseValidationResult;
import com.telletix.dpa.database.validation.exceptions.DatabaseMonitorValidationException;
import com.telletix.dpa.database.validation.handlers.statuses.rules.DatabaseStatusRule;

import java.util.EnumSet;
import java.util.Optional;
import java.util.Set;

public class DatabaseStatusHandlingService implements DatabaseMonitorValidationStatusHandler {

    /**
     * Holds every constant. EnumSet iterates in declaration order, and no two names differ only in
     * case, so at most one constant can match.
     */
    private final Set<DatabaseStatusRule> databaseStatusRules = EnumSet.allOf(DatabaseStatusRule.class);

    @Override
    public Optional<DatabaseMonitorValidationException> handle(final DatabaseValidationResult validationResult) {
        // Rules are matched to statuses by constant name, ignoring case.
        return databaseStatusRules.stream()
            .filter(databaseStatusRule -> databaseStatusRule.name().equalsIgnoreCase(validationResult.getDatabaseValidationStatus().name()))
            .findFirst()
            .flatMap(databaseStatusRule -> databaseStatusRule.getException(validationResult.getContextInfo()));
    }
}
