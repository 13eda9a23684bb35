/*
 * Stateless EJB that serves rule-definition and calculation calls. For each call it builds a new
 * TBRuleServiceManager from the caller's token and the injected session context, forwards the
 * arguments, and returns the manager's result unchanged. Calls that change definitions, run rules,
 * or queue, process or reprioritise calculations are marked REQUIRED. Lookups, evaluation,
 * validation and stats keep the class default SUPPORTS. No manager outlives its call, so nothing
 * is shared between invocations except the container's SessionContext. Only
 * resumeAsyncCalculations skips the manager and acts on the calculation queue jobs manager
 * singleton.
 */
package com.ibm.openpages.api.service.ejb.rule;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.rule.ITBRuleDefinition;
import com.ibm.openpages.api.rule.ITBRuleDefinitionFindOptions;
import com.ibm.openpages.api.rule.TBCalcCounts;
import com.ibm.openpages.api.rule.TBRuleDefinitionList;
import com.ibm.openpages.api.rule.TBRuleDefinitionType;
import com.ibm.openpages.api.service.ejb.calc.impl.TBCalcFieldResult;
import com.ibm.openpages.api.service.ejb.calc.impl.TBCalcQueueJobsManager;
import com.ibm.openpages.api.service.ejb.rule.impl.TBRuleServiceException;
import com.ibm.openpages.api.service.ejb.rule.impl.TBRuleServiceManager;
import com.ibm.openpages.api.service.local.rule.TBCalcAsyncRequestOptions;
import com.openpages.aurora.service.framework.AbstractService;
import com.openpages.aurora.service.framework.ServiceContext;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.common.OpenpagesContext;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * Registered under the name TBRuleService with container-managed transactions. SUPPORTS here is
 * the default that every method keeps unless it overrides it. This one class serves both the
 * remote and the local interface.
 */
@Stateless(name="TBRuleService", mappedName="TBRuleService")
@TransactionManagement(TransactionManagementType.CONTAINER)
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
@Remote({ITBRuleServiceRemote.class})
@Local({ITBRuleServiceLocal.class})
public class TBRuleServiceBean
  extends AbstractService
  implements ITBRuleServiceLocal, ITBRuleServiceRemote
{
  private static final long serialVersionUID = 1334528916871429977L;
  // The container injects this because of @Resource. It is package-private and is passed into
  // every ServiceContext the bean builds.
  @Resource
  SessionContext ctx;
  // Builds one manager per call: it wraps the token and session context in a new ServiceContext,
  // then sets the OpenpagesContext locale from the token when a token is given. A null token still
  // yields a manager, just with no locale change.
  private TBRuleServiceManager getRuleServiceManager(AuroraAccessToken token)
  {
    TBRuleServiceManager mgr = new TBRuleServiceManager(new ServiceContext(token, this.ctx));
    // Sets the token on the context the manager actually holds, not only on the one passed to its
    // constructor.
    mgr.getServiceContext().setAccessToken(token);
    if (token != null) {
      try
      {
        // Any Throwable from reading or setting the locale is caught and dropped, so the call
        // continues without the locale change.
        OpenpagesContext.setLocaleId(token.getLocaleId());
      }
      catch (Throwable t) {}
    }
    return mgr;
  }
  
  // Lookups from here through getRunnableRules keep SUPPORTS. Each builds a manager and returns
  // its answer with nothing added.
  @Override
  public List<ITBRuleDefinition> getRuleDefinitions(AuroraAccessToken token, Id ruleDefinitionId)
    throws TBRuleServiceException
  {
    return getRuleServiceManager(token).getRuleDefinitions(ruleDefinitionId);
  }
  
  @Override
  public TBRuleDefinitionList getRuleDefinitions(AuroraAccessToken token, ITBRuleDefinitionFindOptions tbRuleFindOptions)
    throws TBRuleServiceException
  {
    return getRuleServiceManager(token).getRuleDefinitions(tbRuleFindOptions);
  }
  
  @Override
  public ITBRuleDefinition getRuleDefinition(AuroraAccessToken token, String ruleDefinitionName, Id contentTypeId, boolean isDraft)
    throws TBRuleServiceException
  {
    return getRuleServiceManager(token).getRuleDefinition(ruleDefinitionName, contentTypeId, isDraft);
  }
  
  @Override
  public ITBRuleDefinition getRuleDefinitionByVersionId(AuroraAccessToken token, Id versionId)
    throws TBRuleServiceException
  {
    return getRuleServiceManager(token).getRuleDefinitionByVersionId(versionId);
  }
  
  @Override
  public ITBRuleDefinition getRuleDefinition(AuroraAccessToken token, Id ruleDefinitionId, boolean isDraft)
    throws TBRuleServiceException
  {
    return getRuleServiceManager(token).getRuleDefinition(ruleDefinitionId, isDraft);
  }
  
  @Override
  public List<ITBRuleDefinition> getRunnableRules(AuroraAccessToken token, Id contentTypeId, TBRuleDefinitionType ruleType)
    throws TBRuleServiceException
  {
    return getRuleServiceManager(token).getRunnableRules(contentTypeId, ruleType);
  }
  
  // REQUIRED joins the caller's transaction or starts one, so a new definition is written in the
  // same unit of work as the caller's other changes.
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public ITBRuleDefinition createRuleDefinition(AuroraAccessToken token, ITBRuleDefinition ruleDefinition)
    throws TBRuleServiceException
  {
    return getRuleServiceManager(token).createRuleDefinition(ruleDefinition);
  }
  
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public ITBRuleDefinition updateRuleDefinition(AuroraAccessToken token, ITBRuleDefinition ruleDefinition)
    throws TBRuleServiceException
  {
    return getRuleServiceManager(token).updateRuleDefinition(ruleDefinition);
  }
  
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public void deleteRuleDefinitions(AuroraAccessToken token, Set<Id> ruleDefinitionIds)
    throws TBRuleServiceException
  {
    getRuleServiceManager(token).deleteRuleDefinitions(ruleDefinitionIds);
  }
  
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public void hardDeleteRuleDefinitions(AuroraAccessToken token, Set<Id> ruleDefinitionIds)
    throws TBRuleServiceException
  {
    getRuleServiceManager(token).hardDeleteRuleDefinitions(ruleDefinitionIds);
  }
  
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public ITBRuleDefinition publishRuleDefinition(AuroraAccessToken token, Id ruleDefinitionId)
    throws TBRuleServiceException
  {
    return getRuleServiceManager(token).publishRuleDefinition(ruleDefinitionId);
  }
  
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public ITBRuleDefinition discardDraftRuleDefinition(AuroraAccessToken token, Id ruleDefinitionId)
    throws TBRuleServiceException
  {
    return getRuleServiceManager(token).discardDraftRuleDefinition(ruleDefinitionId);
  }
  
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public void enableRuleDefinitions(AuroraAccessToken token, Set<Id> ruleDefinitionIds, boolean enabled)
    throws TBRuleServiceException
  {
    getRuleServiceManager(token).enableRuleDefinitions(ruleDefinitionIds, enabled);
  }
  
  // Runs rules under REQUIRED, while evaluateRules below takes the same inputs but stays on
  // SUPPORTS.
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public void executeRules(AuroraAccessToken token, List<ITBRuleDefinition> rules, Id resourceId)
    throws TBRuleServiceException
  {
    getRuleServiceManager(token).executeRules(rules, resourceId);
  }
  
  @Override
  public List<ITBRuleDefinition> evaluateRules(AuroraAccessToken token, List<ITBRuleDefinition> rules, Id resourceId)
    throws TBRuleServiceException
  {
    return getRuleServiceManager(token).evaluateRules(rules, resourceId);
  }
  
  // Queuing asynchronous calculations is REQUIRED, while reading pending requests just below stays
  // on SUPPORTS.
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public void requestAsyncCalculations(AuroraAccessToken token, Id resourceId, List<Id> calcDefIds, TBCalcAsyncRequestOptions options)
    throws TBRuleServiceException
  {
    getRuleServiceManager(token).requestAsyncCalculations(resourceId, calcDefIds, options);
  }
  
  @Override
  public Map<Id, Set<Id>> getAsyncCalculationRequests(AuroraAccessToken token, Set<Id> resourceIds)
    throws TBRuleServiceException
  {
    return getRuleServiceManager(token).getAsyncCalculationRequests(resourceIds);
  }
  
  // Uses neither the token nor a manager. It calls wakeupAll on the TBCalcQueueJobsManager
  // singleton and runs under the SUPPORTS default.
  @Override
  public void resumeAsyncCalculations(AuroraAccessToken token)
    throws TBRuleServiceException
  {
    TBCalcQueueJobsManager.getInstance().wakeupAll();
  }
  
  // The Resource parameter is written with its full package because the javax.annotation.Resource
  // import, needed for the ctx injection, takes the short name.
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public Map<String, TBCalcFieldResult> processCalculations(AuroraAccessToken token, com.openpages.sdk.repository.Resource resource, List<Id> calcDefIds, boolean saveObject, boolean saveAuditLogs)
    throws TBRuleServiceException
  {
    return getRuleServiceManager(token).processCalculations(resource, calcDefIds, saveObject, saveAuditLogs);
  }
  
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public void increaseAsyncCalcPriorityFor(AuroraAccessToken token, Set<Id> resourceIds)
    throws TBRuleServiceException
  {
    getRuleServiceManager(token).increaseAsyncCalcPriorityFor(resourceIds);
  }
  
  // Stats, validation and the content type name lookup below all keep the SUPPORTS default, so
  // they run inside a transaction only when the caller has one.
  @Override
  public Map<Id, TBCalcCounts> getCalcStats(AuroraAccessToken token, Set<Id> calcDefIds)
    throws TBRuleServiceException
  {
    return getRuleServiceManager(token).getCalcStats(calcDefIds);
  }
  
  @Override
  public void validateRuleDefinition(AuroraAccessToken token, ITBRuleDefinition ruleDefinition)
    throws TBRuleServiceException
  {
    getRuleServiceManager(token).validateRuleDefinition(ruleDefinition);
  }
  
  // Forwards to getSupportedContentTypeNames on the manager. Like the interface method, it
  // declares no checked exception.
  @Override
  public List<String> getSupportContentTypeNames(AuroraAccessToken token)
  {
    return getRuleServiceManager(token).getSupportedContentTypeNames();
  }
}
