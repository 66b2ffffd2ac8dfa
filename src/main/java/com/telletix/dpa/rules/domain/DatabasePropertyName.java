/*
 * Lists the database properties a rule can reference, each with the display name used to match it,
 * plus UNKNOWN for names that match nothing.
 */
package com.telletix.dpa.rules.domain;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

public enum DatabasePropertyName {

    VERSION("Version"),
    DB_TYPE("Database type"),
    DEPLOYMENT_TYPE("Deployment type"),
    DISPLAY_NAME("Instance name"),
    DISPLAY_VERSION("Full type"),
    HOST("Host name"),
    IP("IP address"),
    UNKNOWN("unknown");

    private final String propertyName;

    DatabasePropertyName(final String propertyName) {
        this.propertyName = propertyName;
    }

    public String getName() {
        return propertyName;
    }

    /**
     * Matching ignores case, so "host name" gives HOST. Null, or a name that matches no constant,
     * gives UNKNOWN.
     */
    public static DatabasePropertyName fromString(final String propertyName) {
        return Arrays.stream(values())
                .filter(dbType -> dbType.getName().equalsIgnoreCase(propertyName))
                .findFirst()
                .orElse(UNKNOWN);
    }

    /**
     * Returns the display names of all constants except UNKNOWN, as an unordered set.
     */
    public static Set<String> getPropertyNamesWithoutUnknown() {
        return Arrays.stream(values())
                .filter(databasePropertyName -> databasePropertyName != UNKNOWN)
                .map(DatabasePropertyName::getName)
                .collect(Collectors.toSet());
    }
}
