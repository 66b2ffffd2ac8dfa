/*
 * Adds a MONITORING_PASSWORD entry when no password characters are set; otherwise it returns an
 * empty context.
 */
package com.telletix.dpa.database.validation.connection.authscheme.validators;

import com.telletix.dpa.database.validation.connection.domain.DatabaseConnectionProperties;
import com.telletix.dpa.database.validation.domain.ValidationContext;
import com.telletix.dpa.database.validation.domain.enums.ValidationContextCategory;

/**
 * The password validator
 */
public class PasswordValidator<T extends DatabaseConnectionProperties> implements AuthenticationSchemeValidator<T> {

    @Override
    public ValidationContext validate(T databaseConnectionProperties) {
        ValidationContext validationContext = new ValidationContext();
        // The null test comes first, so the length check never runs on null. Unlike the user
        // check, a password of only spaces passes, because only its length is tested.
        if (databaseConnectionProperties.getPassword() == null || databaseConnectionProperties.getPassword().length == 0) {
            validationContext.addValidationContext(ValidationContextCategory.MONITORING_PASSWORD, "Password is not set.");
        }
        return validationContext;
    }
}
