/*
 * Manages which rule is assigned to each entity, writing through RuleAssignmentDao and keeping the
 * Spring cache rulesAssignmentCache in step with the stored data. Each mutating method first runs
 * checkAdmin, so a non-administrator gets RuleAuthorizationException before any DAO call or cache
 * change. Cached entries use two key shapes: a list of entityId and entity type holding the
 * assigned rule id, and the single key getAlertAssignments holding the alert map, which the
 * mutating methods evict.
 */
package com.telletix.dpa.rules.assignment;

import com.telletix.dpa.core.user.permission.UserPermissionService;
import com.telletix.dpa.rules.RuleAssignmentService;
import com.telletix.dpa.rules.domain.AggregatedRuleAssignments;
import com.telletix.dpa.rules.domain.RuleAssignableEntityType;
import com.telletix.dpa.rules.domain.RuleAssignments;
import com.telletix.dpa.rules.domain.RuleAuthorizationException;
import com.telletix.dpa.transactions.VoidTxWrapper;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.CachePut;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.cache.annotation.Caching;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;

@Service
@CacheConfig(cacheNames = "rulesAssignmentCache")
public class RuleAssignmentServiceImpl implements RuleAssignmentService {
    private static final Logger LOGGER = LoggerFactory.getLogger(RuleAssignmentServiceImpl.class);

    private final RuleAssignmentDao ruleAssignmentDao;
    private final CacheManager cacheManager;
    private final UserPermissionService userPermissionService;
    private final PlatformTransactionManager platformTransactionManager;

    public RuleAssignmentServiceImpl(RuleAssignmentDao ruleAssignmentDao,
                                     CacheManager cacheManager,
                                     UserPermissionService userPermissionService,
                                     PlatformTransactionManager platformTransactionManager) {
        this.ruleAssignmentDao = ruleAssignmentDao;
        this.cacheManager = cacheManager;
        this.userPermissionService = userPermissionService;
        this.platformTransactionManager = platformTransactionManager;
    }

    /**
     * The put stores the returned ruleId under the list key of entityId (p1) and entity type (p2),
     * so the next getRuleIdForEntity for that entity reads it from the cache; put and evict run
     * only after the method returns, so a failed admin check leaves the cache untouched.
     */
    @Caching(
            evict=@CacheEvict(key="'getAlertAssignments'"),
            put=@CachePut(key="{#p1, #p2}"))
    public Integer assignRule(int ruleId, int entityId, RuleAssignableEntityType entityType) {
        checkAdmin();
        ruleAssignmentDao.createAssignment(ruleId, entityId, entityType, userPermissionService.getCurrentUserName());
        return ruleId;
    }

    /**
     * Here the entity is parameter 0 and its type parameter 1, so the evicted key matches the one
     * assignRule builds from p1 and p2.
     */
    @Caching(evict={
            @CacheEvict(key="'getAlertAssignments'"),
            @CacheEvict(key="{#p0, #p1}")})
    public void unassignRule(int entityId, RuleAssignableEntityType entityType) {
        checkAdmin();
        ruleAssignmentDao.deleteAssignment(entityId, entityType);
    }

    /**
     * The per-entity entry is overwritten with the new ruleId rather than evicted.
     */
    @Caching(
            evict=@CacheEvict(key="'getAlertAssignments'"),
            put=@CachePut(key="{#p1, #p2}"))
    public int reassignRule(int ruleId, int entityId, RuleAssignableEntityType entityType) {
        checkAdmin();
        // Delete and create are handed to VoidTxWrapper with the transaction manager and run by
        // call(), so the old assignment is dropped right before the new one is written.
        new VoidTxWrapper(platformTransactionManager,
                () -> {
                    ruleAssignmentDao.deleteAssignment(entityId, entityType);
                    ruleAssignmentDao.createAssignment(ruleId, entityId, entityType,
                            userPermissionService.getCurrentUserName());
                }).call();

        return ruleId;
    }

    /**
     * The entity keys to evict depend on stored data, not on the parameters, so this method evicts
     * by hand instead of through annotations.
     */
    @Override
    public void unassignSubsetOfRules(List<Integer> ruleIds) {
        checkAdmin();
        new VoidTxWrapper(platformTransactionManager,
                () -> {
                    Cache ruleAssignmentCache = cacheManager.getCache("rulesAssignmentCache");
                    // If the cache cannot be obtained, the error is logged and nothing is evicted,
                    // but the assignments are still deleted below.
                    if (ruleAssignmentCache == null) {
                        LOGGER.error("rulesAssignmentCache is not accessible.");
                    } else {
                        // This lookup must run before deleteAssignmentsForRuleSubset, since
                        // afterwards the DAO would no longer report these entities and their keys
                        // could not be found.
                        ruleAssignmentDao.getAggregatedAssignments(ruleIds).forEach((entityType, entityIds) -> {
                            // List.of(entityId, entityType) equals the SpEL list key {#p0, #p1}
                            // element by element, so it hits the entry getRuleIdForEntity filled.
                            entityIds.forEach(entityId -> ruleAssignmentCache.evictIfPresent(List.of(entityId, entityType)));
                        });
                        // The SpEL key 'getAlertAssignments' resolves to the plain string without quotes
                        ruleAssignmentCache.evictIfPresent("getAlertAssignments");
                    }
                    ruleAssignmentDao.deleteAssignmentsForRuleSubset(ruleIds);
                }).call();
    }

    /**
     * Clears every entry, per-entity and alert alike, once the delete returns.
     */
    @CacheEvict(allEntries = true)
    @Override
    public void unassignAllRules() {
        checkAdmin();
        new VoidTxWrapper(platformTransactionManager, ruleAssignmentDao::deleteAllAssignments).call();
    }

    /**
     * Caches the DAO result per entity; assignRule and reassignRule overwrite this entry and the
     * unassign methods remove it.
     */
    @Cacheable(key="{#p0, #p1}")
    public Integer getRuleIdForEntity(int entityId, RuleAssignableEntityType entityType) {
        return ruleAssignmentDao.getRuleForEntity(entityId, entityType);
    }

    public RuleAssignments getAllAssignments() {
        return ruleAssignmentDao.getAllAssignments();
    }

    @Cacheable(key="'getAlertAssignments'")
    public Map<Integer, Integer> getAlertAssignments() {
        return ruleAssignmentDao.getEntityTypeSpecificAssignments(RuleAssignableEntityType.ALERT);
    }

    public AggregatedRuleAssignments getRuleAssignments(int ruleId) {
        return ruleAssignmentDao.getAggregatedAssignments(List.of(ruleId));
    }

    @Override
    public List<String> getAssignerUsernames(int ruleId) {
        return ruleAssignmentDao.getAssignerUsernames(ruleId);
    }

    /**
     * Guards only the mutating methods; the read methods do no permission check.
     */
    private void checkAdmin() {
        if (!userPermissionService.isAdministrator()) {
            throw new RuleAuthorizationException(
                    "Only administrators are allowed to change rule assignment data.");
        }
    }
}
