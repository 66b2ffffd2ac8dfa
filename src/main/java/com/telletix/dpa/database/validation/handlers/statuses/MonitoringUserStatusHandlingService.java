/*
 * Turns a non-VALID monitoring user status into an exception. It finds the
 * MonitoringUserStatusRule constant with the same name and asks it to build one from the result's
 * context info. The result is empty if no constant matches or if the rule builds none.
 */
package com.telletix.dpa.database.validation.handlers.statuses;

import com.telletix.dpa.database.validation.domain.DatabaseValidationResult;
import com.telletix.dpa.database.validation.exceptions.DatabaseMonitorValidationException;
import com.telletix.dpa.database.validation.handlers.statuses.rules.MonitoringUserStatusRule;

import java.util.EnumSet;
import java.util.Optional;
import java.util.Set;

public class MonitoringUserStatusHandlingService implements DatabaseMonitorValidationStatusHandler {

    /**
     * Holds every constant. EnumSet iterates in declaration order, and no two names differ only in
     * case, so at most one constant can match.
     */
    private final Set<MonitoringUserStatusRule> userStatusRules = EnumSet.allOf(MonitoringUserStatusRule.class);

    @Override
    public Optional<DatabaseMonitorValidationException> handle(final DatabaseValidationResult validationResult) {
        // Rules are matched to statuses by constant name, ignoring case.
        return userStatusRules.stream()
            .filter(userStatusRule -> userStatusRule.name().equalsIgnoreCase(validationResult.getMonitoringUserValidationStatus().name()))
            .findFirst()
            .flatMap(userStatusRule -> userStatusRule.getException(validationResult.getContextInfo()));
    }
}
