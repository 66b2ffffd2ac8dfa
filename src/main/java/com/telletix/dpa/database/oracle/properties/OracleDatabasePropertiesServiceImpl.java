/*
 * Picks a default display name for an Oracle database, trying the database name, then instance and
 * machine names, then host and port.
 */
package com.telletix.dpa.database.oracle.properties;

import com.telletix.dpa.database.oracle.properties.domain.OracleDatabaseProperties;
import com.telletix.dpa.database.properties.DatabasePropertiesService;

import org.apache.commons.lang3.StringUtils;

public class OracleDatabasePropertiesServiceImpl implements DatabasePropertiesService<OracleDatabaseProperties> {
    @Override
    public String getDefaultDisplayName(OracleDatabaseProperties dbProperties) {
        String instanceName = dbProperties.getInstanceName();
        String machineName = dbProperties.getMachineName();

        // Only pluggable databases (isPdb) with a non-blank database name take this branch.
        if (dbProperties.isPdb() && StringUtils.isNotBlank(dbProperties.getDatabaseName())) {
            return dbProperties.getDatabaseName(); // For pluggable databases the display name is the database name
        } else {
            // Example: instance ORCL on machine db01 yields ORCL_db01; with a blank machine name
            // it is just ORCL.
            if (StringUtils.isNotBlank(instanceName) && StringUtils.isNotBlank(machineName)) {
                return instanceName + "_" + machineName;
            } else if (StringUtils.isNotBlank(instanceName)) {
                return instanceName;
            } else {
                // Last resort, e.g. host dbhost and port 1521 give dbhost:1521.
                return dbProperties.getHost() + ":" + dbProperties.getPort();
            }
        }
    }
}
