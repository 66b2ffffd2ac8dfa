/*
 * Holds, for one rule, the ids of the entities it is assigned to, grouped by entity type.
 */
package com.telletix.dpa.rules.domain;

import java.util.EnumMap;
import java.util.Optional;
import java.util.Set;

public class AggregatedRuleAssignments extends EnumMap<RuleAssignableEntityType, Set<Integer>> {

	private static final long serialVersionUID = 8306842559309240014L;

	public AggregatedRuleAssignments() {
        // EnumMap's copy constructor gets the key type from the empty EnumMap passed in, so the
        // map starts empty.
        super(new EnumMap<>(RuleAssignableEntityType.class));
    }

    public int getNumberOfAssignedEntities(RuleAssignableEntityType entityType) {
        // A type with no set counts as 0.
        return Optional.ofNullable(get(entityType)).map(Set::size).orElse(0);
    }

    public Set<Integer> getEntitiesForType(RuleAssignableEntityType entityType) {
        // Returns null, not an empty set, for a type with no entry.
        return get(entityType);
    }
}
