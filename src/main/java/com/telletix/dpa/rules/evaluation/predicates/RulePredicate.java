package com.telletix.dpa.rules.evaluation.predicates;

import java.util.List;
import java.util.function.BiPredicate;

/**
 * Predicate for rule predicates. Defines API that can take up to two sets of strings and compare them against each
 * using the defined operator. Interface allows implementation of then operator and operands logic by concrete
 * implementers.
 */
public abstract class RulePredicate implements BiPredicate<List<String>, List<String>> {

    /**
     * The raw label from the factory is kept unresolved; subclasses look it up again on every
     * test, so an unknown label never fails at construction.
     */
    protected final String operatorName;

    protected RulePredicate(String operatorName){
        this.operatorName = operatorName;
    }

    /**
     * Returns true if first operand is valid. The predicate implementation define the validation logic.
     *
     */
    public abstract boolean isFirstOperandValid(List<String> operand);


    /**
     * Returns true if second operand is valid. The predicate implementation define the validation logic.
     *
     */
    public abstract boolean isSecondOperandValid(List<String> operand);
}
