/*
 * Validation failure that lists the requirements a rule definition lacks. More requirements can be
 * added after it is built.
 */
package com.telletix.dpa.rules.domain;

import com.telletix.dpa.rules.requirements.Requirement;

import java.util.ArrayList;
import java.util.List;

public class RuleDefinitionValidationException extends RuleValidationException {

    private final List<Requirement> missingRequirements;
    private static final long serialVersionUID = -7683226441155286469L;

    public RuleDefinitionValidationException() {
        this.missingRequirements = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself, so addMissingRequirement writes into that list and fails if
     * it cannot be modified.
     */
    public RuleDefinitionValidationException(List<Requirement> missingRequirements) {
        this.missingRequirements = missingRequirements;
    }

    public RuleDefinitionValidationException(Requirement... missingRequirements) {
        // Copied into an ArrayList because List.of is immutable, so later additions still work.
        // List.of throws on a null element.
        this.missingRequirements = new ArrayList<>(List.of(missingRequirements));
    }

    public List<Requirement> getMissingRequirements() {
        return missingRequirements;
    }

    public void addMissingRequirement(Requirement ruleRequirement) {
        missingRequirements.add(ruleRequirement);
    }
}
