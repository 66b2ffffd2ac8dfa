package com.telletix.dpa.rules.evaluation.predicates;

import java.util.Arrays;

/**
 * Order operations enum with the actual evaluation logic.
 */
public enum OrderOperator {
    LT("<"){
        @Override
        public boolean evaluate(int c) {
            // c is a compareTo result, so only its sign counts; for example, -3 means the first
            // operand is smaller.
            return c < 0;
        }
    },
    GT(">") {
        @Override
        public boolean evaluate(int c) {
            return c > 0;
        }
    },
    LTE("<=") {
        @Override
        public boolean evaluate(int c) {
            return c <= 0;
        }
    },
    GTE(">=") {
        @Override
        public boolean evaluate(int c) {
            return c >= 0;
        }
    };
    /**
     * Labels must stay unique, because valueOfLabel returns the first constant whose label equals
     * the input.
     */
    final String operatorName;

    OrderOperator(String operatorName) {
        this.operatorName = operatorName;
    }

    public abstract boolean evaluate(int c);

    /**
     * Get order operation using its name.
     *
     * @param label Name of the operator
     * @return Order operator or null if it doesn't match any order operators.
     */
    public static OrderOperator valueOfLabel(String label) {
        return Arrays.stream(values())
            .filter(e -> e.operatorName.equals(label))
            .findFirst()
            .orElse(null);
    }
}
