package com.telletix.dpa.database.oracle.properties;

import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/**
 * Base class for reading Oracle Net configuration properties.
 */
public abstract class OracleNetConfigurationProperties {
    private final Properties properties;

    protected OracleNetConfigurationProperties(Properties properties) {
        this.properties = properties;
    }

    public final Properties getProperties() {
        return properties;
    }

    public final String getProperty(String key) {
        // Blank keys skip the case fallbacks and are looked up exactly as given.
        if (StringUtils.isBlank(key)) {
            return properties.getProperty(key);
        }

        // The exact key wins, then the upper-case form, then the lower-case form. A mixed-case key
        // such as Names.Directory_Path is found only by exact match.
        String value = properties.getProperty(key);
        if (value == null) {
            // Fall back to the upper-case, then the lower-case form of the key.
            value = properties.getProperty(key.toUpperCase());
            if (value == null) {
                value = properties.getProperty(key.toLowerCase());
            }
        }
        return value;
    }
}
