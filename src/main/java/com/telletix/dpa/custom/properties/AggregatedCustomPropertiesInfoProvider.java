/*
 * Contract for listing available custom property names and for building an aggregated property
 * result for a given set of names.
 */
package com.telletix.dpa.custom.properties;

import com.telletix.dpa.custom.properties.domain.AggregatedCustomProperties;
import com.telletix.dpa.database.serverinfo.MonitoredDatabaseProvider;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface AggregatedCustomPropertiesInfoProvider {

    /**
     * The database provider parameter carries no nullness annotation, unlike the name set.
     */
    @NotNull AggregatedCustomProperties getAggregatedProperties(@NotNull Set<String> propertyNames, MonitoredDatabaseProvider databaseProvider);

    @NotNull Set<String> getPropertyNames();
}
