package com.telletix.dpa.database.properties;

import com.telletix.dpa.database.properties.domain.DatabaseProperties;

/**
 * Provides additional database functionality based on the provided database properties
 */
public interface DatabasePropertiesService<T extends DatabaseProperties> {
    /**
     * Each implementation is typed to its own DatabaseProperties subtype through T.
     */
    String getDefaultDisplayName(T databaseProperties);
}
