/*
 * Accepts only ports from 1 to 65535 and adds a PORT entry for any other value.
 */
package com.telletix.dpa.database.validation.connection.authscheme.validators;

import com.telletix.dpa.database.validation.connection.domain.DatabaseConnectionProperties;
import com.telletix.dpa.database.validation.domain.ValidationContext;
import com.telletix.dpa.database.validation.domain.enums.ValidationContextCategory;

import org.apache.commons.lang3.Range;

/**
 * The port validator
 */
public class PortValidator<T extends DatabaseConnectionProperties> implements AuthenticationSchemeValidator<T> {

    @Override
    public ValidationContext validate(T databaseConnectionProperties) {
        ValidationContext validationContext = new ValidationContext();
        // Range.between is inclusive at both ends, so 1 and 65535 pass, while 0 or 65536 produce
        // "Invalid port provided."
        Range<Integer> portRange = Range.between(1, 65535);
        if (!portRange.contains(databaseConnectionProperties.getPort())) {
            validationContext.addValidationContext(ValidationContextCategory.PORT, "Invalid port provided.");
        }
        // Subclasses can call super.validate and add further port findings to this returned
        // context, as the GCP port validator does.
        return validationContext;
    }
}
