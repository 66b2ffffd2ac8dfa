/*
 * Checks that a monitoring user name is given, adding a MONITORING_USER entry when the username is
 * null, empty or whitespace-only.
 */
package com.telletix.dpa.database.validation.connection.authscheme.validators;

import com.telletix.dpa.database.validation.connection.domain.DatabaseConnectionProperties;
import com.telletix.dpa.database.validation.domain.ValidationContext;
import com.telletix.dpa.database.validation.domain.enums.ValidationContextCategory;

import org.apache.commons.lang3.StringUtils;

/**
 * The monitoring user validator
 */
public class MonitoringUserValidator<T extends DatabaseConnectionProperties> implements AuthenticationSchemeValidator<T> {

    @Override
    public ValidationContext validate(T databaseConnectionProperties) {
        ValidationContext validationContext = new ValidationContext();
        // A username of "  " counts as missing here. This matches the isNotBlank check that
        // decides whether a "user" entry goes into the login properties.
        if (StringUtils.isBlank(databaseConnectionProperties.getUsername())) {
            validationContext.addValidationContext(ValidationContextCategory.MONITORING_USER, "Monitoring user is missing.");
        }
        return validationContext;
    }
}
