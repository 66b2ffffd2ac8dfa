/*
 * Routes every getConnection call to the DataSource bound to the calling thread, so DAOs sharing
 * this one instance each reach the connection their own thread opened. setDataSource binds, and
 * closeDataSource unbinds and must run on the same thread.
 */
package com.telletix.dpa.database.validation.connection;

import com.telletix.dpa.database.domain.enums.DatabaseType;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.AbstractDataSource;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

/**
 * The DataSource of the monitored-database DAOs: it hands out the connection that a connection service opened and
 * bound to the current thread with {@link #setDataSource(DataSource, DatabaseType)}.
 */
public class ThreadBoundDatabaseDataSourceService extends AbstractDataSource implements DatabaseDataSourceService {

    private static final ThreadLocal<DataSource> DATA_SOURCE = new ThreadLocal<>();

    @Override
    public void setDataSource(final DataSource dataSource, final DatabaseType type) {
        DATA_SOURCE.set(dataSource);
    }

    @Override
    public void closeDataSource() {
        final DataSource dataSource = DATA_SOURCE.get();
        // The binding is removed before the source is destroyed, so it is cleared even if destroy
        // fails; only a SingleConnectionDataSource is closed here.
        DATA_SOURCE.remove();
        if (dataSource instanceof SingleConnectionDataSource) {
            ((SingleConnectionDataSource) dataSource).destroy();
        }
    }

    @Override
    public Connection getConnection() throws SQLException {
        final DataSource dataSource = DATA_SOURCE.get();
        if (dataSource == null) {
            throw new SQLException("No monitored database connection is bound to this thread.");
        }
        return dataSource.getConnection();
    }

    @Override
    public Connection getConnection(final String username, final String password) throws SQLException {
        // User and password are ignored; the bound source decides the login.
        return getConnection();
    }
}
