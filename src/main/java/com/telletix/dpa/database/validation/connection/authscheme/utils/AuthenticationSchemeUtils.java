package com.telletix.dpa.database.validation.connection.authscheme.utils;

import com.telletix.dpa.database.validation.connection.domain.DatabaseConnectionProperties;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Authentication scheme utilities.
 */
public final class AuthenticationSchemeUtils {

    private AuthenticationSchemeUtils() {
    }

    /**
     * Method converts database connection properties and returns the Map of Login properties
     *
     * @param databaseConnectionProperties database connection properties
     * @return the map of Login properties
     */
    public static Map<String, String> getLogInProperties(DatabaseConnectionProperties databaseConnectionProperties) {
        Map<String, String> loginPropertiesMap = new HashMap<>();
        final String user = databaseConnectionProperties.getUsername();
        // A blank username is left out of the map entirely rather than sent as an empty value.
        if (StringUtils.isNotBlank(user)) {
            loginPropertiesMap.put("user", user);
        }
        final char[] password = databaseConnectionProperties.getPassword();
        // A null or empty password is left out. The "password" key is the one
        // getConnPropsForLogging filters from log output.
        if (password != null && password.length > 0) {
            loginPropertiesMap.put("password", String.valueOf(password));
        }
        return loginPropertiesMap;
    }
}
