/*
 * Routes PostgreSQL authentication handling by the connection's authentication schema, and holds
 * one provider each for PASSWORD and GSSAPI. Property retrieval and validation both resolve the
 * provider through getAuthService and delegate to it. The password provider checks host, port
 * through the GCP port validator, user, password and database name. The GSSAPI provider checks
 * host, port through the plain PortValidator, user and database name, but not a password, and
 * builds its login properties with AuthenticationSchemeUtils. Each validation returns a fresh
 * ValidationContext, and an empty one means the properties passed.
 */
package com.telletix.dpa.database.postgres.validation.connection.authscheme;

import com.telletix.dpa.database.postgres.validation.connection.domain.PostgreSqlDatabaseConnectionProperties;
import com.telletix.dpa.database.properties.domain.enums.AuthenticationSchema;
import com.telletix.dpa.database.validation.connection.authscheme.AbstractAuthenticationSchemeServiceImpl;
import com.telletix.dpa.database.validation.connection.authscheme.AuthenticationSchemePropertiesProvider;
import com.telletix.dpa.database.validation.connection.authscheme.PasswordAuthenticationSchemePropertiesProvider;
import com.telletix.dpa.database.validation.connection.authscheme.utils.AuthenticationSchemeUtils;
import com.telletix.dpa.database.validation.connection.authscheme.validators.AuthenticationSchemeValidator;
import com.telletix.dpa.database.validation.connection.authscheme.validators.HostValidator;
import com.telletix.dpa.database.validation.connection.authscheme.validators.MonitoringUserValidator;
import com.telletix.dpa.database.validation.connection.authscheme.validators.PasswordValidator;
import com.telletix.dpa.database.validation.connection.authscheme.validators.PortValidator;
import com.telletix.dpa.database.validation.domain.ValidationContext;
import com.telletix.dpa.database.validation.domain.enums.ValidationContextCategory;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class PostgreSqlAuthenticationSchemeServiceImpl
        extends AbstractAuthenticationSchemeServiceImpl<PostgreSqlDatabaseConnectionProperties> {

    /**
     * Map.of gives a fixed two-entry map, built when the instance is created by calling the
     * instance methods below.
     */
    private final Map<AuthenticationSchema, AuthenticationSchemePropertiesProvider<PostgreSqlDatabaseConnectionProperties>> propertiesProviderMap =
            Map.of(
                    AuthenticationSchema.PASSWORD, getPasswordAuthSchemeProvider(),
                    AuthenticationSchema.GSSAPI, getGssapiAuthenticationSchemePropertiesProvider()
            );

    @Override
    public Map<String, String> getAuthenticationSchemeProperties(PostgreSqlDatabaseConnectionProperties databaseConnectionProperties) {
        // The provider is chosen per call from the schema on the given properties, so the same
        // service handles both schemes.
        return getAuthService(databaseConnectionProperties.getAuthenticationSchema())
                .getAuthenticationSchemeProperties(databaseConnectionProperties);
    }

    @Override
    public ValidationContext validateAuthenticationSchemeProperties(PostgreSqlDatabaseConnectionProperties databaseConnectionProperties) {
        return getAuthService(databaseConnectionProperties.getAuthenticationSchema())
                .validateAuthenticationSchemeProperties(databaseConnectionProperties);
    }

    @Override
    protected Map<AuthenticationSchema, AuthenticationSchemePropertiesProvider<PostgreSqlDatabaseConnectionProperties>>
    getDatabaseAuthSchemaPropertyProviders() {
        return propertiesProviderMap;
    }

    /**
     * Uses the inherited GCP port validator, whereas the GSSAPI provider uses a plain
     * PortValidator.
     */
    private PasswordAuthenticationSchemePropertiesProvider<PostgreSqlDatabaseConnectionProperties> getPasswordAuthSchemeProvider() {
        return new PasswordAuthenticationSchemePropertiesProvider<>(Set.of(
                new HostValidator(),
                getGcpPortValidator(),
                new MonitoringUserValidator(),
                new PasswordValidator(),
                databaseNameValidator()));
    }

    private AuthenticationSchemePropertiesProvider<PostgreSqlDatabaseConnectionProperties> getGssapiAuthenticationSchemePropertiesProvider() {
        return new AuthenticationSchemePropertiesProvider<PostgreSqlDatabaseConnectionProperties>() {

            @Override
            public Map<String, String> getAuthenticationSchemeProperties(PostgreSqlDatabaseConnectionProperties databaseConnectionProperties) {
                return AuthenticationSchemeUtils.getLogInProperties(databaseConnectionProperties);
            }

            @Override
            public ValidationContext validateAuthenticationSchemeProperties(PostgreSqlDatabaseConnectionProperties databaseConnectionProperties) {
                // A new context per call keeps errors from one validation out of the next.
                final ValidationContext validationContext = new ValidationContext();
                // Set.of fixes membership but not iteration order, so errors may be added in any
                // order.
                final Set<AuthenticationSchemeValidator<PostgreSqlDatabaseConnectionProperties>> validators = Set.of(
                        new HostValidator(),
                        new PortValidator(),
                        new MonitoringUserValidator(),
                        databaseNameValidator()
                );
                // Every validator runs and all their errors are merged; none stops the others.
                validators.forEach(validator -> validationContext.addAll(validator.validate(databaseConnectionProperties)));
                return validationContext;
            }
        };
    }

    /**
     * Returns a new lambda on each call, so each provider holds its own instance.
     */
    private AuthenticationSchemeValidator<PostgreSqlDatabaseConnectionProperties> databaseNameValidator() {
        return databaseConnectionProperties -> {
            final ValidationContext validationContext = new ValidationContext();
            // isBlank treats null, empty and whitespace-only names alike; for example, "  " is
            // reported as missing.
            if (StringUtils.isBlank(databaseConnectionProperties.getDatabaseName())) {
                validationContext.addValidationContext(ValidationContextCategory.DATABASE, "Database name is missing.");
            }
            return validationContext;
        };
    }

}
