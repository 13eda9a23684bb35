/*
 * Declares the rule-definition and calculation operations that TBRuleServiceBean exposes through
 * both its local and remote EJB views. Each operation takes the caller's AuroraAccessToken first.
 * The bean turns that token into a fresh service context on every call and forwards the remaining
 * arguments. All methods except getSupportContentTypeNames declare TBRuleServiceException.
 */
package com.ibm.openpages.api.service.ejb.rule;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.rule.ITBRuleDefinition;
import com.ibm.openpages.api.rule.ITBRuleDefinitionFindOptions;
import com.ibm.openpages.api.rule.TBCalcCounts;
import com.ibm.openpages.api.rule.TBRuleDefinitionList;
import com.ibm.openpages.api.rule.TBRuleDefinitionType;
import com.ibm.openpages.api.service.ejb.calc.impl.TBCalcFieldResult;
import com.ibm.openpages.api.service.ejb.rule.impl.TBRuleServiceException;
import com.ibm.openpages.api.service.local.rule.TBCalcAsyncRequestOptions;
import com.openpages.aurora.service.framework.Service;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.repository.Resource;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ITBRuleServiceLocal and ITBRuleServiceRemote both extend this interface without adding members,
 * so the two views offer the same operations.
 */
public abstract interface ITBRuleService
  extends Service
{
  /**
   * Takes a single definition id but returns a list. The bean passes the id to the manager
   * unchanged, so the manager decides how many entries come back.
   */
  public abstract List<ITBRuleDefinition> getRuleDefinitions(AuroraAccessToken token, Id ruleDefinitionId)
    throws TBRuleServiceException;
  
  public abstract TBRuleDefinitionList getRuleDefinitions(AuroraAccessToken token, ITBRuleDefinitionFindOptions tbRuleFindOptions)
    throws TBRuleServiceException;
  
  public abstract ITBRuleDefinition getRuleDefinition(AuroraAccessToken token, String ruleDefinitionName, Id contentTypeId, boolean isDraft)
    throws TBRuleServiceException;
  
  public abstract ITBRuleDefinition getRuleDefinitionByVersionId(AuroraAccessToken token, Id versionId)
    throws TBRuleServiceException;
  
  public abstract ITBRuleDefinition getRuleDefinition(AuroraAccessToken token, Id ruleDefinitionId, boolean isDraft)
    throws TBRuleServiceException;
  
  public abstract List<ITBRuleDefinition> getRunnableRules(AuroraAccessToken token, Id contentTypeId, TBRuleDefinitionType ruleType)
    throws TBRuleServiceException;
  
  /**
   * In the bean, this method and each update, delete, hard delete, publish, discard and enable
   * call run in a REQUIRED transaction, which joins the caller's transaction or starts a new one.
   */
  public abstract ITBRuleDefinition createRuleDefinition(AuroraAccessToken token, ITBRuleDefinition ruleDefinition)
    throws TBRuleServiceException;
  
  public abstract ITBRuleDefinition updateRuleDefinition(AuroraAccessToken token, ITBRuleDefinition ruleDefinition)
    throws TBRuleServiceException;
  
  public abstract void deleteRuleDefinitions(AuroraAccessToken token, Set<Id> ruleDefinitionIds)
    throws TBRuleServiceException;
  
  public abstract void hardDeleteRuleDefinitions(AuroraAccessToken token, Set<Id> ruleDefinitionIds)
    throws TBRuleServiceException;
  
  public abstract ITBRuleDefinition publishRuleDefinition(AuroraAccessToken token, Id ruleDefinitionId)
    throws TBRuleServiceException;
  
  public abstract ITBRuleDefinition discardDraftRuleDefinition(AuroraAccessToken token, Id ruleDefinitionId)
    throws TBRuleServiceException;
  
  public abstract void enableRuleDefinitions(AuroraAccessToken token, Set<Id> ruleDefinitionIds, boolean enabled)
    throws TBRuleServiceException;
  
  public abstract void executeRules(AuroraAccessToken token, List<ITBRuleDefinition> rules, Id resourceId)
    throws TBRuleServiceException;
  
  /**
   * Unlike executeRules just above, the bean leaves this under the class default SUPPORTS. It
   * therefore runs inside a transaction only when the caller already has one.
   */
  public abstract List<ITBRuleDefinition> evaluateRules(AuroraAccessToken token, List<ITBRuleDefinition> rules, Id resourceId)
    throws TBRuleServiceException;
  
  public abstract void requestAsyncCalculations(AuroraAccessToken token, Id resourceId, List<Id> calcDefIds, TBCalcAsyncRequestOptions options)
    throws TBRuleServiceException;
  
  public abstract Map<Id, Set<Id>> getAsyncCalculationRequests(AuroraAccessToken token, Set<Id> resourceIds)
    throws TBRuleServiceException;
  
  /**
   * The bean ignores the token here and builds no manager. It calls wakeupAll on the
   * TBCalcQueueJobsManager singleton.
   */
  public abstract void resumeAsyncCalculations(AuroraAccessToken token)
    throws TBRuleServiceException;
  
  /**
   * Takes a loaded Resource rather than an id. The bean passes both flags through untouched and
   * runs the call in a REQUIRED transaction.
   */
  public abstract Map<String, TBCalcFieldResult> processCalculations(AuroraAccessToken token, Resource resource, List<Id> calcDefIds, boolean saveObject, boolean saveAuditLogs)
    throws TBRuleServiceException;
  
  public abstract void increaseAsyncCalcPriorityFor(AuroraAccessToken token, Set<Id> resourceIds)
    throws TBRuleServiceException;
  
  public abstract Map<Id, TBCalcCounts> getCalcStats(AuroraAccessToken token, Set<Id> calcDefIds)
    throws TBRuleServiceException;
  
  public abstract void validateRuleDefinition(AuroraAccessToken token, ITBRuleDefinition ruleDefinition)
    throws TBRuleServiceException;
  
  /**
   * The only method without a throws clause, so implementations cannot raise the checked
   * TBRuleServiceException from it.
   */
  public abstract List<String> getSupportContentTypeNames(AuroraAccessToken token);
}
