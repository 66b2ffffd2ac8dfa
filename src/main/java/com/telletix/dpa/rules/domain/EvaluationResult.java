/*
 * Collects the outcome of evaluating a rule: the ids of matching databases, and the semantic
 * errors of every kind in one set.
 */
package com.telletix.dpa.rules.domain;

import java.util.HashSet;
import java.util.Set;

public class EvaluationResult {

    private final Set<Integer> matchingDbIds = new HashSet<>();

    /**
     * Duplicate errors collapse here through SemanticError equality.
     */
    private final Set<SemanticError> semanticErrors = new HashSet<>();

    public void addMatchingDbs(Set<Integer> dbIds) {
        matchingDbIds.addAll(dbIds);
    }

    public void addMissingProperties(Set<MissingProperty> missingProperties) {
        semanticErrors.addAll(missingProperties);
    }

    public void addTypeMismatches(Set<TypeMismatch> typeMismatches) {
        semanticErrors.addAll(typeMismatches);
    }

    public void addInvalidValues(Set<InvalidValue> invalidValues) {
        semanticErrors.addAll(invalidValues);
    }

    /**
     * Both getters return the live sets, so changes made by callers affect this result.
     */
    public Set<Integer> getMatchingDbIds() {
        return matchingDbIds;
    }

    public Set<SemanticError> getSemanticErrors() {
        return semanticErrors;
    }
}
