/*
 * Checks that the repository database can be reached, and logs its type and user.
 * isRepositoryAccessible borrows a connection from the DataSource and closes it again through
 * try-with-resources. Any SQLException is logged and reported as false.
 */
package com.telletix.dpa;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Repository service over the repository's DataSource.
 */
public class RepositoryServiceImpl implements RepositoryService
{
    private static final Logger LOGGER = LoggerFactory.getLogger(RepositoryServiceImpl.class);

    private static final int VALIDATION_TIMEOUT_SECONDS = 5;

    private final DataSource repositoryDataSource;
    private final RepositoryProps repositoryProps;

    public RepositoryServiceImpl(final DataSource repositoryDataSource, final RepositoryProps repositoryProps)
    {
        this.repositoryDataSource = repositoryDataSource;
        this.repositoryProps = repositoryProps;
    }

    @Override
    public boolean isRepositoryAccessible()
    {
        // The five-second limit applies only to the isValid check, which returns false when it
        // times out; it does not bound getConnection.
        try (Connection connection = repositoryDataSource.getConnection())
        {
            return connection.isValid(VALIDATION_TIMEOUT_SECONDS);
        }
        catch (SQLException e)
        {
            LOGGER.error("Repository is not accessible.", e);
            return false;
        }
    }

    @Override
    public void writeRepositoryInfoLogs()
    {
        LOGGER.info("Repository: type [{}], user [{}].", repositoryProps.getRepositoryDatabaseType(),
                repositoryProps.getUser());
    }
}
