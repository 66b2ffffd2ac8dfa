package com.telletix.dpa.rules.evaluation.predicates;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * String operations enum with the actual evaluation logic.
 * All of the string comparisons operations are case-insensitive.
 */
public enum StringOperator {
    EQ("=") {
        @Override
        public boolean evaluate(List<String> v1, String v2) {
            // Lower-casing both sides with Locale.ROOT keeps matching independent of the default
            // locale. v2 and every element of v1 must be non-null.
            String v2LowerCase = v2.toLowerCase(Locale.ROOT);
            return v1.stream().anyMatch(value1 -> value1.toLowerCase(Locale.ROOT).equals(v2LowerCase));
        }
    },
    NEQ("!=") {
        @Override
        public boolean evaluate(List<String> v1, String v2) {
            String v2LowerCase = v2.toLowerCase(Locale.ROOT);
            // With an empty v1, NEQ is true and EQ is false.
            return v1.stream().noneMatch(value1 -> value1.toLowerCase(Locale.ROOT).equals(v2LowerCase));
        }
    },
    CONTAINS("contains") {
        @Override
        public boolean evaluate(List<String> v1, String v2) {
            String v2LowerCase = v2.toLowerCase(Locale.ROOT);
            // Every string contains "", so without the isEmpty guard CONTAINS would match any
            // non-empty list; an empty v2 makes this false.
            return !v2.isEmpty() && v1.stream().anyMatch(value1 ->value1.toLowerCase(Locale.ROOT).contains(v2LowerCase));
        }
    },
    DOES_NOT_CONTAIN("does_not_contain") {
        @Override
        public boolean evaluate(List<String> v1, String v2) {
            String v2LowerCase = v2.toLowerCase(Locale.ROOT);
            // An empty v2 makes this false as well, not true, so neither containment operator
            // holds for it.
            return !v2.isEmpty() && v1.stream().noneMatch(value1 -> value1.toLowerCase(Locale.ROOT).contains(v2LowerCase));
        }
    };

    /**
     * Labels are compared case-sensitively, so "Contains" is not recognised.
     */
    final String operatorName;

    StringOperator(String operatorName) {
        this.operatorName = operatorName;
    }

    public abstract boolean evaluate(List<String> v1, String v2);

    /**
     * Get string operation using its name.
     *
     * @param label Name of the operator
     * @return String operator or null if it doesn't match any string operators.
     */
    public static StringOperator valueOfLabel(String label) {
        return Arrays.stream(values())
                .filter(e -> e.operatorName.equals(label))
                .findFirst()
                .orElse(null);
    }
}
