/*
 * One-method contract that produces the finished properties object from a builder.
 */
package com.telletix.dpa.database.validation.connection.domain.builders;

public interface GenericDatabaseConnectionPropertiesBuilder<DatabaseConnectionPropertiesType> {
    DatabaseConnectionPropertiesType build();
}
