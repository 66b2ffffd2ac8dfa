package com.telletix.dpa.rules.evaluation.predicates;

import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory for String type predicates. It supports String operations
 * {@link StringOperator}.
 */
public class StringPredicateFactory implements PredicateFactory<String> {
    private static final Logger LOGGER = LoggerFactory.getLogger(StringPredicateFactory.class);
    @Override
    public Optional<String> constructOperand(String input) {
        // Optional.of throws on null, so callers must pass a non-null input; getSecondOperand
        // passes only a non-null single value.
        return Optional.of(input);
    }

    @Override
    public boolean isValidOperand(String input){
        return input != null;
    }

    @Override
    public boolean isOperatorSupported(String operatorName) {
        return StringOperator.valueOfLabel(operatorName) != null;
    }

    @Override
    public RulePredicate getPredicate(String stringOperator){
        return new StringPredicateFactory.StringPredicate(stringOperator);
    }

    /**
     * Extension of {@link RulePredicate}. Defines logic of String comparison. The first operand can have any
     * number of values, the second operand exactly one.
     */
    public class StringPredicate extends RulePredicate {
        public StringPredicate(String operatorName){
            super(operatorName);
        }

        @Override
        public boolean isFirstOperandValid(List<String> operand) {
            // Always true; a null or wrongly sized operand is caught only in test, which then
            // returns false.
            return true;
        }

        @Override
        public boolean isSecondOperandValid(List<String> operand) {
            // Always true for the same reason: the single-value rule is enforced in
            // getSecondOperand during test.
            return true;
        }

        /**
         * Reads the value of operands and evaluates the condition between them.
         *
         * @param op1 List of strings for first operand. List is consisted of the values of single operand
         *            that are extracted from single asset.
         * @param op2 List of strings for second operand.
         *
         * @return true if both operands are present, the operator is known and the condition is satisfied.
         */
        @Override
        public boolean test(List<String> op1, List<String> op2) {
            Optional<List<String>> validatedOp1 = getFirstOperand(op1);
            Optional<String> validatedOp2 = getSecondOperand(op2);

            Optional<StringOperator> operator = Optional.ofNullable(StringOperator.valueOfLabel(operatorName));
            if (operator.isEmpty()) {
                LOGGER.error("Unknown string operator: {}", operatorName);
            }
            // Short-circuiting means evaluate runs only with a non-null list, a non-null value and
            // a known operator.
            return validatedOp1.isPresent() && validatedOp2.isPresent() && operator.isPresent() && operator.get().evaluate(validatedOp1.get(), validatedOp2.get());
        }

        /**
         * Extract first operand that will be validated further.
         *
         * @param operand   List of strings for a first operand.
         *
         * @return Optional of list of raw strings extracted from the operand, empty only when operand is null.
         */
        private Optional<List<String>> getFirstOperand(List<String> operand) {
            if (operand == null) {
                LOGGER.error("Operand at position 1 is null.");
                return Optional.empty();
            } else {
                return Optional.of(operand);
            }
        }

        /**
         * Extract second operand that will be validated further. The operand is
         * represented by a single value.
         *
         * @param operand   List of strings for second operand.
         *
         * @return Optional of the operand value, empty when the operand is null,
         *         its first value is null or it doesn't have exactly one value.
         */
        private Optional<String> getSecondOperand(List<String> operand) {
            // A null list or a null first value is reported as null. An empty list passes this
            // check and then fails the size check: [] and ["a","b"] log the size error, [null]
            // logs the null error.
            if (operand != null && (operand.isEmpty() || operand.get(0) != null)) {
                if (operand.size() != 1) {
                    LOGGER.error("Operand at position 2 doesn't have one value.");
                    return Optional.empty();
                }
                return constructOperand(operand.get(0));
            } else {
                LOGGER.error("Operand at position 2 is null.");
                return Optional.empty();
            }
        }
    }
}
