/*
 * Lets a caller hand over a DataSource tagged with its database type and later close it.
 */
package com.telletix.dpa.database.validation.connection;

import com.telletix.dpa.database.domain.enums.DatabaseType;

import javax.sql.DataSource;

public interface DatabaseDataSourceService {
    void setDataSource(DataSource dataSource, DatabaseType type);

    void closeDataSource();
}
