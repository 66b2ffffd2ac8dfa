package com.telletix.dpa.database.properties.domain.builders;

/**
 * Use {@link DatabasePropertiesBuilder} or inherit it to create a new instance of a builder for a specific database type.
 * Do not implement this interface directly.
 */
public interface GenericDatabasePropertiesBuilder<DatabasePropertiesType, BuilderType extends GenericDatabasePropertiesBuilder<DatabasePropertiesType, BuilderType>> {
    DatabasePropertiesType build();

    /**
     * Takes an existing properties object and returns a builder of the same concrete type.
     */
    BuilderType copy(DatabasePropertiesType databaseProperties);
}
