package com.telletix.dpa.database.validation.exceptions;

import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.telletix.dpa.database.properties.domain.enums.DeploymentLocationType;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

/**
 * Unchecked wrapper of a {@link SQLException} met while validating a database, with the type and deployment of the
 * database, so that the error can be handled by the rules of that database type.
 */
public class DatabaseSqlException extends RuntimeException {

    private static final long serialVersionUID = 3925542960312178634L;

    @NotNull
    private final DatabaseType databaseType;

    @NotNull
    private final DeploymentLocationType deploymentLocationType;

    public DatabaseSqlException(final @NotNull DatabaseType databaseType,
                                final @NotNull DeploymentLocationType deploymentLocationType,
                                final @NotNull SQLException sqlException) {
        // Copies the SQL message and keeps the SQLException as the cause, which getSqlException
        // relies on.
        super(sqlException.getMessage(), sqlException);
        this.databaseType = databaseType;
        this.deploymentLocationType = deploymentLocationType;
    }

    public @NotNull DatabaseType getDatabaseType() {
        return databaseType;
    }

    public @NotNull DeploymentLocationType getDeploymentLocationType() {
        return deploymentLocationType;
    }

    public @NotNull SQLException getSqlException() {
        // The cast holds because the constructor always sets a SQLException as cause, and
        // Throwable forbids replacing a cause set that way.
        return (SQLException) getCause();
    }
}
