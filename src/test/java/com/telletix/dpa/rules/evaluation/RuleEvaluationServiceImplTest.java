/*
 * Exercises the rule language through the public service methods. Validation checks syntax alone,
 * or syntax plus semantics against a set of known custom property names, and lists the custom and
 * database properties a rule uses. Evaluation runs rules over three fixed databases, supplied by
 * an in-memory context factory, and compares the ids that match. The cases cover and/or with
 * parentheses, negated and string operators, version ordering, case-insensitive matching and quote
 * escaping.
 */
package com.telletix.dpa.rules.evaluation;

import com.telletix.dpa.rules.RuleEvaluationContextFactory;
import com.telletix.dpa.rules.domain.DatabaseContext;
import com.telletix.dpa.rules.domain.MissingProperty;
import com.telletix.dpa.rules.domain.RuleSemanticsValidationException;
import com.telletix.dpa.rules.domain.RuleSyntaxValidationException;
import com.telletix.dpa.rules.domain.SemanticError;
import com.telletix.dpa.rules.domain.TypeMismatch;
import com.telletix.dpa.rules.domain.UsedProperties;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rule language, through the public entry points of {@link RuleEvaluationServiceImpl}. */
class RuleEvaluationServiceImplTest {

    private final RuleEvaluationServiceImpl service = new RuleEvaluationServiceImpl();

    @Nested
    class Validation {

        /**
         * Mixes a database reference with custom properties, and puts the or in parentheses, which
         * the syntax requires when and and or are mixed.
         */
        private static final String VALID = "database 'Version' >= '10.0'"
                + " and (property 'Environment' = 'Production' or property 'Team' contains 'ops')";

        @Test
        void validRulePassesAndListsItsProperties() throws Exception {
            assertDoesNotThrow(() -> service.throwOnInvalidSyntaxOrSemantics(VALID, Set.of("Environment", "Team")));
            // The first set holds the custom property names and the second the database property
            // names the rule reads.
            assertEquals(new UsedProperties(Set.of("Environment", "Team"), Set.of("Version")),
                    service.getUsedProperties(VALID));
        }

        @Test
        void syntaxErrorIsRejected() {
            // These fail in turn for an incomplete comparison, and mixed with or without
            // parentheses, the unknown operator ~, and an unquoted property name.
            for (String expression : List.of("database 'Version' >=",
                    "database 'Version' < '10' and property 'Team' = 'a' or property 'Team' = 'b'",
                    "database 'Version' ~ '10'",
                    "property Team = 'a'")) {
                RuleSyntaxValidationException e = assertThrows(RuleSyntaxValidationException.class,
                        () -> service.throwOnInvalidSyntax(expression), expression);
                // Each expression doubles as the assertion message, so a failure names the rule
                // that slipped through.
                assertFalse(e.getErrors().isEmpty(), expression);
            }
        }

        @Test
        void unknownCustomPropertyIsRejected() {
            // Owner is not among the known names Environment and Team.
            assertSemanticError("property 'Owner' = 'x'", MissingProperty.class);
        }

        @Test
        void orderOperatorOnStringPropertyIsTypeMismatch() {
            // An ordering operator applied to a custom property is a type mismatch, not a syntax
            // error.
            assertSemanticError("property 'Environment' < 'x'", TypeMismatch.class);
        }

        private void assertSemanticError(String expression, Class<? extends SemanticError> type) {
            RuleSemanticsValidationException e = assertThrows(RuleSemanticsValidationException.class,
                    () -> service.throwOnInvalidSyntaxOrSemantics(expression, Set.of("Environment", "Team")));
            // Passes if any reported error has the expected type, and prints the whole error list
            // on failure.
            assertTrue(e.getErrors().stream().anyMatch(type::isInstance), e.getErrors().toString());
        }
    }

    @Nested
    class Evaluation {

        /** Three databases: id -> (database properties, custom properties). */
        private final Map<Integer, DatabaseContext> databases = Map.of(
                1, new DatabaseContext(Map.of("Environment", Set.of("Production"), "Team", Set.of("Sales", "Ops")),
                        Map.of("Version", "8.0.36", "Database type", "MySQL")),
                2, new DatabaseContext(Map.of("Environment", Set.of("Test"), "Team", Set.of()),
                        Map.of("Version", "10.11.6", "Database type", "MariaDB")),
                3, new DatabaseContext(Map.of("Environment", Set.of("Production"), "Team", Set.of("O'Brien")),
                        Map.of("Version", "16.2", "Database type", "PostgreSQL")));

        /**
         * Serves contexts straight from the map above; an id not in the map yields null.
         */
        private final RuleEvaluationContextFactory contexts = new RuleEvaluationContextFactory() {
            @Override
            public DatabaseContext getDbSpecificContext(int dbId) {
                return databases.get(dbId);
            }

            @Override
            public Set<Integer> getDbIds() {
                return databases.keySet();
            }
        };

        private Set<Integer> matching(String expression) throws RuleSyntaxValidationException {
            // Always evaluates over ids 1 to 3 and keeps only the matching ids.
            return service.eval(expression, List.of(1, 2, 3), contexts).getMatchingDbIds();
        }

        @Test
        void and() throws Exception {
            // Database 1 fails on its version (8.0.36), database 2 fails on Environment Test, and
            // database 3 matches; 'production' equals Production, so = ignores case.
            assertEquals(Set.of(3), matching("database 'Version' >= '10.0' and property 'Environment' = 'production'"));
        }

        @Test
        void or() throws Exception {
            // 'mysql' matches MySQL for database 1, and Test matches database 2.
            assertEquals(Set.of(1, 2),
                    matching("database 'Database type' = 'mysql' or property 'Environment' = 'Test'"));
        }

        @Test
        void negatedOperators() throws Exception {
            assertEquals(Set.of(2), matching("property 'Environment' != 'Production'"));
            // Database 1 has Ops and is excluded; database 2's empty Team set and database 3's
            // O'Brien both pass.
            assertEquals(Set.of(2, 3), matching("property 'Team' does_not_contain 'ops'"));
        }

        @Test
        void parenthesesGroupConnectives() throws Exception {
            // Database 1 (8.0.36 < 10) and database 3 (16.2 >= 16) pass the version group and are
            // both Production; database 2 passes neither version test.
            assertEquals(Set.of(1, 3), matching("(database 'Version' < '10' or database 'Version' >= '16')"
                    + " and (property 'Environment' = 'Production')"));
        }

        @Test
        void versionOrder() throws Exception {
            assertEquals(Set.of(1), matching("database 'Version' < '10'"));
            // Versions compare component by component: 10.11.6 > 10.5 because 11 > 5, although the
            // text "10.11.6" sorts before "10.5".
            assertEquals(Set.of(2, 3), matching("database 'Version' > '10.5'"));
            // The bound is inclusive: database 2 is exactly 10.11.6.
            assertEquals(Set.of(1, 2), matching("database 'Version' <= '10.11.6'"));
            // 16.2 and 16.2.0 compare as equal, so database 3 passes.
            assertEquals(Set.of(3), matching("database 'Version' >= '16.2.0'"));
        }

        @Test
        void stringOperators() throws Exception {
            // A doubled quote inside a literal stands for one quote, and the match ignores case,
            // so 'o''brien' finds O'Brien.
            assertEquals(Set.of(3), matching("property 'Team' = 'o''brien'"));
            // 'AL' is found in Sales, ignoring case; no other Team value contains it.
            assertEquals(Set.of(1), matching("property 'Team' contains 'AL'"));
            // Only MariaDB contains db.
            assertEquals(Set.of(2), matching("database 'Database type' contains 'db'"));
        }
    }
}
