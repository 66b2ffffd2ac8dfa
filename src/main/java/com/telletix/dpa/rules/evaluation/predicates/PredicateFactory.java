package com.telletix.dpa.rules.evaluation.predicates;

import java.util.Optional;

/**
 *
 * Interface for creating, constructing and validating {@link RulePredicate} operands and operators.
 * A {@link PredicateFactory} supports one or more operators. Raw operand inputs can be parsed and validated.
 *
 * @param <T> operand type
 */
public interface PredicateFactory<T> {
    /**
     * Constructs a new operand of type T from passed string parameter.
     *
     * @param  input      raw input from predicate.
     *
     * @return Optional empty if the input can't be parsed.
     *         Optional of operand if the input can be parsed.
     */
    @SuppressWarnings("OptionalUsedAsFieldOrParameterType")
    Optional<T> constructOperand(String input);

    /**
     * Returns {@code true} if the operand is valid. The validation is specific for every operand type.
     *
     * @param toBeValidated operand to be validated.
     *
     * @return {@code true} only if the operand is valid.
     */
    boolean isValidOperand(T toBeValidated);

    /**
     * Returns if the operator is represented by this factory. Each factory can handle different set of operators.
     * @param operatorName  operator name to check.
     *
     * @return true if the operator is supported.
     */
    boolean isOperatorSupported(String operatorName);

    /**
     * Returns {@link RulePredicate} for a given string operator. Predicate defines high-level logic on how operands of type T
     * are evaluated.
     *
     * @param stringOperator operator used in the comparison of two operands.
     *
     * @return The  predicate used in the comparison.
     */
    RulePredicate getPredicate(String stringOperator);

}
