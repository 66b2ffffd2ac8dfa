/*
 * Supplies login properties and validation for password authentication. The login map comes from
 * AuthenticationSchemeUtils. Validation runs every configured validator against the same
 * connection properties and merges their findings into one ValidationContext. By default the
 * validators check host, port, monitoring user and password.
 */
package com.telletix.dpa.database.validation.connection.authscheme;

import com.telletix.dpa.database.validation.connection.authscheme.utils.AuthenticationSchemeUtils;
import com.telletix.dpa.database.validation.connection.authscheme.validators.AuthenticationSchemeValidator;
import com.telletix.dpa.database.validation.connection.authscheme.validators.HostValidator;
import com.telletix.dpa.database.validation.connection.authscheme.validators.MonitoringUserValidator;
import com.telletix.dpa.database.validation.connection.authscheme.validators.PasswordValidator;
import com.telletix.dpa.database.validation.connection.authscheme.validators.PortValidator;
import com.telletix.dpa.database.validation.connection.domain.DatabaseConnectionProperties;
import com.telletix.dpa.database.validation.domain.ValidationContext;

import java.util.Map;
import java.util.Set;

/**
 * Default AuthenticationSchemePropertiesProvider implementation to provide authentication properties and validations related to `Password` authentication schema
 */
public class PasswordAuthenticationSchemePropertiesProvider<T extends DatabaseConnectionProperties> implements AuthenticationSchemePropertiesProvider<T> {

    private final Set<AuthenticationSchemeValidator<T>> validators;

    public PasswordAuthenticationSchemePropertiesProvider() {
        // Set.of builds an immutable set with no defined iteration order, so the validators run,
        // and their findings are merged, in no fixed order.
        this.validators = Set.of(new HostValidator<T>(), new PortValidator<T>(), new MonitoringUserValidator<T>(), new PasswordValidator<T>());
    }

    public PasswordAuthenticationSchemePropertiesProvider(Set<AuthenticationSchemeValidator<T>> validators) {
        // The given set is stored as passed, so any later change to it by the caller changes what
        // is validated.
        this.validators = validators;
    }

    @Override
    public Map<String, String> getAuthenticationSchemeProperties(T databaseConnectionProperties) {
        return AuthenticationSchemeUtils.getLogInProperties(databaseConnectionProperties);
    }

    @Override
    public ValidationContext validateAuthenticationSchemeProperties(T databaseConnectionProperties) {
        ValidationContext validationContext = new ValidationContext();
        validators.forEach(validator -> {
            // Every validator runs even after an earlier one reports a problem, so a single call
            // collects all failures at once.
            validationContext.addAll(validator.validate(databaseConnectionProperties));
        });
        return validationContext;
    }

}
