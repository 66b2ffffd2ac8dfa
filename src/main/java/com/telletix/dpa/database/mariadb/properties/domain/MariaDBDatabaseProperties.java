/*
 * Extends the shared database properties with a performance schema state, which the constructor
 * reads from a MariaDBDatabasePropertiesBuilder, so instances come from that builder's build or
 * copy chain. equals, hashCode and toString each combine the superclass result with this state.
 * Two instances whose inherited fields match but whose states differ are therefore unequal and
 * usually hash differently.
 */
package com.telletix.dpa.database.mariadb.properties.domain;

import com.telletix.dpa.database.mariadb.properties.domain.builder.MariaDBDatabasePropertiesBuilder;
import com.telletix.dpa.database.mariadb.validation.PerformanceSchemaState;
import com.telletix.dpa.database.properties.domain.DatabaseProperties;

import java.util.Objects;

public class MariaDBDatabaseProperties extends DatabaseProperties {

    private final PerformanceSchemaState performanceSchemaState;

    public MariaDBDatabaseProperties(MariaDBDatabasePropertiesBuilder builder) {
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
        // instanceof also accepts subclasses, and the inherited fields are compared by
        // super.equals before the local field.
        if (!(o instanceof MariaDBDatabaseProperties))
            return false;
        if (!super.equals(o))
            return false;
        MariaDBDatabaseProperties that = (MariaDBDatabaseProperties) o;
        // The state is compared with ==, so only the same referenced object counts as equal; two
        // nulls also match.
        return performanceSchemaState == that.performanceSchemaState;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), performanceSchemaState);
    }

    @Override
    public String toString() {
        // The state is printed inside single quotes after the superclass text, for example
        // performanceSchemaState='X' for a state printing as X.
        return "MariaDBDatabaseProperties{" + super.toString() + ", performanceSchemaState='" + performanceSchemaState + '\'' + '}';
    }
}
