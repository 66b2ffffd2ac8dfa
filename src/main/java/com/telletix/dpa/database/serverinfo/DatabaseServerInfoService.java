package com.telletix.dpa.database.serverinfo;

import com.telletix.dpa.core.domain.VersionImpl;
import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.properties.domain.DatabaseProperties;
import com.telletix.dpa.database.serverinfo.domain.DatabaseServerInfo;

/**
 * Reads server details and versions of databases.
 */
public interface DatabaseServerInfoService {

    /**
     * Returns details about database
     *
     * @param dbProperties Database properties used for connection
     *
     * @return server details of the database
     */
    DatabaseServerInfo getDatabaseServerInfo(DatabaseProperties dbProperties);

    VersionImpl getDatabaseVersion(DatabaseType databaseType);

    /**
     * Tells whether the server accepts Windows authentication only (SQL Server); other servers do not.
     *
     * @return {@code true} if only Windows authentication is enabled on the server
     */
    default boolean isServerWindowsAuthenticationOnly() {
        // Any server type that does not override this is taken to accept more than Windows
        // authentication.
        return false;
    }
}
