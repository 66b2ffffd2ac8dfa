/*
 * Supplies the default display name for a Sybase connection, built from the machine name and port
 * in its properties.
 */
package com.telletix.dpa.database.sybase.properties;

import com.telletix.dpa.database.properties.DatabasePropertiesService;
import com.telletix.dpa.database.sybase.properties.domain.SybaseDatabaseProperties;

/**
 * {@link DatabasePropertiesService} implementation for Sybase database.
 */
public class SybaseDatabasePropertiesServiceImpl implements DatabasePropertiesService<SybaseDatabaseProperties> {
    @Override
    public String getDefaultDisplayName(final SybaseDatabaseProperties dbProperties) {
        // For example, machine name db01 and port 5000 give db01:5000.
        return dbProperties.getMachineName() + ":" + dbProperties.getPort();
    }
}
