/*
 * Chooses the MariaDB authentication handling by the connection's authentication schema. Both
 * public methods ask the inherited getAuthService for the provider of that schema and forward the
 * call to it. The providers come from getDatabaseAuthSchemaPropertyProviders, which maps only the
 * PASSWORD schema, to a password provider that checks host, port, monitoring user and password
 * through its validators.
 */
package com.telletix.dpa.database.mariadb.validation.connection.authscheme;

import com.telletix.dpa.database.mariadb.validation.connection.domain.MariaDBDatabaseConnectionProperties;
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

public class MariaDBAuthenticationSchemeServiceImpl
        extends AbstractAuthenticationSchemeServiceImpl<MariaDBDatabaseConnectionProperties> {

    @Override
    public Map<String, String> getAuthenticationSchemeProperties(
            MariaDBDatabaseConnectionProperties databaseConnectionProperties) {
        // Returns the chosen provider's map; the connection service adds entries to this map with
        // putAll.
        return getAuthService(databaseConnectionProperties.getAuthenticationSchema())
                .getAuthenticationSchemeProperties(databaseConnectionProperties);
    }

    /**
     * Only PasswordAuthentication is provided for MariaDB.
     */
    @Override
    public ValidationContext validateAuthenticationSchemeProperties(
            MariaDBDatabaseConnectionProperties databaseConnectionProperties) {
        return getAuthService(databaseConnectionProperties.getAuthenticationSchema())
                .validateAuthenticationSchemeProperties(databaseConnectionProperties);
    }

    /**
     * Built on each call with Map.of, so the map is immutable and holds exactly one entry.
     */
    @Override
    protected Map<AuthenticationSchema, AuthenticationSchemePropertiesProvider<MariaDBDatabaseConnectionProperties>> getDatabaseAuthSchemaPropertyProviders() {
        return Map.of(
                AuthenticationSchema.PASSWORD, getPasswordAuthSchemeProvider());
    }

    /**
     * Set.of rejects duplicate validators and gives no iteration order, so the validators cannot
     * rely on running in a fixed order. The port validator comes from the inherited
     * getGcpPortValidator.
     */
    private PasswordAuthenticationSchemePropertiesProvider<MariaDBDatabaseConnectionProperties> getPasswordAuthSchemeProvider() {
        return new PasswordAuthenticationSchemePropertiesProvider<>(Set
                .of(new HostValidator(),
                        getGcpPortValidator(),
                        new MonitoringUserValidator(),
                        new PasswordValidator()));
    }
}
