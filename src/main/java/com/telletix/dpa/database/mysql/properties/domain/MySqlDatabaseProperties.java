/*
 * Holds the connection and monitoring settings of a MySQL database, adding a performance schema
 * state to the inherited database properties. Instances are made only from a
 * MySqlDatabasePropertiesBuilder, whose fields are read once in the constructor. Equality, hashing
 * and the text form extend the inherited ones with that state.
 */
package com.telletix.dpa.database.mysql.properties.domain;

import com.telletix.dpa.database.mysql.properties.domain.builder.MySqlDatabasePropertiesBuilder;
import com.telletix.dpa.database.mysql.validation.PerformanceSchemaState;
import com.telletix.dpa.database.properties.domain.DatabaseProperties;

import java.util.Objects;

public class MySqlDatabaseProperties extends DatabaseProperties {

    /**
     * Fixed at construction from the builder; it may be null if the builder never had a state set.
     */
    private final PerformanceSchemaState performanceSchemaState;

    public MySqlDatabaseProperties(MySqlDatabasePropertiesBuilder builder) {
        super(builder);
        this.performanceSchemaState = builder.getPerformanceSchemaState();
    }

    public PerformanceSchemaState getPerformanceSchemaState() {
        return performanceSchemaState;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // An instanceof test rather than a class comparison, so a subclass instance can compare
        // equal when the inherited fields and the state match.
        if (!(o instanceof MySqlDatabaseProperties))
            return false;
        if (!super.equals(o))
            return false;
        MySqlDatabaseProperties that = (MySqlDatabaseProperties) o;
        // The state is an enum, so identity comparison is enough and two nulls count as equal.
        return performanceSchemaState == that.performanceSchemaState;
    }

    @Override
    public int hashCode() {
        // Combines the inherited hash with the state, so equal objects by the rule above get equal
        // hashes.
        return Objects.hash(super.hashCode(), performanceSchemaState);
    }

    @Override
    public String toString() {
        return "MySqlDatabaseProperties{" + super.toString() + ", performanceSchemaState='" + performanceSchemaState + '\'' + '}';
    }
}
