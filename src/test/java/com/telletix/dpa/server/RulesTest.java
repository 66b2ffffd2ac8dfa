/*
 * Exercises the rule services of a server started once for the class in a temporary directory.
 * start() writes four databases and one custom property with its values straight into the
 * repository. Each test then drives the language checks, evaluation, rule management and alert
 * assignment through Spring beans looked up by name. Every test runs signed in as an administrator
 * named USER, set before and cleared after each test, so audit and assigner rows can be found by
 * that name. cleanUp runs before and after the class to remove the fixed-id rows.
 */
package com.telletix.dpa.server;

import static com.telletix.dpa.rules.domain.RuleAssignableEntityType.ALERT;
import static org.junit.jupiter.api.Assertions.*;

import com.telletix.dpa.custom.properties.AggregatedCustomPropertiesInfoProvider;
import com.telletix.dpa.database.serverinfo.MonitoredDatabaseProvider;
import com.telletix.dpa.rules.*;
import com.telletix.dpa.rules.domain.*;
import com.telletix.dpa.rules.requirements.*;
import com.zaltadex.iwc.user.IgniteUserDetails;

import java.nio.file.Path;
import java.util.*;
import java.util.stream.Collectors;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;

/** Rules: the rule language, evaluation over the registered databases, rule definitions and their assignment. */
class RulesTest {

    /**
     * IDS is appended as SQL text by cleanUp, and MINE holds the same ids so evaluation results
     * can be limited to the rows this class wrote.
     */
    static final String IDS = "(990801, 990802, 990803, 990804)", USER = "rules-test-user", ENV = "rules-test Env";
    static final Set<Integer> MINE = Set.of(990801, 990802, 990803, 990804);
    /**
     * Equal to the first database id, and the only entity id whose assignments cleanUp removes.
     */
    static final int ALERT_ID = 990801;

    @TempDir
    static Path base;
    static DpaServer server;
    static ApplicationContext context;
    static JdbcTemplate repository;
    static RuleEvaluationService evaluation;
    static RuleManagementService rules;
    static RuleAssignmentService assignments;
    static AggregatedCustomPropertiesInfoProvider customProperties;

    @BeforeAll
    static void start() throws Exception {
        server = DpaServerTest.start(base);
        context = server.getApplicationContext();
        // The repository data source is used directly to seed and inspect the tables the services
        // read.
        repository = new JdbcTemplate(context.getBean("repositoryDataSource", javax.sql.DataSource.class));
        evaluation = context.getBean("ruleEvaluationService", RuleEvaluationService.class);
        rules = context.getBean("ruleManagementService", RuleManagementService.class);
        assignments = context.getBean("ruleAssignmentService", RuleAssignmentService.class);
        customProperties = context.getBean(AggregatedCustomPropertiesInfoProvider.class);
        // Cleaning first removes rows left by a run that never reached stop(), which would
        // otherwise clash with the fixed ids inserted next.
        cleanUp();
        // Database 990804 has status 'U' and, as matching() asserts, is left out of evaluation;
        // the versions are chosen so that version comparisons split the three active ones.
        repository.update("INSERT INTO COND (ID, NAME, DBTYPE, HOST, VERSION, DEPLOYMENT, STATUS) VALUES"
                + " (990801, 'rules-test mysql', 'MYSQL', '127.0.0.1', '8.0.36', 'On-prem', 'A'),"
                + " (990802, 'rules-test mariadb', 'MARIADB', '127.0.0.1', '10.11.6-MariaDB', 'Amazon', 'A'),"
                + " (990803, 'rules-test postgres', 'POSTGRESQL', 'localhost', '16.2', 'On-prem', 'A'),"
                + " (990804, 'rules-test gone', 'MYSQL', '127.0.0.1', '8.0.1', 'On-prem', 'U')");
        repository.update("INSERT INTO CON_CUSTOM_PROPERTY VALUES (990801, ?)", ENV);
        repository.update("INSERT INTO CON_CUSTOM_PROPERTY_VALUE VALUES (990801, 990801, 'Production'), (990802, 990801, 'Test')");
        // The first column is the database id (cleanUp deletes by DB_ID), so 990801, 990803 and
        // 990804 get the value 'Production' of property ENV and 990802 gets 'Test'.
        repository.update("INSERT INTO CON_CUSTOM_PROPERTY_DB VALUES (990801, 990801), (990802, 990802), (990803, 990801),"
                + " (990804, 990801)");
    }

    @AfterAll
    static void stop() throws Exception {
        cleanUp();
        server.stop();
    }

    static void cleanUp() {
        // Entries ending in a space are completed with IDS, e.g. "COND WHERE ID IN " becomes a
        // delete of the four test databases; the other entries are already whole conditions.
        for (String table : List.of("CON_RULE_ASSIGNMENT WHERE ENTITY_ID = 990801", "CON_CUSTOM_PROPERTY_DB WHERE DB_ID IN ",
                "CON_CUSTOM_PROPERTY_VALUE WHERE PROPERTY_ID IN ", "CON_CUSTOM_PROPERTY WHERE ID IN ", "COND WHERE ID IN ",
                "CON_RULE_DEFINITION WHERE NAME LIKE 'rules-test%'", "CON_AUDIT WHERE USERNAME = 'rules-test-user'")) {
            repository.update("DELETE FROM " + table + (table.endsWith(" ") ? IDS : ""));
        }
    }

    /**
     * Returns the requirements a rejected createRule reports; the assertion fails the test if the
     * rule is accepted instead.
     */
    static List<Requirement> requirements(RuleData data) {
        return assertThrows(RuleDefinitionValidationException.class,
                () -> rules.createRule(data, customProperties.getPropertyNames())).getMissingRequirements();
    }

    /**
     * Turns each semantic error into "SimpleClassName: message", e.g. "MissingProperty: Property
     * [Colour] is missing.", so a test can compare the whole list at once.
     */
    static List<String> semanticErrors(String expression) {
        return assertThrows(RuleSemanticsValidationException.class,
                () -> evaluation.throwOnInvalidSyntaxOrSemantics(expression, customProperties.getPropertyNames()))
                .getErrors().stream().map(e -> e.getClass().getSimpleName() + ": " + e.getErrorMessage())
                .collect(Collectors.toList());
    }

    @Test
    void checkARule() throws Exception {
        // Database property names match regardless of case: 'version' passes the same check as
        // 'Version'.
        for (String valid : List.of("database 'Version' >= '8' and property '" + ENV + "' = 'Production'",
                "database 'version' >= '8'")) {
            evaluation.throwOnInvalidSyntaxOrSemantics(valid, customProperties.getPropertyNames());
        }
        // UsedProperties takes the custom property names first and the database property names
        // second; 'Version' appears twice in the expression but only once in the set.
        assertEquals(new UsedProperties(Set.of(ENV), Set.of("Version")), evaluation.getUsedProperties(
                "(database 'Version' < '9' or database 'Version' > '10') and property '" + ENV + "' != 'Test'"));

        // Syntax errors begin with a zero-based offset: the expression is 21 characters long, so
        // position 21 is its end, where the right operand is missing.
        assertTrue(assertThrows(RuleSyntaxValidationException.class, () -> evaluation.throwOnInvalidSyntax(
                "database 'Version' >=")).getErrors().get(0).startsWith("position 21: "));
        // An empty quoted value is a syntax error at its own offset, 22 here, even with no custom
        // property names given; an empty name below fails the same way at offset 9.
        assertTrue(assertThrows(RuleSyntaxValidationException.class, () -> evaluation.throwOnInvalidSyntaxOrSemantics(
                "database 'Version' != ''", Set.of())).getErrors().get(0).startsWith("position 22: "));
        assertTrue(assertThrows(RuleSyntaxValidationException.class, () -> evaluation.getUsedProperties(
                "database '' = 'x'")).getErrors().get(0).startsWith("position 9: "));
        // Names that are neither custom properties nor known database properties give
        // MissingProperty, for property and database operands alike.
        assertEquals(List.of("MissingProperty: Property [rules-test Owner] is missing."),
                semanticErrors("property 'rules-test Owner' = 'x'"));
        assertEquals(List.of("MissingProperty: Property [Colour] is missing."), semanticErrors("database 'Colour' = 'red'"));
        // An ordering operator on the custom property is a TypeMismatch, while '=' and '!=' with
        // it pass elsewhere in this class.
        assertEquals(List.of("TypeMismatch: Operator [>] can't be used with property [" + ENV + "]."),
                semanticErrors("property '" + ENV + "' > 'x'"));
    }

    /**
     * Builds the evaluation context for the expression, checks which test databases it covers,
     * evaluates over all of its ids and keeps only the matches among MINE.
     */
    Set<Integer> matching(String expression) throws Exception {
        RuleEvaluationContextFactory contexts = evaluation.getRuleEvaluationContextFactory(expression, customProperties,
                context.getBean(MonitoredDatabaseProvider.class));
        assertTrue(contexts.getDbIds().containsAll(Set.of(990801, 990802, 990803)));
        assertFalse(contexts.getDbIds().contains(990804));
        return evaluation.eval(expression, new ArrayList<>(contexts.getDbIds()), contexts).getMatchingDbIds().stream()
                .filter(MINE::contains).collect(Collectors.toSet());
    }

    @Test
    void evaluateOverTheRegisteredDatabases() throws Exception {
        // Versions compare by number, not as text: '8.0.36' would sort after '10' as a string but
        // does not match, while '10.11.6-MariaDB' and '16.2' do.
        assertEquals(Set.of(990802, 990803), matching("database 'Version' >= '10'"));
        assertEquals(Set.of(990802, 990803), matching("database 'version' >= '10'"));
        // Type values compare without case ('postgresql' matches 'POSTGRESQL'), and 990802, of
        // type MARIADB, is not matched by 'MySQL'.
        assertEquals(Set.of(990801, 990803),
                matching("database 'Database type' = 'MySQL' or database 'Database type' = 'postgresql'"));
        assertEquals(Set.of(990802), matching("database 'Deployment type' = 'Amazon'"));
        // Property values also compare without case: 'production' matches the 'Production' value
        // of 990801 and 990803.
        assertEquals(Set.of(990801, 990803), matching("property '" + ENV + "' = 'production'"));
        // Only 990801 meets both conditions: 990803 is Production, but '16.2' is not below '16'.
        assertEquals(Set.of(990801), matching("database 'Version' < '16' and property '" + ENV + "' = 'Production'"));
    }

    @Test
    void manageRules() throws Exception {
        Set<String> names = customProperties.getPropertyNames();
        // createRule validates the data against the current custom property names, and the
        // returned Rule carries the new id.
        Rule one = rules.createRule(new RuleData("rules-test one", "first", "database 'Version' >= '8'"), names);
        assertEquals(one, rules.getRule(one.getId()));
        assertTrue(rules.getRules().contains(one));
        assertTrue(rules.checkRuleExist("rules-test one"));
        assertFalse(rules.checkRuleExist("rules-test none"));

        RuleData changed = new RuleData("rules-test one b", "changed", "property '" + ENV + "' = 'Test'");
        rules.updateRule(one.getId(), changed, names);
        // A rule equals one built from its id and data, so this checks that the name, description
        // and expression all changed.
        assertEquals(new Rule(one.getId(), changed), rules.getRule(one.getId()));
        assertTrue(rules.getRules().contains(new Rule(one.getId(), changed)));
        // Exactly one RULE_INSERTED audit row is expected for this rule under the signed-in USER.
        assertEquals(1, repository.queryForObject("SELECT COUNT(*) FROM CON_AUDIT WHERE USERNAME = ? AND ENTITY_ID = ?"
                + " AND ACTIVITY_TYPE = 'RULE_INSERTED'", Integer.class, USER, one.getId()));

        // The name now held by the updated rule is rejected as not unique; each case below expects
        // a single requirement.
        assertEquals(List.of(RuleDefinitionRequirement.UNIQUE_NAME),
                requirements(new RuleData("rules-test one b", null, "database 'Version' >= '8'")));
        // A blank name counts as empty.
        assertEquals(List.of(RuleNonEmptyRequirement.NAME_NOT_EMPTY),
                requirements(new RuleData(" ", null, "database 'Version' >= '8'")));
        // A 51-character name exceeds the length limit, while the 16-character 'rules-test one b'
        // was accepted.
        assertEquals(List.of(RuleLengthRequirement.NAME_LENGTH_LIMIT),
                requirements(new RuleData("rules-test " + "x".repeat(40), null, "database 'Version' >= '8'")));
        // An expression with a syntax error is rejected with the syntax exception rather than with
        // a requirement list.
        assertThrows(RuleSyntaxValidationException.class,
                () -> rules.createRule(new RuleData("rules-test bad", null, "database 'Version' >="), names));

        rules.deleteRule(one.getId());
        assertFalse(rules.getRules().stream().anyMatch(rule -> rule.getId().equals(one.getId())));
        // Once the rule is deleted, reading it fails with ID_EXISTS.
        assertEquals(List.of(RuleDefinitionRequirement.ID_EXISTS),
                assertThrows(RuleDefinitionValidationException.class, () -> rules.getRule(one.getId())).getMissingRequirements());

        // A second rule is used to exercise deleteRules, which takes a list of ids.
        Rule two = rules.createRule(new RuleData("rules-test two", null, "database 'Version' >= '8'"), names);
        assertTrue(rules.getRules().contains(two));
        rules.deleteRules(List.of(two.getId()));
        assertFalse(rules.getRules().contains(two));
    }

    @Test
    void assignRulesToAlerts() throws Exception {
        Set<String> names = customProperties.getPropertyNames();
        Rule first = rules.createRule(new RuleData("rules-test first", null, "database 'Version' >= '8'"), names);
        Rule second = rules.createRule(new RuleData("rules-test second", null, "database 'Version' < '8'"), names);

        // The assigner is recorded from the signed-in user, as getAssignerUsernames shows.
        assignments.assignRule(first.getId(), ALERT_ID, ALERT);
        assertEquals(first.getId(), assignments.getRuleIdForEntity(ALERT_ID, ALERT));
        assertEquals(first.getId(), assignments.getAlertAssignments().get(ALERT_ID));
        assertEquals(List.of(USER), assignments.getAssignerUsernames(first.getId()));

        // An alert holds one rule: reassignRule replaces the first, and getAlertAssignments maps
        // alert id to rule id.
        assignments.reassignRule(second.getId(), ALERT_ID, ALERT);
        assertEquals(second.getId(), assignments.getAlertAssignments().get(ALERT_ID));

        // With only ROLE_USER, unassigning, assigning to another alert and updating a rule each
        // throw RuleAuthorizationException, and the assignment is left unchanged.
        signIn("ROLE_USER");
        assertThrows(RuleAuthorizationException.class, () -> assignments.unassignRule(ALERT_ID, ALERT));
        assertThrows(RuleAuthorizationException.class, () -> assignments.assignRule(first.getId(), ALERT_ID + 1, ALERT));
        assertThrows(RuleAuthorizationException.class, () -> rules.updateRule(second.getId(),
                new RuleData("rules-test second", "mine now", "database 'Version' < '8'"), names));
        assertEquals(second.getId(), assignments.getRuleIdForEntity(ALERT_ID, ALERT));

        // Back as administrator, the assignment can be removed; afterwards the lookup returns null
        // and the map has no entry.
        signIn("ROLE_ADMIN");
        assignments.unassignRule(ALERT_ID, ALERT);
        assertNull(assignments.getRuleIdForEntity(ALERT_ID, ALERT));
        assertFalse(assignments.getAlertAssignments().containsKey(ALERT_ID));
        rules.deleteRules(List.of(first.getId(), second.getId()));
    }

    /** The signed-in user (a test input). */
    static class SignedInUser extends User implements IgniteUserDetails {
        /**
         * Uses USER as the username, an empty password and the single given authority.
         */
        SignedInUser(String authority) {
            super(USER, "", List.of(new SimpleGrantedAuthority(authority)));
        }

        public boolean isLdapUser() {
            return false;
        }
    }

    /**
     * Sets an authentication for USER with the given role and no credentials on the current
     * thread's security context, where the audit and authorization checks above find the user.
     */
    static void signIn(String authority) {
        SignedInUser user = new SignedInUser(authority);
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities()));
    }

    @BeforeEach
    void signInAsAdministrator() {
        // Every test starts as administrator; assignRulesToAlerts lowers the role itself.
        signIn("ROLE_ADMIN");
    }

    @AfterEach
    void signOut() {
        // Clearing keeps this thread's authentication from carrying into a later test.
        SecurityContextHolder.clearContext();
    }
}
