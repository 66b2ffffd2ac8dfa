package com.telletix.dpa.rules;

import com.telletix.dpa.custom.properties.domain.AggregatedCustomProperties;
import com.telletix.dpa.database.serverinfo.MonitoredDatabaseDetails;
import com.telletix.dpa.database.serverinfo.MonitoredDatabaseProvider;
import com.telletix.dpa.rules.domain.DatabaseContext;
import com.telletix.dpa.rules.domain.DatabasePropertyName;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link RuleEvaluationContextFactory}.
 * <p/>
 * Creates {@link DatabaseContext} instances from the custom properties and the used database properties
 * of a database.
 */
public class RuleEvaluationContextFactoryImpl implements RuleEvaluationContextFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(RuleEvaluationContextFactoryImpl.class);

    private final MonitoredDatabaseProvider monitoredDatabaseProvider;
    /**
     * Only these names are resolved by dbPropMapper; other database details never reach the
     * context.
     */
    private final Set<String> usedDatabaseProperties;
    private final AggregatedCustomProperties aggregatedPropMaps;

    /**
     * Constructor of RuleEvaluationContextFactoryImpl
     *
     * @param monitoredDatabaseProvider from which database server details are obtained
     * @param aggregatedPropMaps        is aggregation of custom properties (names/values names) mapped to their parent db's
     * @param usedDatabaseProperties    is all database properties which might be necessary to be known for rule evaluation
     */
    public RuleEvaluationContextFactoryImpl(MonitoredDatabaseProvider monitoredDatabaseProvider,
                                            AggregatedCustomProperties aggregatedPropMaps,
                                            Set<String> usedDatabaseProperties) {
        this.monitoredDatabaseProvider = monitoredDatabaseProvider;
        this.usedDatabaseProperties = usedDatabaseProperties;
        this.aggregatedPropMaps = aggregatedPropMaps;
    }

    @Override
    @NotNull
    public DatabaseContext getDbSpecificContext(int dbId) {
        LOGGER.trace("getDbSpecificContext(dbId = [{}])", dbId);
        // Both maps are rebuilt on every call, so each context reflects the current provider
        // details.
        return new DatabaseContext(customPropsMapper(dbId), dbPropMapper(usedDatabaseProperties, dbId));
    }

    /**
     * Maps custom properties for {@link DatabaseContext}.
     */
    @NotNull
    private Map<String, Set<String>> customPropsMapper(int dbId) {
        Map<Integer, Map<Long, Set<Long>>> dbMapping = aggregatedPropMaps.getMapping();
        Map<Long, String> propertyNamesMap = aggregatedPropMaps.getPropertyNames();
        Map<Long, String> propertyValuesMap = aggregatedPropMaps.getPropertyValues();

        Map<Long, Set<Long>> propertyMapping = dbMapping.get(dbId);

        // A database with no mapping still gets every known property name, each with an empty set,
        // so rules always see the full set of names.
        if (propertyMapping == null) {
            return propertyNamesMap.values()
                    .stream()
                    .collect(Collectors.toMap(Function.identity(), v -> new HashSet<>()));
        }

        // Keys are property names and values are value names. For example, names {1:"env"}, values
        // {10:"prod"} and mapping {1:{10}} give {"env":{"prod"}}. Two property ids with the same
        // name make toMap throw IllegalStateException.
        return propertyNamesMap.entrySet()
                .stream().collect(Collectors.toMap(Map.Entry::getValue,
                        e -> propertyMapping.getOrDefault(e.getKey(), Set.of())
                                .stream()
                                .map(propertyValuesMap::get)
                                .collect(Collectors.toSet())));
    }

    /**
     * Method to map database properties collected from engines to properties, which we use for rule evaluation.
     *
     * @param dbProps is list of properties from engine
     * @param dbId    id of database
     * @return map of properties
     */
    @NotNull
    private Map<String, String> dbPropMapper(@NotNull Set<String> dbProps, int dbId) {
        // Details are fetched once per call and shared by every property in the loop.
        MonitoredDatabaseDetails databaseDetails = monitoredDatabaseProvider.getDatabase(dbId);
        Map<String, String> dbPropsMap = new HashMap<>();
        for (String propertyName : dbProps) {
            String value = null;
            DatabasePropertyName databasePropertyName = DatabasePropertyName.fromString(propertyName);
            switch (databasePropertyName) {
                case VERSION:
                    value = databaseDetails.getVersion().getParsedVersion();
                    break;
                case DB_TYPE:
                    value = databaseDetails.getDatabaseTypeString();
                    break;
                case DEPLOYMENT_TYPE:
                    value = databaseDetails.getDeployment().toString();
                    break;
                case DISPLAY_NAME:
                    value = databaseDetails.getName();
                    break;
                case DISPLAY_VERSION:
                    value = databaseDetails.getTypeDisplayString();
                    break;
                case HOST:
                    value = databaseDetails.getHostName();
                    break;
                case IP:
                    value = databaseDetails.getIPAddress();
                    break;
                default:
                    break;
            }
            // UNKNOWN names are left out of the map entirely. A known name whose detail is null
            // maps to "", so the map never holds null values.
            if (databasePropertyName != DatabasePropertyName.UNKNOWN) {
                dbPropsMap.put(propertyName, Objects.requireNonNullElse(value, ""));
            }
        }
        return dbPropsMap;
    }

    @NotNull
    public Set<Integer> getDbIds() {
        LOGGER.trace("getDbIds()");
        // Only databases present in the custom property mapping are listed, even though
        // getDbSpecificContext also accepts other ids.
        return aggregatedPropMaps.getMapping().keySet();
    }
}
