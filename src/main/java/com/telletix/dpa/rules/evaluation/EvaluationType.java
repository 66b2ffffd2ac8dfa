/*
 * Picks rule predicates for a property and operator: a property with its own constant here uses
 * that constant's predicate factory, and anything else falls back to a shared string predicate
 * factory.
 */
package com.telletix.dpa.rules.evaluation;

import com.telletix.dpa.rules.domain.PropertyType;
import com.telletix.dpa.rules.evaluation.predicates.PredicateFactory;
import com.telletix.dpa.rules.evaluation.predicates.RulePredicate;
import com.telletix.dpa.rules.evaluation.predicates.StringPredicateFactory;
import com.telletix.dpa.rules.evaluation.predicates.VersionOrderPredicateFactory;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Lombok builds the constructor from the three final instance fields in declaration order; the
 * static default factory is not part of it.
 */
@RequiredArgsConstructor
public enum EvaluationType {
    VERSION("Version", PropertyType.DATABASE, new VersionOrderPredicateFactory());

    @Getter
    public final String propertyName;
    public final PropertyType propertyType;
    @Getter
    public final PredicateFactory predicateFactory;

    public final static PredicateFactory defaultPredicateFactory = new StringPredicateFactory();

    public static List<RulePredicate> getEvaluationPredicates(String propertyName,
                                                              PropertyType propertyType,
                                                              String operatorName) {
        // All three filters must pass, with the name compared ignoring case: a DATABASE property
        // named version with an operator VersionOrderPredicateFactory supports yields its
        // predicate, while the same name typed as CUSTOM matches nothing.
        List<RulePredicate> predicates = Arrays.stream(EvaluationType.values())
                .filter((evaluationType) -> evaluationType.propertyType == propertyType)
                .filter((evaluationType) -> evaluationType.propertyName.equalsIgnoreCase(propertyName))
                .filter((evaluationType) -> evaluationType.predicateFactory.isOperatorSupported(operatorName))
                .map(EvaluationType::getPredicateFactory)
                .map(predFactory -> predFactory.getPredicate(operatorName))
                .collect(Collectors.toList());

        // An empty list also covers a known property whose factory lacks the operator; it then
        // gets a string predicate if StringPredicateFactory supports the operator, otherwise an
        // empty list.
        if (predicates.isEmpty()) {
            if (defaultPredicateFactory.isOperatorSupported(operatorName)) {
                return List.of(defaultPredicateFactory.getPredicate(operatorName));
            } else {
                return List.of();
            }
        }

        return predicates;
    }
}
