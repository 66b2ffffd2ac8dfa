/*
 * Adds a HOST entry when the host is null, empty or only whitespace; otherwise it returns an empty
 * context.
 */
package com.telletix.dpa.database.validation.connection.authscheme.validators;

import com.telletix.dpa.database.validation.connection.domain.DatabaseConnectionProperties;
import com.telletix.dpa.database.validation.domain.ValidationContext;
import com.telletix.dpa.database.validation.domain.enums.ValidationContextCategory;

import org.apache.commons.lang3.StringUtils;

/**
 * The host validator for password authentication
 */
public class HostValidator<T extends DatabaseConnectionProperties> implements AuthenticationSchemeValidator<T> {

    @Override
    public ValidationContext validate(T databaseConnectionProperties) {
        ValidationContext validationContext = new ValidationContext();
        // StringUtils.isBlank treats null, "" and "  " alike, so each of them yields the "Host is
        // missing." entry.
        if (StringUtils.isBlank(databaseConnectionProperties.getHost())) {
            validationContext.addValidationContext(ValidationContextCategory.HOST, "Host is missing.");
        }
        // A new context is built on every call, so results from separate calls are never shared.
        return validationContext;
    }
}
