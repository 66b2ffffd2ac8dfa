/*
 * Single-method contract, usable as a lambda, that checks connection properties and returns its
 * findings as a ValidationContext.
 */
package com.telletix.dpa.database.validation.connection.authscheme.validators;

import com.telletix.dpa.database.validation.connection.domain.DatabaseConnectionProperties;
import com.telletix.dpa.database.validation.domain.ValidationContext;

@FunctionalInterface
public interface AuthenticationSchemeValidator<T extends DatabaseConnectionProperties> {
    ValidationContext validate(T properties);
}
