/*
 * Selects the authentication-scheme provider for a MySQL connection and delegates both property
 * building and validation to it. Both public methods pass the connection's authentication schema
 * to the inherited getAuthService and call the provider it returns. The only entry in the provider
 * map is PASSWORD, mapped to a password provider. That provider checks the connection with a host
 * validator, a port validator from getGcpPortValidator, a monitoring-user validator and a password
 * validator.
 */
package com.telletix.dpa.database.mysql.validation.connection.authscheme;

import com.telletix.dpa.database.mysql.validation.connection.domain.MySqlDatabaseConnectionProperties;
import com.telletix.dpa.database.properties.domain.enums.AuthenticationSchema;
import com.telletix.dpa.database.validation.connection.authscheme.AbstractAuthenticationSchemeServiceImpl;
import com.telletix.dpa.database.validation.connection.authscheme.AuthenticationSchemePropertiesProvider;
import com.telletix.dpa.database.validation.connection.authscheme.PasswordAuthenticationSchemePropertiesProvider;
import com.telletix.dpa.database.validation.connection.authscheme.validators.HostValidator;
import com.telletix.dpa.database.validation.connection.authscheme.validators.MonitoringUserValidator;
import com.telletix.dpa.database.validation.connection.authscheme.validators.PasswordValidator;
import com.telletix.dpa.database.validation.domain.ValidationContext;

import java.util.Map;
import java.util.Set;

public class MySqlAuthenticationSchemeServiceImpl
        extends AbstractAuthenticationSchemeServiceImpl<MySqlDatabaseConnectionProperties> {

    /**
     * The selected provider's map is returned as is; MySqlConnectionServiceImpl adds entries to
     * it, so providers must return a mutable map.
     */
    @Override
    public Map<String, String> getAuthenticationSchemeProperties(
            MySqlDatabaseConnectionProperties databaseConnectionProperties) {
        return getAuthService(databaseConnectionProperties.getAuthenticationSchema())
                .getAuthenticationSchemeProperties(databaseConnectionProperties);
    }

    /**
     * Only PasswordAuthentication is provided for MySQL.
     */
    @Override
    public ValidationContext validateAuthenticationSchemeProperties(
            MySqlDatabaseConnectionProperties databaseConnectionProperties) {
        return getAuthService(databaseConnectionProperties.getAuthenticationSchema())
                .validateAuthenticationSchemeProperties(databaseConnectionProperties);
    }

    /**
     * Map.of builds a new immutable map on every call, with a fresh password provider and fresh
     * validators each time.
     */
    @Override
    protected Map<AuthenticationSchema, AuthenticationSchemePropertiesProvider<MySqlDatabaseConnectionProperties>> getDatabaseAuthSchemaPropertyProviders() {
        return Map.of(
                AuthenticationSchema.PASSWORD, getPasswordAuthSchemeProvider());
    }

    /**
     * Set.of throws IllegalArgumentException on duplicate elements, so the four validators must
     * not be equal to one another.
     */
    private PasswordAuthenticationSchemePropertiesProvider<MySqlDatabaseConnectionProperties> getPasswordAuthSchemeProvider() {
        return new PasswordAuthenticationSchemePropertiesProvider<>(Set
                .of(new HostValidator(),
                        getGcpPortValidator(),
                        new MonitoringUserValidator(),
                        new PasswordValidator()));
    }
}
