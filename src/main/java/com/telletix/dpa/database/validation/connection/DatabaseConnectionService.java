/*
 * Defines connecting with typed database properties. connect hands the properties to a
 * caller-supplied function that produces the result pair, and it may throw SQL, certificate or I/O
 * errors. validateDatabasePropertiesForConnection checks the connection-level properties of type
 * P.
 */
package com.telletix.dpa.database.validation.connection;

import com.telletix.dpa.database.properties.domain.DatabaseProperties;
import com.telletix.dpa.database.validation.connection.domain.DatabaseConnectionProperties;
import com.telletix.dpa.database.validation.domain.DatabaseValidationResult;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.sql.SQLException;
import java.util.function.Function;

import org.apache.commons.lang3.tuple.Pair;

public interface DatabaseConnectionService<T extends DatabaseProperties, P extends DatabaseConnectionProperties> {
    Pair<DatabaseValidationResult, T> connect(T databaseProperties,
                                              Function<T, Pair<DatabaseValidationResult, T>> connectionFunction)
            throws SQLException, CertificateException, IOException;

    void validateDatabasePropertiesForConnection(P connectionProperties);
}
