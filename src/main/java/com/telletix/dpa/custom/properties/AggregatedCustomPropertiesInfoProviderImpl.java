package com.telletix.dpa.custom.properties;

import com.telletix.dpa.custom.properties.domain.AggregatedCustomProperties;
import com.telletix.dpa.database.serverinfo.MonitoredDatabaseProvider;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * Custom properties of the monitored databases, from the repository: CON_CUSTOM_PROPERTY(ID, NAME) holds the
 * properties, CON_CUSTOM_PROPERTY_VALUE(ID, PROPERTY_ID, VALUE) their values and CON_CUSTOM_PROPERTY_DB(DB_ID,
 * VALUE_ID) the values assigned to each database (a database may hold several values of one property).
 */
public class AggregatedCustomPropertiesInfoProviderImpl extends JdbcDaoSupport
        implements AggregatedCustomPropertiesInfoProvider {

    private static final String SELECT_PROPERTIES = "select ID, NAME from CON_CUSTOM_PROPERTY";

    private static final String SELECT_ASSIGNED_VALUES = "select D.DB_ID, V.PROPERTY_ID, V.ID, V.VALUE "
            + "from CON_CUSTOM_PROPERTY_DB D join CON_CUSTOM_PROPERTY_VALUE V on V.ID = D.VALUE_ID "
            + "where V.PROPERTY_ID in (:propertyIds)";

    /**
     * @param propertyNames    the names of the properties wanted (exact spelling)
     * @param databaseProvider gives the databases; each of them is a key of the mapping, with or without values
     * @return the wanted properties that exist, the values of them assigned to the databases, and per database
     *         the ids of the values assigned to it, by property id
     */
    @NotNull
    @Override
    public AggregatedCustomProperties getAggregatedProperties(@NotNull final Set<String> propertyNames,
                                                              final MonitoredDatabaseProvider databaseProvider) {
        // Maps database id to property id to value ids. It is seeded with every visible database
        // so those without values still appear, with an empty map.
        final Map<Integer, Map<Long, Set<Long>>> mapping = new HashMap<>();
        databaseProvider.getMonitoredDatabaseIdsVisibleForUser().forEach(dbId -> mapping.put(dbId, new HashMap<>()));

        final Map<Long, String> names = new HashMap<>();
        // All properties are read and filtered here by exact name. Two properties with the same
        // wanted name are both kept.
        getJdbcTemplate().query(SELECT_PROPERTIES, rs -> {
            if (propertyNames.contains(rs.getString("NAME"))) {
                names.put(rs.getLong("ID"), rs.getString("NAME"));
            }
        });

        final Map<Long, String> values = new HashMap<>();
        // The query is skipped when no wanted property exists, since an empty in-list cannot
        // expand into valid SQL.
        if (!names.isEmpty()) {
            new NamedParameterJdbcTemplate(getJdbcTemplate()).query(SELECT_ASSIGNED_VALUES,
                    new MapSqlParameterSource("propertyIds", names.keySet()), rs -> {
                        final Map<Long, Set<Long>> databaseValues = mapping.get(rs.getInt("DB_ID"));
                        // Rows of databases not visible to the user are ignored, and their values
                        // are not added to values.
                        if (databaseValues != null) {
                            values.put(rs.getLong("ID"), rs.getString("VALUE"));
                            databaseValues.computeIfAbsent(rs.getLong("PROPERTY_ID"), __ -> new HashSet<>())
                                    .add(rs.getLong("ID"));
                        }
                    });
        }
        return new AggregatedCustomProperties(mapping, names, values);
    }

    /**
     * @return the names of all custom properties
     */
    @NotNull
    @Override
    public Set<String> getPropertyNames() {
        // LinkedHashSet keeps the query order and drops repeated names.
        return new LinkedHashSet<>(getJdbcTemplate().query(SELECT_PROPERTIES, (rs, i) -> rs.getString("NAME")));
    }
}
