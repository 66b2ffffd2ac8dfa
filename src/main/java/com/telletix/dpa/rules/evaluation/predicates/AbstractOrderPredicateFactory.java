package com.telletix.dpa.rules.evaluation.predicates;

import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract factory for order predicates.
 *
 * @param <T> comparable operand type on which the ordering predicate is applied
 */
public abstract class AbstractOrderPredicateFactory<T extends Comparable<T>> implements PredicateFactory<T> {
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractOrderPredicateFactory.class);

    @Override
    public boolean isOperatorSupported(String operatorName) {
        // Labels match exactly, so only "<", ">", "<=" and ">=" are accepted; a null name finds no
        // match and gives false.
        return OrderOperator.valueOfLabel(operatorName) != null;
    }

    @Override
    public RulePredicate getPredicate(String operatorName){
        // The label is not checked here, so an unknown operator yields a predicate whose test logs
        // an error and returns false.
        return new OrderPredicate(operatorName);
    }

    /**
     * Extension of {@link RulePredicate}. Implements order predicate whose operands each hold exactly one value.
     * Operand can be parsed from string to type T. Additionally, type T is {@link Comparable} so it possible to
     * evaluate ordering operation between the operands.
     */
    public class OrderPredicate extends RulePredicate {
        public OrderPredicate(String operatorName){
            super(operatorName);
        }

        /**
         * Returns true if operand can be parsed.
         *
         * @param operand List of strings that represent a value of the operand.
         *
         * @return true, if operand can be parsed.
         */
        @Override
        public boolean isFirstOperandValid(List<String> operand) {
            // The position is used only in log messages; validity means exactly one value that
            // parses and passes isValidOperand.
            return getOrdinalFromOperand(operand, 1).isPresent();
        }

        /**
         * Returns true if the operand can be parsed.
         *
         * @param operand List of strings that represent a value of the operand.
         *
         * @return true, if operand can be parsed.
         */
        @Override
        public boolean isSecondOperandValid(List<String> operand) {
            return getOrdinalFromOperand(operand, 2).isPresent();
        }

        /**
         * Reads the value of operands and evaluates the order condition between them.
         *
         * @param op1 List of strings that represent a value of the left-hand side operand.
         * @param op2 List of strings that represent a value of the right-hand side operand.
         *
         * @return true if the ordinal of both operands could be parsed and order condition is satisfied.
         */
        @Override
        public boolean test(List<String> op1, List<String> op2) {

            // Both operands are resolved before the operator, so their parse errors are logged
            // even when the operator is unknown.
            Optional<T> ordinal1 = getOrdinalFromOperand(op1, 1);
            Optional<T> ordinal2 = getOrdinalFromOperand(op2, 2);
            Optional<OrderOperator> operator = Optional.ofNullable(OrderOperator.valueOfLabel(operatorName));
            if (operator.isEmpty()) {
                LOGGER.error("Unknown order operator: {}", operatorName);
            }
            // Only the sign of compareTo reaches the operator: a negative result makes "<" and
            // "<=" true and ">" and ">=" false.
            return ordinal1.isPresent() && ordinal2.isPresent() && operator.isPresent() && operator.get().evaluate(ordinal1.get().compareTo(ordinal2.get()));
        }

        /**
         * Method extracts the operand value. Only one parameter can be present in the input, otherwise the
         * input is invalid for the order operator.
         *
         * @param operand   List of strings that represent a value of the operand.
         * @param position  Position of the operand in the predicate.
         *
         * @return Optional of ordinal out of the operand. Optional is empty when:
         * <ul>
         * <li>operand is null.</li>
         * <li>operand can't be parsed or is not valid.</li>
         * <li>operand has multiple values</li>
         * <li>operand does not have any value</li>
         * </ul>
         */
        private Optional<T> getOrdinalFromOperand(List<String> operand, int position) {
            if (operand == null) {
                LOGGER.error("Operator cannot be null.");
                return Optional.empty();
            }

            // Empty and multi-valued operands are both rejected; for example, a two-element list
            // logs size 2.
            if (operand.size() != 1) {
                LOGGER.error("Operand at position {} has {} values. Only one value is supported for order operators.", position, operand.size());
                return Optional.empty();
            }

            String value = operand.get(0);
            Optional<T> ordinal = constructOperand(value);
            if (ordinal.isEmpty()) {
                LOGGER.error("Ordinal can't be constructed out of value {} at position {}.", value, position);
                return Optional.empty();
            }
            // Runs only on a value that constructOperand produced, so implementations of
            // isValidOperand never see an empty result.
            if (!isValidOperand(ordinal.get())) {
                // A parsed but invalid value is logged at trace rather than error, yet it still
                // makes the predicate false.
                LOGGER.trace("Ordinal {} created from raw value: {} at position {} is not valid.", ordinal.get(), value, position);
                return Optional.empty();
            }
            return ordinal;
        }
    }
}
