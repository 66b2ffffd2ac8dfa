/*
 * Manages rules through a DAO and keeps a Spring cache named rulesCache in step with it. Single
 * rules are cached by id and the full list under the key getRules, and each write evicts the
 * entries it can change. Writes validate the rule data and expression before any transaction is
 * opened. The existence, uniqueness and permission checks then run in the same transaction as the
 * DAO change, through the transaction wrappers. Deleting a rule can also remove its assignments
 * through the assignment service inside that transaction.
 */
package com.telletix.dpa.rules;

import com.telletix.dpa.core.user.permission.UserPermissionService;
import com.telletix.dpa.rules.domain.Rule;
import com.telletix.dpa.rules.domain.RuleAuthorizationException;
import com.telletix.dpa.rules.domain.RuleData;
import com.telletix.dpa.rules.domain.RuleDefinitionValidationException;
import com.telletix.dpa.rules.domain.RuleValidationException;
import com.telletix.dpa.rules.requirements.Requirement;
import com.telletix.dpa.rules.requirements.RuleDefinitionRequirement;
import com.telletix.dpa.rules.requirements.RuleLengthRequirement;
import com.telletix.dpa.rules.requirements.RuleNonEmptyRequirement;
import com.telletix.dpa.rules.requirements.TestableRequirement;
import com.telletix.dpa.transactions.ReturningTxWrapper;
import com.telletix.dpa.transactions.VoidTxWrapper;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.cache.annotation.Caching;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * Every cache annotation below uses this one cache, so integer rule ids and the string getRules
 * share a single key space.
 */
@CacheConfig(cacheNames = "rulesCache")
public class RuleManagementServiceImpl implements RuleManagementService {

  private final RuleManagementDao ruleManagementDao;
  private final RuleAssignmentService ruleAssignmentService;
  private final PlatformTransactionManager transactionManager;
  private final RuleEvaluationService ruleEvaluationService;
  private final UserPermissionService userPermissionService;

  public RuleManagementServiceImpl(final RuleManagementDao ruleManagementDao,
      final RuleAssignmentService ruleAssignmentService,
      final PlatformTransactionManager transactionManager,
      final RuleEvaluationService ruleEvaluationService,
      final UserPermissionService userPermissionService) {
    this.ruleManagementDao = ruleManagementDao;
    this.ruleAssignmentService = ruleAssignmentService;
    this.transactionManager = transactionManager;
    this.userPermissionService = userPermissionService;
    this.ruleEvaluationService = ruleEvaluationService;
  }

  /**
   * Cached per rule id. A missing rule throws instead of returning null, so a null never enters
   * the cache. The update and delete methods evict this same key.
   */
  @Override
  @Cacheable(key = "#p0")
  public Rule getRule(final int ruleId) throws RuleDefinitionValidationException {
    Rule returnedRule = ruleManagementDao.getRule(ruleId);
    if (returnedRule == null) {
      throw new RuleDefinitionValidationException(RuleDefinitionRequirement.ID_EXISTS);
    }
    return returnedRule;
  }

  /**
   * Cached under the method name, which is why the writers evict the literal key 'getRules'.
   * Renaming this method would stop those evictions from matching.
   */
  @Override
  @Cacheable(key = "#root.methodName")
  public List<Rule> getRules() {
    return ruleManagementDao.getRules();
  }

  /**
   * Field validation and the expression check against the given property names run before the
   * transaction. The name uniqueness check and the insert then run together in one transaction.
   * Only the list entry is evicted, because getRule never caches an id that does not exist yet.
   */
  @CacheEvict(key = "'getRules'")
  @Override
  public Rule createRule(final RuleData ruleData, final Set<String> propertyNames)
      throws RuleValidationException {
    validateRuleData(ruleData);
    ruleEvaluationService.throwOnInvalidSyntaxOrSemantics(ruleData.getRuleExpression(),
        propertyNames);
    ReturningTxWrapper<RuleValidationException, Rule> txWrapper =
        new ReturningTxWrapper<>(transactionManager, () -> {
          if (!ruleManagementDao.canRuleBeCreated(ruleData.getName())) {
            throw new RuleDefinitionValidationException(RuleDefinitionRequirement.UNIQUE_NAME);
          }
          return ruleManagementDao.insertRule(ruleData);
        });
    // The inserted rule is read back from the wrapper after call() has run the lambda.
    txWrapper.call();
    return txWrapper.getResult();
  }

  /**
   * Evicts both the list and this rule's id entry. Inside the transaction the permission check
   * comes first, so a non-administrator editing an assigned rule gets RuleAuthorizationException
   * before existence or name uniqueness are checked. The boolean it returns is not used here.
   */
  @Caching(evict = {
      @CacheEvict(key = "'getRules'"),
      @CacheEvict(key = "#p0")
  })
  @Override
  public void updateRule(final int ruleId, final RuleData ruleData, final Set<String> propertyNames)
      throws RuleValidationException {
    validateRuleData(ruleData);
    ruleEvaluationService.throwOnInvalidSyntaxOrSemantics(ruleData.getRuleExpression(),
        propertyNames);
    new VoidTxWrapper(transactionManager, () -> {
      checkIfUserCanEditOrDeleteRule(ruleId);
      validateRuleData(ruleData);

      if (!ruleManagementDao.doesRuleExist(ruleId)) {
        throw new RuleDefinitionValidationException(RuleDefinitionRequirement.ID_EXISTS);
      }

      if (!ruleManagementDao.canRuleBeUpdated(ruleId, ruleData.getName())) {
        throw new RuleDefinitionValidationException(RuleDefinitionRequirement.UNIQUE_NAME);
      }
      ruleManagementDao.updateRule(ruleId, ruleData);
    }).call();
  }

  /**
   * The permission result decides whether assignments are removed. Administrators get true, so the
   * rule's assignments are unassigned before the rule row is deleted. A non-administrator only
   * gets past the check when no assigners are reported, so there is nothing to unassign.
   */
  @Caching(evict = {
      @CacheEvict(key = "'getRules'"),
      @CacheEvict(key = "#p0")
  })
  @Override
  public void deleteRule(final int ruleId) throws RuleDefinitionValidationException {
    new VoidTxWrapper(transactionManager, () -> {
      boolean deleteAssignments = checkIfUserCanEditOrDeleteRule(ruleId);

      if (!ruleManagementDao.doesRuleExist(ruleId)) {
        throw new RuleDefinitionValidationException(RuleDefinitionRequirement.ID_EXISTS);
      }
      if (deleteAssignments) {
        // We know that the list contains only one element
        ruleAssignmentService.unassignSubsetOfRules(List.of(ruleId));
      }
      ruleManagementDao.deleteRule(ruleId);
    }).call();
  }

  /**
   * Removes all assignments, then all rules, in one transaction and clears the whole cache, since
   * every id entry and the list may be stale. This path makes no permission check.
   */
  @Override
  @CacheEvict(allEntries = true)
  public void deleteRules() {
    new VoidTxWrapper(transactionManager, () -> {
      ruleAssignmentService.unassignAllRules();
      ruleManagementDao.deleteRules();
    }).call();
  }

  /**
   * Uses the same order as the full delete, limited to the given ids. The whole cache is cleared
   * rather than one entry per id, and it is left untouched when the list is empty.
   */
  @Override
  @CacheEvict(allEntries = true, condition = "!#ruleIds.isEmpty()")
  public void deleteRules(final List<Integer> ruleIds) {
    new VoidTxWrapper(transactionManager, () -> {
      ruleAssignmentService.unassignSubsetOfRules(ruleIds);
      ruleManagementDao.deleteRules(ruleIds);
    }).call();
  }

  /**
   * Checks whether a user is allowed to edit or delete a rule. A user is allowed to edit or delete
   * a rule, if the rule isn't assigned or the user is an administrator.
   *
   * @param ruleId the id of the rule
   * @return a boolean (true/false) indicating whether the assignments should be deleted
   * @throws RuleAuthorizationException the exception which will be thrown when the logged user
   *                                    isn't allowed to edit or delete a rule (That's when the
   *                                    user is not an administrator and the rule has been already
   *                                    assigned)
   */
  private boolean checkIfUserCanEditOrDeleteRule(final int ruleId) throws RuleAuthorizationException {
    // Administrators always pass and get true, which deleteRule reads as the signal to unassign
    // the rule first.
    if (userPermissionService.isAdministrator()) {
      return true;
    }

    // Any reported assigner blocks a non-administrator. The message names them joined by commas,
    // so assigners a and b give "a, b".
    List<String> assigners = ruleAssignmentService.getAssignerUsernames(ruleId);
    if (!assigners.isEmpty()) {
      throw new RuleAuthorizationException("Users which are not administrators aren't allowed to "
          + "edit or delete rules which have already been assigned. The rule has been assigned by "
          + "the following user(s): " + String.join(", ", assigners));
    }

    return false;
  }

  /**
   * Throws one exception carrying every failed requirement, not only the first.
   */
  private void validateRuleData(final RuleData ruleData) throws RuleValidationException {
    List<Requirement> missingRequirements = getMissingRequirements(ruleData);
    if (!missingRequirements.isEmpty()) {
      throw new RuleDefinitionValidationException(missingRequirements);
    }
  }

  @Override
  public List<Requirement> getMissingRequirements(RuleData ruleData) {
    // A null rule yields only DATA_PROVIDED, because no other requirement can be tested without
    // data.
    if (ruleData == null) {
      return List.of(RuleDefinitionRequirement.DATA_PROVIDED);
    }

    // Tests each constant of both requirement enums against the data and keeps those that fail.
    // Non-empty failures come first, each group in declaration order, and an empty result means
    // the data is valid. Each constant is cast to TestableRequirement to reach test.
    return Stream.of(
            RuleNonEmptyRequirement.values(),
            RuleLengthRequirement.values())
        .flatMap(requirementsToCheck -> Arrays.stream(requirementsToCheck)
            .filter(req -> !((TestableRequirement) req).test(ruleData)))
        .collect(Collectors.toList());
  }

  /**
   * Checks if rule exist.
   *
   * @param name rule name
   * @return true if exist otherwise false
   */
  @Override
  public boolean checkRuleExist(String name) {
    return ruleManagementDao.checkRuleExist(name);
  }

  @Override
  public int getRuleId(String name) {
    return ruleManagementDao.getRuleId(name);
  }
}
