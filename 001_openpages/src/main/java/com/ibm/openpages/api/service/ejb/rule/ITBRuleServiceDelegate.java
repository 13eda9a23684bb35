/*
 * Mirrors ITBRuleService operation for operation and in the same order, but no method takes an
 * AuroraAccessToken, so caller identity and locale are not passed in any call. Unlike
 * ITBRuleService, it does not extend Service. Only getSupportContentTypeNames omits the
 * TBRuleServiceException throws clause.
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
import com.openpages.sdk.repository.Resource;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Declares no framework supertype, so an implementation need not be an aurora service or an EJB.
 */
public abstract interface ITBRuleServiceDelegate
{
  /**
   * Single-id lookup that returns a list, matching the token-taking overload in ITBRuleService.
   */
  public abstract List<ITBRuleDefinition> getRuleDefinitions(Id ruleDefinitionId)
    throws TBRuleServiceException;
  
  public abstract TBRuleDefinitionList getRuleDefinitions(ITBRuleDefinitionFindOptions tbRuleFindOptions)
    throws TBRuleServiceException;
  
  public abstract ITBRuleDefinition getRuleDefinition(String ruleDefinitionName, Id contentTypeId, boolean isDraft)
    throws TBRuleServiceException;
  
  public abstract ITBRuleDefinition getRuleDefinitionByVersionId(Id versionId)
    throws TBRuleServiceException;
  
  public abstract ITBRuleDefinition getRuleDefinition(Id ruleDefinitionId, boolean isDraft)
    throws TBRuleServiceException;
  
  public abstract List<ITBRuleDefinition> getRunnableRules(Id contentTypeId, TBRuleDefinitionType ruleType)
    throws TBRuleServiceException;
  
  public abstract ITBRuleDefinition createRuleDefinition(ITBRuleDefinition ruleDefinition)
    throws TBRuleServiceException;
  
  public abstract ITBRuleDefinition updateRuleDefinition(ITBRuleDefinition ruleDefinition)
    throws TBRuleServiceException;
  
  public abstract void deleteRuleDefinitions(Set<Id> ruleDefinitionIds)
    throws TBRuleServiceException;
  
  public abstract void hardDeleteRuleDefinitions(Set<Id> ruleDefinitionIds)
    throws TBRuleServiceException;
  
  public abstract ITBRuleDefinition publishRuleDefinition(Id ruleDefinitionId)
    throws TBRuleServiceException;
  
  public abstract ITBRuleDefinition discardDraftRuleDefinition(Id ruleDefinitionId)
    throws TBRuleServiceException;
  
  public abstract void enableRuleDefinitions(Set<Id> ruleDefinitionIds, boolean enabled)
    throws TBRuleServiceException;
  
  public abstract void executeRules(List<ITBRuleDefinition> rules, Id resourceId)
    throws TBRuleServiceException;
  
  public abstract List<ITBRuleDefinition> evaluateRules(List<ITBRuleDefinition> rules, Id resourceId)
    throws TBRuleServiceException;
  
  /**
   * After the token is removed, the argument order is the same as in ITBRuleService: resource id,
   * calculation definition ids, then options.
   */
  public abstract void requestAsyncCalculations(Id resourceId, List<Id> calcDefIds, TBCalcAsyncRequestOptions options)
    throws TBRuleServiceException;
  
  public abstract Map<Id, Set<Id>> getAsyncCalculationRequests(Set<Id> resourceIds)
    throws TBRuleServiceException;
  
  /**
   * Takes no arguments at all, because the token was the only input of the ITBRuleService version.
   */
  public abstract void resumeAsyncCalculations()
    throws TBRuleServiceException;
  
  /**
   * Resource here is the sdk repository type imported above, the same class the bean's
   * processCalculations writes out in full.
   */
  public abstract Map<String, TBCalcFieldResult> processCalculations(Resource resource, List<Id> calcDefIds, boolean saveObject, boolean saveAuditLogs)
    throws TBRuleServiceException;
  
  public abstract void increaseAsyncCalcPriorityFor(Set<Id> resourceIds)
    throws TBRuleServiceException;
  
  public abstract Map<Id, TBCalcCounts> getCalcStats(Set<Id> calcDefIds)
    throws TBRuleServiceException;
  
  public abstract void validateRuleDefinition(ITBRuleDefinition ruleDefinition)
    throws TBRuleServiceException;
  
  /**
   * Has no throws clause, as in ITBRuleService, so callers handle no checked exception here.
   */
  public abstract List<String> getSupportContentTypeNames();
}
