package com.ibm.openpages.api.service.ejb.rule.impl;

import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.rule.ITBRuleAction;
import com.ibm.openpages.api.rule.ITBRuleDefinition;
import com.ibm.openpages.api.rule.ITBRuleDefinitionFindOptions;
import com.ibm.openpages.api.rule.TBCalcCounts;
import com.ibm.openpages.api.rule.TBRuleDefinitionList;
import com.ibm.openpages.api.rule.TBRuleDefinitionType;
import com.ibm.openpages.api.rule.TBRuleException;
import com.ibm.openpages.api.service.ejb.calc.impl.TBCalcFieldResult;
import com.ibm.openpages.api.service.ejb.calc.impl.TBCalcManager;
import com.ibm.openpages.api.service.ejb.calc.impl.TBCalcQueueJobsManager;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFProcessManager;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.rule.TBCalcAsyncEventType;
import com.ibm.openpages.api.service.local.rule.TBCalcAsyncRequestOptions;
import com.ibm.openpages.api.service.local.workflow.WFProcessDefinitionCache;
import com.ibm.openpages.api.workflow.IWFProcessDefinition;
import com.openpages.aurora.common.objectid.ResourceId;
import com.openpages.aurora.common.objectid.TBRuleDefinitionId;
import com.openpages.aurora.service.calc.TBCalcAuroraManager;
import com.openpages.aurora.service.common.AuroraException;
import com.openpages.aurora.service.framework.AbstractServiceManager;
import com.openpages.aurora.service.framework.ITransactionManager;
import com.openpages.aurora.service.framework.ServiceContext;
import com.openpages.aurora.service.framework.TransactionManagerHelper;
import com.openpages.aurora.service.persistence.store.TBCalcQueue_;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.common.IOpenpagesException;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.toolbox.TBCalcPropertyDef;
import com.openpages.sdk.toolbox.TBCalcPropertyDefCache;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.transaction.Status;
import javax.transaction.Synchronization;

/**
 * Service Manager for Rules/Calculations service
 * 
 *
 */
public class TBRuleServiceManager extends AbstractServiceManager
{
	// the access token for authentication/security
	private AuroraAccessToken _token;
	
	/**
	 * Creates a new instance of rule manager
	 *  
	 * @param ctx
	 */
	public TBRuleServiceManager(ServiceContext ctx) {
		super(ctx);
		// The token is read once, and every manager created by this class runs with it.
		_token = ctx.getAccessToken();
	}
	
	
	/**
	 * Wraps the given exception in an appropriate rule exception
	 * 
	 * @param e
	 * @return
	 */
	private TBRuleServiceException wrapException(Exception e)
	{
		TBRuleServiceException ruleException = null;
		
		// Each branch copies the error code and parameters from the source exception, so callers
		// see its code and not a generic one. Any other exception type is wrapped without a code.
		if(e instanceof OpenPagesException)
		{
			OpenPagesException ope = ((OpenPagesException)e);
			ruleException = new TBRuleServiceException((int)ope.getCode().getCode(),ope.getParameters(),ope);
		}
		else if (e instanceof TBRuleServiceException) {
			ruleException = (TBRuleServiceException)e;
		}
		else if(e instanceof AuroraException)
		{
			AuroraException ae = (AuroraException)e;
			ruleException = new TBRuleServiceException(ae.getErrorCode(),ae.getParameters(),e);
		}
		else if(e instanceof IOpenpagesException)
		{
			IOpenpagesException ope = (IOpenpagesException)e;
			ruleException = new TBRuleServiceException(ope.getErrorMessage().getErrorCode(),ope.getParameters(),e);
		}
		else {
			ruleException = new TBRuleServiceException(e);
		}
		
		
		return ruleException;
	}
	
	/**
	 * Gets rule definition objects for the given rule definition id
	 * 
	 * @param ruleDefinitionId
	 * @return
	 * @throws TBRuleServiceException
	 */
	public List<ITBRuleDefinition> getRuleDefinitions(Id ruleDefinitionId) throws TBRuleServiceException
	{
		TBRuleDefinitionList ruleDefs = null;
		
		try {
			TBRuleAdminManager ruleMgr = new TBRuleAdminManager(_token);
			ruleDefs = ruleMgr.getRuleDefinitions(ruleDefinitionId);
		}
		catch(Exception e)
		{
			throw wrapException(e);
		}
		return ruleDefs.getRuleDefinitions();
	}
	
	/**
	 * Gets rule definition objects for the given find options
	 * 
	 * @param  tbRuleFindOptions
	 * 
	 * @return TBRuleDefinitionList
	 * 
	 * @throws TBRuleServiceException
	 */
	public TBRuleDefinitionList getRuleDefinitions(ITBRuleDefinitionFindOptions tbRuleFindOptions) throws TBRuleServiceException
	{
		TBRuleDefinitionList defList = null;
		
		try {
			TBRuleAdminManager tbRuleMgr = new TBRuleAdminManager(_token);
			defList = tbRuleMgr.getRuleDefinitions(tbRuleFindOptions);
		}
		catch(Exception e)
		{
			throw wrapException(e);
		}
		
		return defList;
	}
	
	/**
	 * Gets rule definition object for the given rule definition version id
	 * 
	 * @param versionId
	 * @return
	 * @throws TBRuleServiceException
	 */
	public ITBRuleDefinition getRuleDefinitionByVersionId(Id versionId) throws TBRuleServiceException
	{
		ITBRuleDefinition ruleDef = null;
		
		try {
			TBRuleAdminManager ruleMgr = new TBRuleAdminManager(_token);
			ruleDef = ruleMgr.getRuleDefinitionByVersionId(versionId);
		}
		catch(Exception e)
		{
			throw wrapException(e);
		}
		return ruleDef;
	}
	
	/**
	 * Gets rule definition associated with the given rule name for the given content type
	 * 
	 * @param ruleDefinitionName
	 * @param contentTypeId
	 * @param isDraft
	 * 
	 * @return
	 * @throws TBRuleServiceException
	 */
	public ITBRuleDefinition getRuleDefinition(String ruleDefinitionName, Id contentTypeId, boolean isDraft) throws TBRuleServiceException
	{
		ITBRuleDefinition ruleDef = null;
		
		try {
			TBRuleAdminManager ruleMgr = new TBRuleAdminManager(_token);
			ruleDef = ruleMgr.getRuleDefinition(ruleDefinitionName,contentTypeId,isDraft);
		}
		catch(Exception e)
		{
			throw wrapException(e);
		}
		return ruleDef;
	}
	
	/**
	 * Gets rule definition corresponding to the given rule definition id
	 *  
	 * @param ruleDefinitionId
	 * @param isDraft
	 * 
	 * @return
	 * @throws TBRuleServiceException
	 */
	public ITBRuleDefinition getRuleDefinition(Id ruleDefinitionId, boolean isDraft) throws TBRuleServiceException
	{
		ITBRuleDefinition ruleDef = null;
		
		try {
			TBRuleAdminManager ruleMgr = new TBRuleAdminManager(_token);
			ruleDef = ruleMgr.getRuleDefinition(ruleDefinitionId,isDraft);
		}
		catch(Exception e)
		{
			throw wrapException(e);
		}
		return ruleDef;
	}
	
	/**
	 * Gets runnable rule definitions for the given content type and rule type.
	 * 
	 * @param contentTypeId
	 * @param ruleType
	 * @return the list of runnable rule definitions
	 * 
	 * @throws TBRuleServiceException
	 */
	public List<ITBRuleDefinition> getRunnableRules(Id contentTypeId, TBRuleDefinitionType ruleType) throws TBRuleServiceException
	{
		List<ITBRuleDefinition> ruleDefList = null;
		
		try {
			TBRuleAdminManager ruleMgr = new TBRuleAdminManager(_token);
			ruleDefList = ruleMgr.getRunnableRules(contentTypeId,ruleType);
		}
		catch(Exception e){
			throw wrapException(e);
		}
		return ruleDefList;
	}
	
	/**
	 * Creates the given rule definition 
	 * 
	 * @param ruleDefinition
	 * 
	 * @return the created rule definition instance
	 * @throws TBRuleServiceException
	 */
	public ITBRuleDefinition createRuleDefinition(ITBRuleDefinition ruleDefinition) throws TBRuleServiceException
	{
		ITBRuleDefinition ruleDef = null;
		
		try {
			TBRuleAdminManager ruleMgr = new TBRuleAdminManager(_token);
			ruleDef = ruleMgr.createRuleDefinition(ruleDefinition);
		}
		catch(Exception e)
		{
			// Every method that changes data marks the transaction rollback-only before
			// rethrowing, so that partial writes are not committed. The read methods, validation
			// and getAsyncCalculationRequests only wrap the exception.
			setRollbackOnly();
			throw wrapException(e);
		}
		return ruleDef;
	}
	
	/**
	 * Updates the given rule definition
	 * 
	 * @param ruleDefinition
	 * @return the updated rule definition
	 * @throws TBRuleServiceException
	 */
	public ITBRuleDefinition updateRuleDefinition(ITBRuleDefinition ruleDefinition) throws TBRuleServiceException
	{
		ITBRuleDefinition ruleDef = null;
		
		try {
			TBRuleAdminManager ruleMgr = new TBRuleAdminManager(_token);
			ruleDef = ruleMgr.updateRuleDefinition(ruleDefinition);
		}
		catch(Exception e)
		{
			setRollbackOnly();
			throw wrapException(e);
		}
		return ruleDef;
	}
	
	/**
	 * Deletes the rule definitions for the given rule definition ids
	 * 
	 * @param ruleDefinitionIds
	 * @throws TBRuleServiceException
	 */
	public void deleteRuleDefinitions(Set<Id> ruleDefinitionIds) throws TBRuleServiceException
	{
		try {
			TBRuleAdminManager ruleMgr = new TBRuleAdminManager(_token);
			ruleMgr.deleteRuleDefinitions(ruleDefinitionIds);
		}
		catch(Exception e)
		{
			setRollbackOnly();
			throw wrapException(e);
		}
	}
	
	/**
	 * Hard deletes the rule definitions for the given rule definition ids
	 * 
	 * @param ruleDefinitionIds
	 * @throws TBRuleServiceException
	 */
	public void hardDeleteRuleDefinitions(Set<Id> ruleDefinitionIds) throws TBRuleServiceException
	{
		try {
			TBRuleAdminManager ruleMgr = new TBRuleAdminManager(_token);
			ruleMgr.hardDeleteRuleDefinitions(ruleDefinitionIds);
		}
		catch(Exception e)
		{
			setRollbackOnly();
			throw wrapException(e);
		}
	}
	
	/**
	 * Promotes the given rule definition to published from a draft
	 * 
	 * @param ruleDefinitionId
	 * @return the published rule definition after the promotion
	 * @throws TBRuleServiceException
	 */
	public ITBRuleDefinition publishRuleDefinition(Id ruleDefinitionId) throws TBRuleServiceException
	{
		try {
			TBRuleAdminManager ruleMgr = new TBRuleAdminManager(_token);
			return ruleMgr.publishRuleDefinition(ruleDefinitionId);
		}
		catch(Exception e)
		{
			setRollbackOnly();
			throw wrapException(e);
		}
	}
	
	/**
	 * Discards the draft of the given rule definition 
	 * 
	 * @param ruleDefinitionId
	 * @return the resulting rule definition
	 * @throws TBRuleServiceException
	 */
	public ITBRuleDefinition discardDraftRuleDefinition(Id ruleDefinitionId) throws TBRuleServiceException
	{
		try {
			TBRuleAdminManager ruleMgr = new TBRuleAdminManager(_token);
			return ruleMgr.discardDraftRuleDefinition(ruleDefinitionId);
		}
		catch(Exception e)
		{
			setRollbackOnly();
			throw wrapException(e);
		}
	}
	
	/**
	 * Enable or disable the rule definitions for the given rule definition ids
	 *  
	 * @param ruleDefinitionIds
	 * @param enabled
	 * 
	 * @throws TBRuleServiceException
	 */
	public void enableRuleDefinitions(Set<Id> ruleDefinitionIds,boolean enabled) throws TBRuleServiceException
	{
		try {
			TBRuleAdminManager ruleMgr = new TBRuleAdminManager(_token);
			ruleMgr.enableRuleDefinitions(ruleDefinitionIds,enabled);
		}
		catch(Exception e)
		{
			setRollbackOnly();
			throw wrapException(e);
		}
	}
	
	/**
	 * Executes the given rules 
	 * 
	 * @param rules
	 * @param tbObjectId
	 * @throws TBRuleServiceException
	 */
	public void executeRules(List<ITBRuleDefinition> rules, Id tbObjectId) throws TBRuleServiceException
	{		
		try {
			TBRuleAdminManager ruleMgr = new TBRuleAdminManager(_token);
			// evaluate the rule conditions and return the rules whose conditions evaluates to true for the tbObject
			List<ITBRuleDefinition> evaluatedRules = ruleMgr.evaluateRules(rules,tbObjectId);
			
			// perform the actions for each rule
			if((evaluatedRules != null) && (evaluatedRules.size() > 0))
			{
				WFProcessManager wfMgr = new WFProcessManager(_token);
				
				for(ITBRuleDefinition rule : evaluatedRules)
				{
					if(rule.getActions() != null) {
						for(ITBRuleAction action : rule.getActions())
						{
							IWFProcessDefinition procDef = null;
							
							try
							{
								procDef = WFProcessDefinitionCache.getCache().getProcessDefinition(action.getWFProcessDefinitionId(),false);		
								wfMgr.startProcess(procDef,tbObjectId,null,null,action.getProperties(),null);
							}
							catch(Exception e) {
								// If the process definition lookup failed, procDef is still null
								// and the process name parameter is left empty. The first failing
								// action stops all remaining actions and rules. The outer catch
								// then marks the transaction rollback-only.
								throw new TBRuleServiceException(TBRuleException.RULE_EXECUTION_FAILED,Arrays.asList(new Object[]{rule.getName(),(procDef == null ? "" : procDef.getName()),rule.getId()}),e);
							}
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			setRollbackOnly();
			throw wrapException(e);
		}
	}
	
	/**
	 * Returns the rule definitions whose conditions are met for the given resource.
	 * 
	 * @param rules
	 * @param resourceId
	 * @throws TBRuleServiceException
	 * 
	 * @return 
	 */
	public List<ITBRuleDefinition> evaluateRules(List<ITBRuleDefinition> rules, Id resourceId) throws TBRuleServiceException
	{
		try {
			TBRuleAdminManager ruleMgr = new TBRuleAdminManager(_token);
			// evaluate the rule conditions and return the rules whose conditions evaluates to true for the resource
			return ruleMgr.evaluateRules(rules, resourceId);
		}
		catch(Exception e)
		{
			setRollbackOnly();
			throw wrapException(e);
		}
	}

	/**
	 * Adds calculations for a resource to the calculation queue and returns immediately.
	 * The queue job is woken up once the current transaction has committed.
	 *	
	 * @param resourceId
	 * @param calcDefIds ids of the calculations to be stored in the calc queue for processing
	 * @param options
	 * @throws TBRuleServiceException
	 */
	public void requestAsyncCalculations(Id resourceId, List<Id> calcDefIds, TBCalcAsyncRequestOptions options) throws TBRuleServiceException
	{
		try {
			// Async calls fail with -11617 when no queue jobs manager instance exists. The commit
			// callback below also calls this instance.
			if (TBCalcQueueJobsManager.getInstance() == null) {
				throw new TBRuleServiceException(TBRuleException.QUEUE_INITIALIZATION_FAILED, null);
			}
			
			TBCalcAuroraManager calcMgr = new TBCalcAuroraManager(_token);
			
			if (calcDefIds != null) {
				// One queue item is built per calculation id, all for the same resource and actor.
				// The list returned by addToQueue is used below to link the options entries.
				List<TBCalcQueue_> procCalcs = calcMgr.addToQueue(calcDefIds.stream().map(id -> {
					TBCalcQueue_ item = new TBCalcQueue_();
					item.setResourceId(Helper.convert(ResourceId.class, resourceId));
					item.setRuleId(Helper.convert(TBRuleDefinitionId.class, id));
					item.setCreatedBy(_token.getActorId());
					item.setType(100);
					item.setPriority(0);
					
					return item;
				}).collect(Collectors.toList()), null);
				
				if (options != null) {
					for (TBCalcQueue_ queueItem: procCalcs) {
						if (TBCalcAsyncEventType.UPDATE.equals(options.getEventType())) {
							List<TBCalcPropertyDef> propsOnCalc = TBCalcPropertyDefCache.getCache().getPropertyDefCacheByRuleId(queueItem.getRuleId());
							
							if (propsOnCalc != null) {
								// The options object belongs to the caller and is reused for every
								// queue item. When a rule has no cached property definitions, the
								// field ids are cleared for that item. Only
								// properties whose reference type is 1 are passed on.
								options.setFieldIds(propsOnCalc.stream().filter(prop -> 1 == prop.getReferenceType().intValue()).map(prop -> Helper.convert(prop.getPropertyDefId())).collect(Collectors.toList()));
							}
							else {
								options.setFieldIds(Collections.emptyList());
							}
						}
						
						// Each queue item returned by the first insert gets one extra entry that
						// carries the options and is linked to it by its calc queue id. The
						// suppress argument is passed on this insert and not on the first one.
						calcMgr.addToQueue(Collections.singletonList(TBCalcManager.convert(resourceId, queueItem.getCalcQueueId(), options)), TBCalcManager.suppressBuildingQueueFor());
					}
				}
			}
			else {
				if (options != null) {
					// With no calculation ids, a single options entry with no calc queue id is
					// queued. With neither ids nor options, nothing is queued, but the wakeup is
					// still registered.
					calcMgr.addToQueue(Collections.singletonList(TBCalcManager.convert(resourceId, null, options)), TBCalcManager.suppressBuildingQueueFor());
				}
			}
			
			// wake the job after adding new items to the queue
			ITransactionManager trnMgr = TransactionManagerHelper.getTransactionManager();
			trnMgr.getTransaction().registerSynchronization(new Synchronization() {

				@Override
				public void beforeCompletion() {}

				@Override
				public void afterCompletion(int arg0) {
					// The job is woken only after a commit. Queue rows added in this transaction
					// are not readable by the job before then, and a rollback must not wake it at
					// all. Creating the synchronization needs a current transaction.
					if (arg0 == Status.STATUS_COMMITTED) {
						TBCalcQueueJobsManager.getInstance().wakeup();
					}
				}
			
			});
		}
		catch(Exception e)
		{
			setRollbackOnly();
			throw wrapException(e);
		}
	}
	
	/**
	 * Returns the calculations waiting in the queue for each of the given business records. If a business record has
	 * queue entries but none with a calculation, an empty set is returned for that business record.
	 * 
	 * @param resourceIds
	 * @return
	 * @throws TBRuleServiceException
	 */
	public Map<Id,Set<Id>> getAsyncCalculationRequests(Set<Id> resourceIds) throws TBRuleServiceException {
		try {
			if (TBCalcQueueJobsManager.getInstance() == null) {
				throw new TBRuleServiceException(TBRuleException.QUEUE_INITIALIZATION_FAILED, null);
			}

			TBCalcAuroraManager calcMgr = new TBCalcAuroraManager(_token);
			
			// A null id set fails here and is reported through wrapException.
			List<TBCalcQueue_> items = calcMgr.getResourcesInQueue(resourceIds.stream().map(id -> (ResourceId)Helper.convert(ResourceId.class, id)).collect(Collectors.toSet()));
			
			// Only entries that have a rule id are grouped. For example, (R1,C1), (R1,C2) and
			// (R2,no rule) give {R1:{C1,C2}}. The result is copied into a HashMap because the map
			// from groupingBy is not guaranteed to accept the puts below.
			Map<Id,Set<Id>> requests = new HashMap<>(items.stream().filter(item -> item.getRuleId() != null).collect(Collectors.groupingBy(item -> Helper.convert(item.getResourceId()), 
					  Collectors.mapping(item -> Helper.convert(item.getRuleId()), Collectors.toSet()))));
			
			// Resources whose entries carry no rule id get an empty, unmodifiable set, so the
			// example above becomes {R1:{C1,C2}, R2:{}}. Resources with no queue entries at all
			// are left out of the map.
			items.stream().forEach(item -> {
				Id resId = Helper.convert(item.getResourceId());
				
				if (!requests.containsKey(resId)) {
					requests.put(resId, Collections.<Id>emptySet());
				}
			});
					
			return requests;
		}
		catch (Exception e) {
			throw wrapException(e);
		}
	}
	
	/**
	 * Increase the calculation priority for the given business records by changing the priority of entries in the calculation queue
	 * for these business records.
	 * 
	 * @param resourceIds
	 * @throws TBRuleServiceException
	 */
	public void increaseAsyncCalcPriorityFor(Set<Id> resourceIds) throws TBRuleServiceException {
		try {
			if (TBCalcQueueJobsManager.getInstance() == null) {
				throw new TBRuleServiceException(TBRuleException.QUEUE_INITIALIZATION_FAILED, null);
			}
			
			Set<ResourceId> resIds = resourceIds.stream().map(e -> ((ResourceId)Helper.convert(ResourceId.class, e))).collect(Collectors.toSet());
			TBCalcAuroraManager calcAuroraMgr = new TBCalcAuroraManager(_token);
			calcAuroraMgr.increasePriorityFor(resIds);
		} catch(Exception e) {
			setRollbackOnly();
			throw wrapException(e);
		}
	}
	
	/**
	 * Process calculations for the given resource immediately and return results.
	 * 
	 * @param resource to be passed to the rules engine
	 * @param calcDefIds ids of the calculations to be processed immediately
	 * @param saveObject if true, the current state of the resource will be saved
	 * @param saveAuditLogs if true, audit logs will be saved
	 * @throws TBRuleServiceException
	 */
	public Map<String,TBCalcFieldResult> processCalculations(Resource resource, List<Id> calcDefIds,boolean saveObject, boolean saveAuditLogs) throws TBRuleServiceException
	{
		try {
			TBCalcManager calcMgr = new TBCalcManager(_token);
			TBCalcAuroraManager calcAuroraMgr = new TBCalcAuroraManager(_token);
			return calcMgr.processCalculationForCalcDefs(resource, calcAuroraMgr, calcDefIds, saveObject, saveAuditLogs);
		}
		catch(Exception e)
		{
			setRollbackOnly();
			throw wrapException(e);
		}
	}
	
	/**
	 * Get count of calculations in the calculation queue and count of entries in the calculation audit logs
	 * grouped per rule id.
	 * 
	 * @param calcDefIds
	 * @throws TBRuleServiceException
	 * 
	 * @return key - rule id, value - the queue count and the audit log count for that rule
	 */
	public Map<Id, TBCalcCounts> getCalcStats(Set<Id> calcDefIds) throws TBRuleServiceException
	{
		try {
			if (TBCalcQueueJobsManager.getInstance() == null) {
				throw new TBRuleServiceException(TBRuleException.QUEUE_INITIALIZATION_FAILED, null);
			}
			
			TBCalcAuroraManager calcAuroraMgr = new TBCalcAuroraManager(_token);

			// A null id set is passed through to both count queries as null. A non-null one also
			// widens the key set below.
			Set<TBRuleDefinitionId> ruleIds = calcDefIds != null ? calcDefIds.stream().map(e -> ((TBRuleDefinitionId)Helper.convert(TBRuleDefinitionId.class, e))).collect(Collectors.toSet()) : null;
			Map<TBRuleDefinitionId,Integer> queueStats = calcAuroraMgr.getCalcQueueCounts(ruleIds);
			Map<TBRuleDefinitionId,Integer> errStats = calcAuroraMgr.getCalcAuditLogsCounts(ruleIds);
			
			// The keys are the union of requested ids and ids found in either count, so a
			// requested id with no rows still gets zeros. For example, requested {A,B}, queue
			// {A:3} and audit {C:1} give A(3,0), B(0,0) and C(0,1).
			Set<TBRuleDefinitionId> unionCalcDefIds = new HashSet<>(queueStats.keySet());
			unionCalcDefIds.addAll(errStats.keySet());
			if (ruleIds != null) {
				unionCalcDefIds.addAll(ruleIds);
			}
			
			return unionCalcDefIds.stream().collect(Collectors.toMap(item -> Helper.convert(item), item -> new TBCalcCounts(queueStats.containsKey(item) ? queueStats.get(item).intValue() : 0, errStats.containsKey(item) ? errStats.get(item).intValue() : 0)));
		}
		catch(Exception e) {
			throw wrapException(e);
		}
	}	
	
	/**
	 * Performs validation on the given rule definition
	 * 
	 * @param ruleDefinition
	 * @throws TBRuleServiceException
	 */
	public void validateRuleDefinition(ITBRuleDefinition ruleDefinition) throws TBRuleServiceException
	{
		try {
			TBRuleAdminManager ruleMgr = new TBRuleAdminManager(_token);
			ruleMgr.validate(ruleDefinition);
		}
		catch(Exception e)
		{
			throw wrapException(e);
		}
	}
	
	/**
	 * Returns list of supported content type names
	 * 
	 * @return
	 */
	public List<String> getSupportedContentTypeNames()
	{
		// A new fixed-size list is built on each call. Adding to it or removing from it throws
		// UnsupportedOperationException.
		return Arrays.asList(new String[]{
				"TRRIRegEvent",
				"WKRegEvent",
				"RegTrackRegEvent",
				"RegulatoryEvent"
				});		
	}
	
}
