/*
 * For a given connection-properties type, supplies the authentication-scheme settings as a string
 * map and validates them, reporting findings in a ValidationContext.
 */
package com.telletix.dpa.database.validation.connection.authscheme;

import com.telletix.dpa.database.validation.connection.domain.DatabaseConnectionProperties;
import com.telletix.dpa.database.validation.domain.ValidationContext;

import java.util.Map;

public interface AuthenticationSchemePropertiesProvider<T extends DatabaseConnectionProperties> {

    Map<String, String> getAuthenticationSchemeProperties(T databaseConnectionProperties);

    ValidationContext validateAuthenticationSchemeProperties(T databaseConnectionProperties);
}
