/*
 * Runs toolbox calculations against a resource and builds the asynchronous queue that carries a
 * change on to other resources. processCalculationForQueueItems takes a batch of queue items for
 * one resource and runs each enabled definition through processCalculations and
 * processOneCalculation inside a retried transaction. Along the way it turns per-field errors into
 * audit logs and saves the resource once if any field changed. buildQueue uses the event type in
 * the request options to find affected resources through calculation references (recursively, with
 * cycle detection), through location descendants on move or copy, through SOXBusEntity preference
 * inputs and through active workflows, and queues items for them. A thread-local suppressor holds
 * the lock id and resource id while processCalculations saves a resource. The static convert
 * methods move the event type and option filters into and out of a queue item's JSON options
 * content.
 */
package com.ibm.openpages.api.service.ejb.calc.impl;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.ibm.openpages.api.ObjectNotFoundException;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.logging.LoggerFactory;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.rule.ITBCalculationAction;
import com.ibm.openpages.api.rule.ITBRuleAction;
import com.ibm.openpages.api.rule.ITBRuleDefinition;
import com.ibm.openpages.api.rule.TBRuleActionType;
import com.ibm.openpages.api.rule.TBRuleDefinitionType;
import com.ibm.openpages.api.rule.TBRuleException;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ITBRuleService;
import com.ibm.openpages.api.service.IWorkflowService;
import com.ibm.openpages.api.service.ejb.common.AbstractManager;
import com.ibm.openpages.api.service.ejb.rule.impl.TBRuleServiceException;
import com.ibm.openpages.api.service.ejb.workflow.impl.EvaluationContext;
import com.ibm.openpages.api.service.ejb.workflow.impl.IResourcesResult;
import com.ibm.openpages.api.service.ejb.workflow.impl.IResourcesResult.IWFResource;
import com.ibm.openpages.api.service.ejb.workflow.impl.PagedResourcesResult;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFAdminManager;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFEvaluationUtil;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFServiceException;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFUtil;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.application.ApplicationConstants;
import com.ibm.openpages.api.service.local.resource.GRCObjectImpl;
import com.ibm.openpages.api.service.local.resource.ResourceServiceUtil;
import com.ibm.openpages.api.service.local.rule.TBCalcAsyncEventType;
import com.ibm.openpages.api.service.local.rule.TBCalcAsyncRequestOptions;
import com.ibm.openpages.api.service.local.rule.TBCalcConstants;
import com.ibm.openpages.api.service.local.rule.TBCalcUtil;
import com.ibm.openpages.api.service.local.rule.TBRuleDefinitionCache;
import com.ibm.openpages.api.service.local.trigger.GRCObjectConverter;
import com.ibm.openpages.api.service.local.workflow.WFProcessDefinitionCache;
import com.ibm.openpages.api.service.local.workflow.WFSyncEvalCollector;
import com.ibm.openpages.api.service.local.workflow.WFTraverseUtil;
import com.ibm.openpages.api.service.local.workflow.WorkflowServiceImpl;
import com.ibm.openpages.api.workflow.IEvaluationContext;
import com.ibm.openpages.api.workflow.IWFActivity;
import com.ibm.openpages.api.workflow.IWFFieldSetter;
import com.ibm.openpages.api.workflow.IWFObjectsEval;
import com.ibm.openpages.api.workflow.IWFProcess;
import com.ibm.openpages.api.workflow.IWFProcessDefinition;
import com.ibm.openpages.api.workflow.WFException;
import com.ibm.openpages.api.workflow.WFObjectReferenceType;
import com.ibm.openpages.api.workflow.WFProcessDefinitionState;
import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.aurora.common.objectid.LabelId;
import com.openpages.aurora.common.objectid.PropertyDefId;
import com.openpages.aurora.common.objectid.ResourceId;
import com.openpages.aurora.common.objectid.SetId;
import com.openpages.aurora.common.objectid.TBCalcQueueId;
import com.openpages.aurora.common.objectid.TBRuleDefinitionId;
import com.openpages.aurora.common.valueobject.ResourceNodeSummaryVO;
import com.openpages.aurora.service.calc.TBCalcAuroraManager;
import com.openpages.aurora.service.common.AuroraException;
import com.openpages.aurora.service.persistence.PersistenceManager;
import com.openpages.aurora.service.persistence.store.TBCalcAuditLog_;
import com.openpages.aurora.service.persistence.store.TBCalcQueue_;
import com.openpages.aurora.service.repository.resource.ResourceManager;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.aurora.service.security.SecurityServiceManager;
import com.openpages.aurora.util.StringUtil;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.common.ErrorMessageId;
import com.openpages.sdk.common.IOpenpagesException;
import com.openpages.sdk.common.OPTransactionException;
import com.openpages.sdk.common.OpenpagesException;
import com.openpages.sdk.common.TransactionWrapper;
import com.openpages.sdk.metadata.BundleType;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.ContentTypeAssociation;
import com.openpages.sdk.metadata.ContentTypeAssociationCache;
import com.openpages.sdk.metadata.ContentTypeAssociationMap;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.repository.HierFindResourceOptions;
import com.openpages.sdk.repository.InvalidPropertyException;
import com.openpages.sdk.repository.Property;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.TBCalcLog;
import com.openpages.sdk.search.ConditionGroup;
import com.openpages.sdk.search.ContentTypeCriteria;
import com.openpages.sdk.search.InCondition;
import com.openpages.sdk.search.SimpleCondition;
import com.openpages.sdk.toolbox.TBCalcPropertyDef;
import com.openpages.sdk.toolbox.TBCalcPropertyDefCache;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;

/**
 * Holds no instance state beyond what AbstractManager supplies, namely the access token and
 * getServiceFactory used by every method here. The shared state is static: the JSON mapper and the
 * per-thread save suppressor.
 */
public class TBCalcManager extends AbstractManager {

	/**
	 * Sentinel map key that is not a field name. processCalculations stores the resource-dirty
	 * Boolean under it next to the real field results. processCalculationForQueueItems reads it
	 * back, and processCalculationForCalcDefs removes it before returning.
	 */
	private static final String FLAG_RESOURCE_UPDATED = "__##SPECIAL_FLAG_IF_RESOURCE_UPDATED##__";

	/**
	 * Key for errors that belong to no single field, such as failures while evaluating a variable
	 * action. processCalculations checks for this key so that it does not look up a property
	 * definition when it builds the audit log row.
	 */
	public static final String KEY_RESOURCE_ERR = "__##SPECIAL_KEY_FOR_RESOURCE_UPDATE_ERRORS##__";

    /**
     * Key whose result wraps the IGRCObject returned by saveResource, so a caller of
     * processCalculationForCalcDefs can reach the saved instance through the returned map.
     */
    public static final String KEY_SAVED_RESOURCE = "__##SPECIAL_KEY_FOR_SAVED_RESOURCE##__";

	private static final Log logger = LoggerFactory.getLoggerFactory().getLogger();
	
	/**
	 * Shared Jackson mapper. It serializes error parameters for audit logs and queue options for
	 * queue items, and it parses the options back in convert(TBCalcQueue_).
	 */
	static ObjectMapper mapper = new ObjectMapper();
	
	/**
	 * Immutable pair placed on the current thread while processCalculations saves a resource: the
	 * lock id of the queue run (null for the direct path) and the id of the resource being saved.
	 */
	public static class SuppressInfo {
	    final UUID lockId;
	    final Id resourceId;
	    SuppressInfo(UUID lockId, Id resourceId) {
	        this.lockId = lockId;
	        this.resourceId = resourceId;
	    }
	    public UUID getLockId() {
            return lockId;
        }
	    public Id getResourceId() {
            return resourceId;
        }
	}
	
	/**
	 * Non-null only while the outermost save in processCalculations on this thread is running. The
	 * finally block around that save clears it. Any nested processCalculations call on the same
	 * thread for the same resource sees it and skips all work.
	 */
	private static ThreadLocal<SuppressInfo> buildQueueSuppressor = new ThreadLocal<>();
	
	/**
	 * Returns the lock id of the save in progress on this thread. It returns null when no save is
	 * in progress, and also when the run was started without a lock id, as
	 * processCalculationForCalcDefs does.
	 */
	public static UUID suppressBuildingQueueFor() {
	    return buildQueueSuppressor.get() != null ? buildQueueSuppressor.get().getLockId() : null;
	}
	
	/**
	 * Hands the token and a PersistenceManager built with the constant 17 to AbstractManager. Any
	 * failure while setting these up is thrown to the caller.
	 */
	public TBCalcManager(AuroraAccessToken token) throws Exception {
        super(token, new PersistenceManager(17));
    }
	
	/**
	 * Runs, once each, the enabled calculation definitions referenced by a batch of queue items
	 * for one resource, and returns whether the resource changed. Definitions the cache no longer
	 * knows (the lookup throws TBRuleServiceException) or that are disabled are dropped. If
	 * nothing remains, it returns false before the super-user check and without opening a
	 * transaction. Otherwise a non-super-user gets ILLEGAL_RULE_OPERATION, and the work runs in a
	 * transaction that is retried on not-up-to-date errors.
	 */
	public boolean processCalculationForQueueItems(final Id resId, final TBCalcAuroraManager calcMgr, final List<TBCalcQueue_> queueItems, final UUID lockId) throws Exception {
		
        // groupingBy followed by keySet yields the distinct rule ids. For example, three items for
        // rules A, A and B produce [A, B], so A runs once. The order follows the HashMap keys, not
        // the order of the queue items.
        List<Id> calcDefIds = queueItems.stream().collect(Collectors.groupingBy(TBCalcQueue_::getRuleId))
        		.keySet().stream().map(e -> Helper.convert(e)).filter(id -> {
					try {
						return TBRuleDefinitionCache.getCache().getRuleDefinition(id, false).isEnabled();
				} catch (TBRuleServiceException e) {
					return false;
				}}).collect(Collectors.toList());
        
        if (calcDefIds.size() <= 0) {
        	TBCalcLogUtil.logDebugMessage(TBCalcManager.class, "processCalculationForQueueItems", "Skip processing calc on the resource:" + resId + " for " + queueItems.size() + " queue items. All the calcs are disabled or deleted.");
        
        	return false;
        }
        
        // The check comes after the early return, so a batch whose definitions are all disabled
        // returns false even for a non-super-user token.
        SecurityServiceManager ssMgr = new SecurityServiceManager(token);
        if (!ssMgr.isSuperUser(token, token.getActorId())) {
            throw new TBRuleServiceException(TBRuleException.ILLEGAL_RULE_OPERATION, null);
        }

        // Declared outside the command so the anonymous class can fill it and the result survives
        // the retry loop. putAll on a successful attempt replaces any matching keys.
        final Map<String, TBCalcFieldResult> fieldAssignments = new HashMap<>();
        
        TransactionWrapper.Command command = new TransactionWrapper.Command() {

            @Override
            public void execute() throws Exception {
                // The context is created inside execute, so each retry attempt works with its own
                // context instead of one left over from a failed attempt.
                EvaluationContext wfContext = new EvaluationContext(token, getServiceFactory(), resId, null);
                // Use the most recently created item
                List<TBCalcQueue_> sortedItems = new ArrayList<>(queueItems);
                // Sorts newest first, because Long.compare takes o2 before o1. For example, items
                // created at times 100 and 200 sort as [200, 100], so the user and "today" below
                // come from the item created at 200.
                Collections.sort(sortedItems, new Comparator<TBCalcQueue_>() {
                
                    @Override
                    public int compare(TBCalcQueue_ o1, TBCalcQueue_ o2) {
                        return Long.compare(o2.getCreatedDate().getTime(), o1.getCreatedDate().getTime());
                    }
                });
                // Calculations are evaluated as the creator of the newest item, and "today" is the
                // calendar date on which that item was created rather than the date the queue is
                // processed.
                wfContext.setUser(Helper.convert(sortedItems.get(0).getCreatedBy()));
                wfContext.setToday(new java.sql.Date(sortedItems.get(0).getCreatedDate().getTime()).toLocalDate());

                // Both save flags are true on this path: a dirty resource is saved, and the audit
                // logs for these definitions are rewritten.
                fieldAssignments.putAll(processCalculations(wfContext, calcMgr, calcDefIds, true, true, lockId));
            }
        };
        
        // Registry-configured number of attempts, default 10. The loop leaves on the first
        // success. A not-up-to-date error is retried while another attempt remains; any other
        // exception, or a failure on the last attempt, is rethrown. With 10 attempts, i runs from
        // 0 to 9, and a failure at i=9 is rethrown because i+1 is not below 10.
        int RETRY_COUNT = Registry.getIntValue(TBCalcConstants.REG_CONCURRENT_EDIT_RETRY_COUNT, 10);
        int i = 0;
        while(i < RETRY_COUNT) {
            try {
            	TransactionWrapper.execute(command, token);
                break;
            } catch (Exception e) {
                
                if (isNotUpToDateException(e) && i + 1 < RETRY_COUNT) {
                    TBCalcLogUtil.logDebug(getClass(), "processCalculationForQueueItems - retry", new Object[] {
                        "ResourceId", resId, "Retry Count", i
                    }, e);
                    i++;
                } else  {
                    throw e;
                }
            }
        }
        
        // The flag entry wraps the Boolean from processCalculations. It is read back through
        // toString and Boolean.valueOf, then unboxed as the return value.
        return Boolean.valueOf(fieldAssignments.get(FLAG_RESOURCE_UPDATED).getResult().toString());
    }
	
    /**
     * Decides whether an exception counts as a retryable concurrent-edit failure: code -20 on
     * either exception hierarchy, or any OPTransactionException. If the exception itself does not
     * match, the cause chain is followed until a match is found, the cause is null, or the cause
     * is the exception itself. For example, a RuntimeException wrapping an OPTransactionException
     * returns true on the second level.
     */
    private static boolean isNotUpToDateException(Throwable e) {
        boolean ret = false;
        if (e instanceof OpenPagesException && ((OpenPagesException)e).getCode().getCode() == -20L) {
            ret = true;
        } else if (e instanceof IOpenpagesException && ((IOpenpagesException)e).getCode() == -20) {
            ret = true;
        } else if (e instanceof OPTransactionException) {
            ret = true;
        }
        
        if (!ret && (e.getCause() != null && e.getCause() != e)) {
            ret = isNotUpToDateException(e.getCause());
        }
        
        return ret;
    }
	
	/**
	 * Shared core of the queue path and the direct path. It runs each definition against one
	 * context, merges the per-field results, turns every error into an audit log row, and saves
	 * the resource if it became dirty, saveObject is set and it is not locked. It can also rewrite
	 * audit logs. The dirty flag is always stored under FLAG_RESOURCE_UPDATED. When this thread is
	 * already saving the same resource, all of this is skipped and the flag is false.
	 */
	private static Map<String, TBCalcFieldResult> processCalculations(EvaluationContext wfContext, TBCalcAuroraManager calcMgr, List<Id> calcDefIds, boolean saveObject, boolean saveAuditLogs, UUID lockId) throws Exception {
	    
	    String methodName = "processCalculations";
	    
	    long startTime = TBCalcLogUtil.logEnterAndReturnTime(TBCalcManager.class, methodName);
	    
		IResourceService rs = wfContext.getServiceFactory().createResourceService();
		ITBRuleService tbrs = wfContext.getServiceFactory().createRuleService();
		IMetaDataService ms = wfContext.getServiceFactory().createMetaDataService();
		// Converted once here because every audit log row below needs the resource id in the
		// persistence type.
		ResourceId resId = Helper.convert(ResourceId.class, wfContext.getResourceId());
		List<TBCalcAuditLog_> calcAuditLogs = new ArrayList<TBCalcAuditLog_>();
		
		Map<String, TBCalcFieldResult> fieldAssignments = new HashMap<String, TBCalcFieldResult>();
		
		boolean resourceUpdated = false;
		// Skips the whole run when the outermost save on this thread is for this same resource.
		// Reaching this method again during that save then does nothing and reports the resource
		// as not updated. A different resource on the same thread is still processed.
		if (buildQueueSuppressor.get() == null || !wfContext.getResourceId().equals(buildQueueSuppressor.get().getResourceId())) {
		    
		    for (Id calcDefId : calcDefIds) {
		        
		        // All definitions run against the same wfContext. A later definition therefore
		        // sees the field values and context attributes written by earlier ones in this
		        // loop.
		        ITBRuleDefinition calcDef = tbrs.getRuleDefinition(calcDefId, false);
		        Map<String, TBCalcFieldResult> assignmentsPerCalc = processOneCalculation(wfContext, calcDef);
		        // When two definitions write the same field, the newer result is merged into the
		        // entry already present through TBCalcFieldResult.merge rather than replacing it,
		        // so the calc logs from both stay attached.
		        assignmentsPerCalc.entrySet().stream().forEach(entry -> {
		            if (fieldAssignments.containsKey(entry.getKey())) {
		                TBCalcFieldResult logs = fieldAssignments.get(entry.getKey());
		                logs.merge(entry.getValue());
		            } else {
		                fieldAssignments.put(entry.getKey(), entry.getValue());
		            }
		        });
		    }
		    
		    // Handle error if any
	        fieldAssignments.entrySet().stream().filter(e -> e.getValue().hasCalcLogs())
	        .forEach(ex -> {
	            // Each calc log on each entry becomes one audit log row. Entries without logs
	            // produce no rows.
	            TBCalcFieldResult errs = ex.getValue();
	            errs.getCalcLogs().stream().forEach(err -> {
	                TBCalcAuditLog_ auditLog = new TBCalcAuditLog_();
	                auditLog.setResourceId(resId);
	                auditLog.setRuleId(err.getCalcId());
	                // The resource-level error key is not a field name. Only real field keys are
	                // resolved through ms.getField to a property definition id for the row.
	                if (!KEY_RESOURCE_ERR.equals(ex.getKey())) {
	                    auditLog.setPropertyDefId(Helper.convert(PropertyDefId.class, ms.getField(ex.getKey()).getId()));
	                }
	                auditLog.setErrorId(err.getErrorId());
	                try {
	                    // Error parameters are stored as a JSON array of strings, with null
	                    // parameters written as "[empty]". For example, parameters [5, null]
	                    // become ["5","[empty]"]. If serialization fails, the failure is logged
	                    // and the row is still added, just without parameters.
	                    auditLog.setMessageAppStrParams(mapper.writeValueAsString(err.getErrorParams().stream().map(e -> e != null ? e.toString() : "[empty]").collect(Collectors.toList())));
	                } catch (JsonProcessingException e1) {
	                    logger.error("Failed to serialize error parameters as JSON:" + err.getErrorParams(), e1);
	                }
	                calcAuditLogs.add(auditLog);
	            });
	        });
		
		    // Dirty state is read once, after every definition has run, so a single save covers
		    // the field changes from all of them.
		    resourceUpdated = wfContext.isResourceDirty();
		    boolean isLocked = wfContext.getResource().isLocked();
			// A locked resource is never saved here. Its audit logs are still written below when
			// saveAuditLogs is set.
			if (resourceUpdated && saveObject && !isLocked) {
			    
			    // Save the resource
			    boolean outmost = buildQueueSuppressor.get() == null;
			    // Only the outermost save sets and clears the suppressor. A nested save keeps the
			    // outer entry, so its finally block cannot remove that entry early.
			    if (outmost) {
			        buildQueueSuppressor.set(new SuppressInfo(lockId, wfContext.getResourceId()));
			    }
		        
			    try {
		            // The returned object is kept under KEY_SAVED_RESOURCE, so the caller can use
		            // the saved instance instead of the in-memory one.
		            IGRCObject savedResource = rs.saveResource(wfContext.getResource());
		            // Inserts a fake field value calc result just to keep the updated resource instance in memory.
	                fieldAssignments.put(KEY_SAVED_RESOURCE, new TBCalcFieldResult(savedResource, null));
			    } finally {
			        if (outmost) {
			            buildQueueSuppressor.remove();
			        }
			    }
			} else if (isLocked){
			    TBCalcLogUtil.logDebugMessage(TBCalcManager.class, methodName, "Resource \'" + wfContext.getResource().getId() + 
			            "\' is locked.  Calculations against it are skipped.");
			}
			// Earlier audit logs for this resource and these definitions are cleared before the
			// new rows are inserted, with the cyclic-calculation error id passed as a separate
			// argument to the clear call. Because of the clear, a run that produces no errors
			// removes the previous errors for these definitions.
			if (saveAuditLogs) {
			    // Insert the audit logs
		        calcMgr.clearCalcAuditLog(resId, calcDefIds.stream().map(e -> Helper.convert(TBRuleDefinitionId.class, e)).collect(Collectors.toSet()), 
		        		Collections.singleton(Long.valueOf(TBRuleException.ERROR_CYCLIC_CALCULATION)));
		        for (TBCalcAuditLog_ calcAuditLog : calcAuditLogs) {
		            calcMgr.setCalcAuditLog(calcAuditLog);
		        }
			}
		}
		
		// Added even when the run was skipped, so processCalculationForQueueItems can always read
		// the flag after the transaction.
		fieldAssignments.put(FLAG_RESOURCE_UPDATED, new TBCalcFieldResult(resourceUpdated, null));
		
		TBCalcLogUtil.logExit(TBCalcManager.class, methodName, startTime, null, new Object[] {
			"ResourceId:" + resId, "Size of Queue Items:" + calcDefIds.size(), "LockID:" + lockId, "SaveResourceRequested:" + saveObject, "SavingResource:"+(saveObject && resourceUpdated)
		});
		
		return fieldAssignments;
	}
	
	/**
	 * Expands one change event into queue items for the affected resources and returns how many it
	 * added. MOVE and COPY add location descendants. Every event type except MOVE follows
	 * calculation references recursively from the changed resource. Every event type then
	 * considers SOXBusEntity preference inputs. When the auto-refresh registry flag is on, each
	 * strategy also adds workflow-sync items. The token must belong to a super user.
	 */
	public int buildQueue(TBCalcAuroraManager calcMgr, TBCalcQueue_ item, TBCalcAsyncRequestOptions options) throws Exception {
	    
	    
	    String methodName = "buildQueue";
	    
	    long startTime = TBCalcLogUtil.logEnterAndReturnTime(TBCalcManager.class, methodName);
	    
	    Deque<TBCalcQueue_> path = new ArrayDeque<TBCalcQueue_>();
	    // Only an UPDATE seeds the path with the triggering item. collectImpacts can then narrow
	    // targets to the definitions that read that item's outputs, and the recursion can detect a
	    // cycle back to it. For other events the path starts empty and first-level items get no
	    // origin.
	    if (item != null && options.getEventType().equals(TBCalcAsyncEventType.UPDATE)) {
	        path.add(item); // Only the UPDATE event starts the path with the given queue item.
	    }
	    
	    Map<Id, Set<Id>> procVer2Act = null;
	    
	    // Maps each active process version id to its active activity ids. It stays null when
	    // auto-refresh is off, and each workflow-sync builder below is called only under the same
	    // registry check.
	    if (Registry.getBooleanValue(TBCalcConstants.REG_AUTO_REFRESH_WORKFLOW, true)) {
	    
	        WFAdminManager wfAdminMgr = new WFAdminManager(token);
	        procVer2Act = wfAdminMgr.getActiveActivities();
	    }
        
        SecurityServiceManager ssMgr = new SecurityServiceManager(token);
        if (!ssMgr.isSuperUser(token, token.getActorId())) {
            throw new TBRuleServiceException(TBRuleException.ILLEGAL_RULE_OPERATION, null);
        }
        
        // Remove previous cyclic calculation errors on the resource
        calcMgr.clearCalcAuditLog(item.getResourceId(), new ErrorMessageId(TBRuleException.ERROR_CYCLIC_CALCULATION));
        
        EvaluationContext evalContext = new EvaluationContext(token, getServiceFactory(), Helper.convert(item.getResourceId()), null);
        
        int queueIncreaseCount = 0;
        if (TBCalcAsyncEventType.MOVE.equals(options.getEventType()) || TBCalcAsyncEventType.COPY.equals(options.getEventType())
        ) {
            queueIncreaseCount += buildQueueForLocation(evalContext, calcMgr, item.getCreatedBy(), options);
            if (Registry.getBooleanValue(TBCalcConstants.REG_AUTO_REFRESH_WORKFLOW, true)) {
                queueIncreaseCount += buildWFSyncQueueForLocation(evalContext, calcMgr, procVer2Act, item.getCreatedBy(), options);
            }
        }
        if (!TBCalcAsyncEventType.MOVE.equals(options.getEventType())) { // MOVE only queues the descendants by location.
            // The cyclic-error set is new for each buildQueue call, so each event records cycles
            // on its own.
            queueIncreaseCount += buildQueueRecursively(evalContext, calcMgr, path, new HashSet<ResourceId>(), item.getCreatedBy(), options);
            if (Registry.getBooleanValue(TBCalcConstants.REG_AUTO_REFRESH_WORKFLOW, true)) {
                queueIncreaseCount += buildWFSyncQueue(evalContext, calcMgr, procVer2Act, item.getCreatedBy(), options);
            }
        }
        
        // Slot 0 holds preference inputs on the changed object's own type, which are queued
        // through its SOXBusEntity parents. Slot 1 holds inputs on the secondary object type when
        // the changed object is a SOXBusEntity, which are queued from the changed object itself.
        List<TBCalcPropertyDef>[] prefsImpacts = getPrefsImpact(evalContext, options);
        if (prefsImpacts[0].size() > 0) {
            queueIncreaseCount += buildQueueForPrefsSelf(evalContext, calcMgr, prefsImpacts[0], item.getCreatedBy());
        }
        if (prefsImpacts[1].size() > 0) {
            queueIncreaseCount += buildQueueForPrefsParent(evalContext, calcMgr, prefsImpacts[1], item.getCreatedBy());
        }
        if (Registry.getBooleanValue(TBCalcConstants.REG_AUTO_REFRESH_WORKFLOW, true)) {
            queueIncreaseCount += buildWFSyncQueueForPrefs(evalContext, calcMgr, procVer2Act, item.getCreatedBy(), options);
        }
        
        TBCalcLogUtil.logExit(TBCalcManager.class, methodName, startTime, null, new Object[] {
            "ResourceId:" + item.getResourceId(), "queueIncreaseCount:" + queueIncreaseCount, "Starting Queue Item:" + item, "Options:" + options
        });
        
        return queueIncreaseCount;
	}
	
	/**
	 * Picks the preference-input property definitions, those the cache returns for reference type
	 * 7, that this event affects. Create-with-relation, update, copy and move fill the self list
	 * with inputs on the changed object's type. Child association changes and delete fill the
	 * parent list with inputs on the secondary object type, but only when the changed object is a
	 * SOXBusEntity. Any other event leaves both lists empty.
	 */
	private List<TBCalcPropertyDef>[] getPrefsImpact(EvaluationContext evalContext,
            TBCalcAsyncRequestOptions options) throws Exception {
	    
	    List<TBCalcPropertyDef> perfsImpactSelf = Collections.emptyList();
	    List<TBCalcPropertyDef> prefsImpactParent = Collections.emptyList();;
	    
	    List<TBCalcPropertyDef> prefsInputs = TBCalcPropertyDefCache.getCache().getPropertyDefCacheByReferenceType(7);
	    
        if (prefsInputs != null && prefsInputs.size() > 0) {
            switch (options.getEventType()) {
                case CREATE_W_RELATION:
                case UPDATE:
                case COPY:
                case MOVE:
                    perfsImpactSelf = prefsInputs.stream().filter(input -> evalContext.getObjectType().getId().equals(Helper.convert(input.getContentTypeId()))).collect(Collectors.toList());
                    
                    // Filter similar to other calc
                    if (TBCalcAsyncEventType.UPDATE.equals(options.getEventType()) && options.getFieldIds() != null && options.getFieldIds().size() > 0) {
                        
                        // An input matches when an updated field is the input field itself or any
                        // field of its nested bundle. For example, an input on F whose bundle
                        // holds G and H matches an update to H, because {H} ∩ {F, G, H} is not
                        // empty.
                        perfsImpactSelf = perfsImpactSelf.stream().filter(impact -> {
                            Set<Id> impactFieldIds = new HashSet<>(Collections.singleton(Helper.convert(impact.getPropertyDefId())));
                            BundleType currType = MetadataCache.getPropertyType(impact.getPropertyDefId()).getNestedBundleType();
                            if (currType != null) {
                                impactFieldIds.addAll(currType.getPropertyTypes().stream().map(pType -> Helper.convert(pType.getPropertyTypeId())).collect(Collectors.toSet()));
                            }
                            return Sets.intersection(new HashSet<>(options.getFieldIds()), impactFieldIds).size() > 0;
                        }).collect(Collectors.toList());
                    }
                    break;
                case ASSOC_CHILDREN:
                case DISSOC_CHILDREN:
                case DELETE:
                    prefsImpactParent = prefsInputs.stream().filter(input -> 
                        Helper.convert(input.getContentTypeId()).equals(options.getSecondaryObjectTypeId())
                        &&  evalContext.getObjectType().getName().equals("SOXBusEntity")
                    ).collect(Collectors.toList());
                    break;
                default:
                    break;
            }
        }
        
        // Both slots are never null. Each is an empty list when the cache has no preference inputs
        // or the event does not apply.
        return new List[] {perfsImpactSelf, prefsImpactParent};
    }

    /**
     * Lists the field ids written by the setFields actions of a definition that is not of
     * calculation type. Setters whose field name does not resolve to a definition are skipped.
     * buildQueueFromObjectList uses this list as the field filter for such definitions.
     */
    private List<Id> getManualCalculationOutputFields(EvaluationContext context, ITBRuleDefinition calcDef) {
	    
	    IMetaDataService ms = context.getServiceFactory().createMetaDataService();
	    List<Id> fields = new ArrayList<>();
	    
	    for (ITBRuleAction action : calcDef.getActions()) {
	        
	        if (TBRuleActionType.setFields.equals(action.getType())) {
	            ITBCalculationAction calcAction = ((ITBCalculationAction)action);
	            for (IWFFieldSetter fs : calcAction.getFieldSetters()) {
	                IFieldDefinition fd = ms.getField(fs.getField().getField());
	                if (fd != null) {
	                    fields.add(fd.getId());
	                }
	            }
	        }
	    }
	    return fields;
	}
	
	/**
	 * Queues one definition against each resource in the result whose definition condition holds
	 * (or has none) and that is not locked, and returns the number queued. Each queued resource
	 * gets two items, written in one transaction: a type 100 item for the definition, then an
	 * UPDATE event item whose origin is the first item and whose options carry the definition's
	 * output field ids.
	 */
	public int buildQueueFromObjectList(final EvaluationContext context,
			final TBCalcAuroraManager calcMgr, IResourcesResult resources, final Id calcDefId) throws Exception {
		String methodName = "buildQueueFromObjectList";
		long startTime = TBCalcLogUtil.logEnterAndReturnTime(TBCalcManager.class, methodName);
		
		ITBRuleDefinition calcDef = TBRuleDefinitionCache.getCache().getRuleDefinition(calcDefId, false);
		TBCalcAsyncRequestOptions options = new TBCalcAsyncRequestOptions(TBCalcAsyncEventType.UPDATE);
		
		// For a calculation-type definition, the outputs are its cached property definitions with
		// reference type 1. For any other type they come from the fields its setFields actions
		// write.
		if (calcDef.getType().equals(TBRuleDefinitionType.calculation)) {
		    options.setFieldIds(TBCalcPropertyDefCache.getCache().getPropertyDefCacheByRuleId(
		            Helper.convert(TBRuleDefinitionId.class, calcDefId))
		            .stream().filter(prop -> 1 == prop.getReferenceType().intValue())
		            .map(prop -> Helper.convert(prop.getPropertyDefId())).collect(Collectors.toList()));
		} else { // manual
		    options.setFieldIds(getManualCalculationOutputFields(context, calcDef));
		}

		int count = 0;
		int applicabilityUnmatchCount = 0;
		int lockedCount = 0;
		for (final Iterator<IWFResource> it = resources.iterator(); it.hasNext();) {
			final IWFResource res = it.next();
			EvaluationContext childContext = new EvaluationContext(context,
					res.getGRCObject());
			if (calcDef.getCondition() == null
					|| WFEvaluationUtil.evaluateCondition(childContext,
							calcDef.getCondition(), null)) {
			    // The lock test runs only after the condition has matched, so lockedCount counts
			    // only applicable resources that were skipped.
			    if (childContext.getResource().isLocked()) {
			        lockedCount++;
			        continue;
			    }
				count++;
				
				TBCalcQueueTransactionWrapper.execute(new TransactionWrapper.Command() {

					@Override
					public void execute() throws Exception {

						TBCalcQueue_ item = new TBCalcQueue_();
						item.setResourceId(Helper.convert(
								ResourceId.class, res.getResourceId()));
						item.setRuleId(Helper.convert(
								TBRuleDefinitionId.class, calcDefId));
						item.setCreatedBy(token.getActorId());
						item.setType(100);
						item.setPriority(0);
						item.setOriginCalcQueueId(null);
						// addToQueue returns the stored item. Its queue id becomes the origin of
						// the UPDATE event item built by convert and added right after it.
						item = calcMgr.addToQueue(Collections.singletonList(item), null).get(0);
						calcMgr.addToQueue(Collections.singletonList(convert(
							res.getResourceId(), item.getCalcQueueId(), options)), null);
					}
				}, token);
			} else {
				// Applicability unmatch
				applicabilityUnmatchCount++;
			}
		}
		
		TBCalcLogUtil.logExit(TBCalcManager.class, methodName, startTime, null, new Object[] {
			"CalcDefinitionId:" + calcDefId,"Evaluated resource count:" + resources.getTotalResultCount(), "Queued resource count:" + count, "Applicability unmatch count:" + applicabilityUnmatchCount, "Locked resource count:" + lockedCount
		});
		
		return count;
	}

    /**
     * Finds active workflow versions whose active activities reference preference inputs affected
     * by this event, and queues workflow-sync items for the objects those workflows run on.
     * Workflows hit through self references are resolved from each SOXBusEntity parent of the
     * changed object. Workflows hit through parent references are resolved from the changed object
     * itself. Returns the number of items added.
     */
    private int buildWFSyncQueueForPrefs(EvaluationContext evalContext,
            TBCalcAuroraManager calcMgr, Map<Id, Set<Id>> procVer2Act,
            ActorId creatorId, TBCalcAsyncRequestOptions options) throws Exception  {
        
        String methodName = "buildWFSyncQueueForPrefs";
        
        long startTime = TBCalcLogUtil.logEnterAndReturnTime(TBCalcManager.class, methodName);
        
        int queueIncreaseCount = 0;
        
        Map<Id, IWFProcessDefinition> selfImpacts = new LinkedHashMap<>();
        Map<Id, IWFProcessDefinition> parentImpacts = new LinkedHashMap<>();
        
        Set<Id> updatedFields = null;
        // Stays null unless this is an UPDATE that names fields; null means the collectors apply
        // no field filter.
        if (TBCalcAsyncEventType.UPDATE.equals(options.getEventType()) && options.getFieldIds() != null && options.getFieldIds().size() > 0) {
            updatedFields = options.getFieldIds().stream().collect(Collectors.toSet());
        }
        
        int expiredPDefCount = 0;
        for (Id procVer : procVer2Act.keySet()) {
            // A new collector per process version, so the references found for one version do not
            // leak into the next.
            TBImpactedPrefRefsCollector collector = new TBImpactedPrefRefsCollector(evalContext, options, updatedFields);
            // The cache lookup receives one more than the number of expired definitions seen so
            // far. That count rises each time a definition found here is expired.
            IWFProcessDefinition procDef = WFProcessDefinitionCache.getCache().getProcessDefinitionByVersionId(procVer, expiredPDefCount + 1);
            if (WFProcessDefinitionState.expired.equals(procDef.getState())) {
                expiredPDefCount += 1;
            }
            WFTraverseUtil.traverseEvalForProcessSync(collector, procDef, procVer2Act.get(procVer));
            // Keyed by definition id in first-seen order, so repeated ids collapse into one entry.
            // A definition can appear in both maps.
            if (collector.getSelfRefs().size() > 0) {
                selfImpacts.put(procDef.getId(), procDef);
            }
            if (collector.getParentRefs().size() > 0) {
                parentImpacts.put(procDef.getId(), procDef);
            }
        }
        
        if (selfImpacts.size() > 0) {

            // Groups workflow names by their object type. For example, W1 and W2 on TypeA and W3
            // on TypeB give {TypeA: [W1, W2], TypeB: [W3]}.
            Map<String, List<String>> objecTypeToPDIds = selfImpacts.values().stream()
                    .collect(Collectors.groupingBy(pd -> pd.getObjectType()))
                    .entrySet().stream()
                    .collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().stream().map(pd -> pd.getName()).collect(Collectors.toList())));
            
            ResourceManager rm = new ResourceManager(token);
            // Looks up the changed resource's node in the default set only to list its parents.
            // Each parent is checked below for the SOXBusEntity type.
            ResourceNodeSummaryVO node = rm.getNodeSummary(new SetId(rm.getSet(ApplicationConstants.DEFAULT_SET_NAME).getSetId().getId()), 
                    Helper.convert(ResourceId.class, evalContext.getResourceId()), 0);
            
            for (Object parentIdObj : node.getParents()) {
                ResourceId parentId = (ResourceId)parentIdObj;
                EvaluationContext parentContext  = new EvaluationContext(token, getServiceFactory(), Helper.convert(parentId), null);
                if (parentContext.getObjectType().getName().equals("SOXBusEntity")) {
                    queueIncreaseCount += buildWFSyncQueueForPrefsParent(parentContext, objecTypeToPDIds, calcMgr, creatorId);
                }
            }
        }
        
        if (parentImpacts.size() > 0) {
            Map<String, List<String>> objecTypeToPDIds = parentImpacts.values().stream()
                    .collect(Collectors.groupingBy(pd -> pd.getObjectType()))
                    .entrySet().stream()
                    .collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().stream().map(pd -> pd.getName()).collect(Collectors.toList())));
            queueIncreaseCount += buildWFSyncQueueForPrefsParent(evalContext, objecTypeToPDIds, calcMgr, creatorId);
        }
        
        TBCalcLogUtil.logExit(TBCalcManager.class, methodName, startTime, null, new Object[] {
            "ResourceId:" + evalContext.getResourceId(), "queueIncreaseCount:" + queueIncreaseCount, "Options:" + options
        });
        
        return queueIncreaseCount;
    }

    /**
     * For each object type, searches the folder at the same path relative to that type's root
     * folder as the given object's parent folder. Results are limited to objects whose workflow
     * system name is one of the listed names, and a type 110 item is queued for each result that
     * has an active process. A type whose matching folder does not exist is skipped through the
     * empty ObjectNotFoundException catch.
     */
    private int buildWFSyncQueueForPrefsParent(EvaluationContext evalContext,
            Map<String, List<String>> objecTypeToPDNames,
            final TBCalcAuroraManager calcMgr, final ActorId creatorId) throws Exception {
        
        String methodName = "buildWFSyncQueueForPrefsParent";
        
        long startTime = TBCalcLogUtil.logEnterAndReturnTime(TBCalcManager.class, methodName);
        
        int queueIncreaseCount = 0;
        
        PropertyType locPType = MetadataCache.getPropertyType("System Fields.Location");
        PropertyType pdNamePType = MetadataCache.getPropertyType("System Workflow Fields.Workflow System Name");

        String rootTypeFolderPath = evalContext.getObjectType().getRootFolderPath();
        // Example: a root folder path /A/ and a parent folder /A/X/Y give the relative path X/Y.
        // For a type rooted at /B/, the folder checked below is then /B/X/Y. replace removes every
        // occurrence of the root path, not only a leading one.
        String relativePath = evalContext.getResource().getParentFolder().getPath().replace(rootTypeFolderPath, "");
        
        IResourceService rs = getServiceFactory().createResourceService();
        
        for (String typeName : objecTypeToPDNames.keySet()) {
            String parentFolderPath = MetadataCache.getContentType(typeName).getRootFolderPath() + relativePath;
            try {
                // Called only for its ObjectNotFoundException, which skips this type when the
                // matching folder is missing.
                rs.getFolder(parentFolderPath);
                
                HierFindResourceOptions opt = new HierFindResourceOptions();
                ContentTypeId cTypeId = MetadataCache.getContentType(typeName).getContentTypeId();
                ContentTypeCriteria criteria = new ContentTypeCriteria(cTypeId);
                // Location is compared, with operator code 7, against the relative path followed
                // by a trailing %.
                criteria.addCondition(new SimpleCondition(locPType.getPropertyTypeId(), 7, relativePath + "%"));
                InCondition inCond = new InCondition();
                inCond.setAttribute(pdNamePType.getPropertyTypeId());
                objecTypeToPDNames.get(typeName).stream().forEach(pdName -> {inCond.addValue(pdName);});
                criteria.addCondition(inCond);
                opt.addCriteria(criteria);
                opt.setIncludeActiveWorkflows(true);
                
                IResourcesResult resources = new PagedResourcesResult(evalContext, opt);

                Iterator<IWFResource> impactedObjIter = resources.iterator();
                while (impactedObjIter.hasNext()) {
                    final IWFResource wfRes = impactedObjIter.next();
                    // Results without an active process are skipped, so only objects with a
                    // running workflow get a sync item.
                    if (wfRes.getProcessId() == null) {
                        continue;
                    }
                    ResourceId resId = Helper.convert(ResourceId.class, wfRes.getResourceId());
                    TBCalcQueue_[] queueItem = new TBCalcQueue_[] {null};
                    TBCalcQueueTransactionWrapper.execute(new TransactionWrapper.Command() {
                        
                        @Override
                        public void execute() throws Exception {
                            TBCalcQueue_ item = new TBCalcQueue_();
                            item.setResourceId(resId);
                            item.setCreatedBy(creatorId);
                            item.setType(110);
                            item.setPriority(0);
                            queueItem[0] = calcMgr.addToQueue(Collections.singletonList(item), null).get(0);
                        }
                    }, token);
                    
                    queueIncreaseCount++;
                }
            } catch (ObjectNotFoundException e) {
            }
        }
        
        TBCalcLogUtil.logExit(TBCalcManager.class, methodName, startTime, null, new Object[] {
            "ResourceId:" + evalContext.getResourceId(), "queueIncreaseCount:" + queueIncreaseCount
        });
        
        return queueIncreaseCount;
    }

    /**
     * Workflow counterpart of buildQueueRecursively, without recursion. From each active version's
     * active activities it collects the object references this event affects and narrows them by
     * event type. It then reverse-resolves each reference to objects of the workflow's type that
     * have an active process and queues a type 110 item for each. Returns the number queued.
     */
    private int buildWFSyncQueue(EvaluationContext evalContext, TBCalcAuroraManager calcMgr, 
            Map<Id, Set<Id>> procVer2Act, ActorId creatorId, TBCalcAsyncRequestOptions options) throws Exception {
        
        String methodName = "buildWFSyncQueue";
        
        long startTime = TBCalcLogUtil.logEnterAndReturnTime(TBCalcManager.class, methodName);
        
        int queueIncreaseCount = 0;
        IMetaDataService ms = getServiceFactory().createMetaDataService();
        Map<IWFObjectsEval, Set<Id>> impacts = new LinkedHashMap<>();
        
        Set<Id> updatedFields = null;
        if (TBCalcAsyncEventType.UPDATE.equals(options.getEventType()) && options.getFieldIds() != null && options.getFieldIds().size() > 0) {
            updatedFields = options.getFieldIds().stream().collect(Collectors.toSet());
        }
        
        int expiredPDefCount = 0;
        
        for (Id procVer : procVer2Act.keySet()) {
            TBImpactedRefsCollector collector = new TBImpactedRefsCollector(evalContext, options, updatedFields);
            IWFProcessDefinition procDef = WFProcessDefinitionCache.getCache().getProcessDefinitionByVersionId(procVer, expiredPDefCount + 1);
            if (WFProcessDefinitionState.expired.equals(procDef.getState())) {
                expiredPDefCount += 1;
            }
            WFTraverseUtil.traverseEvalForProcessSync(collector, procDef, procVer2Act.get(procVer));
            // Merges this version's references into impacts, mapping each reference evaluation to
            // the process version ids that use it.
            TBImpactedRefsCollector.addWFRefs(collector.getRefs(), impacts, procDef);
        }
        
        // Filter the list again to narrow down the targets
        if (TBCalcAsyncEventType.UPDATE.equals(options.getEventType())) {
            
            // UPDATE keeps only references evaluated on the changed object's own type. Child
            // association changes and delete keep references on other types whose path contains
            // ChangedType/SecondaryType. Parent association changes need SecondaryType/ChangedType
            // instead. For example, changed type P and secondary type C on a child association
            // match a path X/P/C. Any other event keeps every reference.
            impacts = impacts.entrySet().stream().filter(item -> item.getKey().getObjectType().equals(evalContext.getObjectType().getName())).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        } else if (TBCalcAsyncEventType.ASSOC_CHILDREN.equals(options.getEventType()) ||
                TBCalcAsyncEventType.DISSOC_CHILDREN.equals(options.getEventType()) ||
                TBCalcAsyncEventType.DELETE.equals(options.getEventType())) {
            impacts = impacts.entrySet().stream().filter(item -> 
            !item.getKey().getObjectType().equals(evalContext.getObjectType().getName()) && 
            item.getKey().getReferencePaths().stream().anyMatch(refPath -> refPath.contains(evalContext.getObjectType().getName() + "/" + ms.getType(options.getSecondaryObjectTypeId()).getName()))
            ).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        } else if (TBCalcAsyncEventType.ASSOC_PARENTS.equals(options.getEventType()) ||
                TBCalcAsyncEventType.DISSOC_PARENTS.equals(options.getEventType())) {
            impacts = impacts.entrySet().stream().filter(item -> 
            !item.getKey().getObjectType().equals(evalContext.getObjectType().getName()) && 
            item.getKey().getReferencePaths().stream().anyMatch(refPath -> refPath.contains(ms.getType(options.getSecondaryObjectTypeId()).getName() + "/" + evalContext.getObjectType().getName()))
            ).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        }
        
        for (IWFObjectsEval impacted : impacts.keySet()) {
            for (Id procVerId : impacts.get(impacted)) {
                IWFProcessDefinition procDef = WFProcessDefinitionCache.getCache().getProcessDefinitionByVersionId(procVerId, expiredPDefCount);
                // No definition is passed, so no condition narrows the search. includeWorkflowIds
                // true makes each result carry its active process, which the null check below
                // relies on.
                IResourcesResult impactedObjects = reverseResolve(evalContext, impacted, ms.getType(procDef.getObjectType()).getId(), null, true);
                
                Iterator<IWFResource> impactedObjIter = impactedObjects.iterator();
                while (impactedObjIter.hasNext()) {
                    final IWFResource wfRes = impactedObjIter.next();
                    if (wfRes.getProcessId() == null) {
                        continue;
                    }
                    ResourceId resId = Helper.convert(ResourceId.class, wfRes.getResourceId());
                    TBCalcQueue_[] queueItem = new TBCalcQueue_[] {null};

                    TBCalcQueueTransactionWrapper.execute(new TransactionWrapper.Command() {
                        
                        @Override
                        public void execute() throws Exception {
                            TBCalcQueue_ item = new TBCalcQueue_();
                            item.setResourceId(resId);
                            item.setCreatedBy(creatorId);
                            item.setType(110);
                            item.setPriority(0);
                            queueItem[0] = calcMgr.addToQueue(Collections.singletonList(item), null).get(0);
                        }
                    }, token);
                    
                    queueIncreaseCount++;
                }
            }
        }
        
        TBCalcLogUtil.logExit(TBCalcManager.class, methodName, startTime, null, new Object[] {
            "ResourceId:" + evalContext.getResourceId(), "queueIncreaseCount:" + queueIncreaseCount, "Options:" + options
        });
        
        return queueIncreaseCount;
    }

    /**
     * Fills the caller's impacts map with reference evaluations, each mapped to the calculation
     * definition ids that use it, that this event on evalContext's resource may affect. A
     * definition is skipped when the source outputs are known and none of them is among its inputs
     * on this object type, with the fields of nested bundles counted as inputs. At the end the
     * caller's map is narrowed in place by event type.
     */
    private void collectImpacts(EvaluationContext evalContext, Map<IWFObjectsEval, Set<Id>> impacts, TBCalcQueue_ prevItem, TBCalcAsyncRequestOptions options) throws Exception {
        // impacts is reassigned to new filtered maps below. This alias keeps the caller's map so
        // the final retainAll can apply the filter to it.
        final Map<IWFObjectsEval, Set<Id>> collected = impacts;
        
        IMetaDataService ms = getServiceFactory().createMetaDataService();
        ITBRuleService tbrs = getServiceFactory().createRuleService();
        
        List<ITBRuleDefinition> toolboxItems = tbrs.getRuleDefinitionsByRuleType(TBRuleDefinitionType.calculation);
        for (ITBRuleDefinition item : toolboxItems) {
            
            Set<PropertyTypeId> outputsFromSource = null;
            // When the path top is a type 100 item for a definition, that definition's outputs
            // (reference type 1) are the source fields. Otherwise, an UPDATE that names fields
            // uses those ids as the source. Null means the source is unknown, and no definition is
            // filtered out.
            if (TBCalcAsyncEventType.UPDATE.equals(options.getEventType()) && prevItem != null && 
            		100 == prevItem.getType() && prevItem.getRuleId() != null) {
                
                List<TBCalcPropertyDef> propsOnCalc = TBCalcPropertyDefCache.getCache().getPropertyDefCacheByRuleId(prevItem.getRuleId());
                outputsFromSource = propsOnCalc != null ? propsOnCalc.stream().filter(
                        prop -> prop.getReferenceType().intValue() == 1).map(prop->prop.getPropertyDefId()).collect(Collectors.toSet()) : null;
            } else if (TBCalcAsyncEventType.UPDATE.equals(options.getEventType()) && options.getFieldIds() != null && options.getFieldIds().size() > 0) {
                // If field filter is configured on the options, assume top level is also an output and run against it.
                
                outputsFromSource = options.getFieldIds().stream().map(id -> (PropertyTypeId)Helper.convert(PropertyTypeId.class, id)).collect(Collectors.toSet());
            }
            
            List<TBCalcPropertyDef> propOnCalcItem = TBCalcPropertyDefCache.getCache().getPropertyDefCacheByRuleId(Helper.convert(TBRuleDefinitionId.class, item.getId()));
            // Inputs are this definition's property definitions whose reference type is neither 1
            // nor 2 and that sit on the changed object's type. The types are compared through the
            // string forms of their ids.
            Set<PropertyTypeId> inputsFromTarget = propOnCalcItem != null ? propOnCalcItem.stream().filter(
                    prop -> prop.getReferenceType().intValue() != 1 && 
                    	prop.getReferenceType().intValue() != 2 && 
                    	evalContext.getObjectType().getId().toString().equals(prop.getContentTypeId().toString()))
                    .map(prop -> prop.getPropertyDefId()).collect(Collectors.toSet()) : Collections.emptySet();
           
            Set<PropertyTypeId> inputsFromTargetExpanded = new HashSet<>(inputsFromTarget);
            inputsFromTarget.forEach(pTypeId-> {
                BundleType currType = MetadataCache.getPropertyType(pTypeId).getNestedBundleType();
                if (currType != null) {
                    inputsFromTargetExpanded.addAll(currType.getPropertyTypes().stream().map(pType -> pType.getPropertyTypeId()).collect(Collectors.toSet()));
                }
            });
            
            // Example: outputs {F} and inputs {G}, where G's nested bundle holds F, expand to {G,
            // F} and intersect at F, so the definition is kept. Outputs {F} against inputs {H}
            // leave it out.
            if (outputsFromSource == null || Sets.intersection(outputsFromSource, inputsFromTargetExpanded).size() > 0) {
            
                // The collector gets no field filter here, because field narrowing was already
                // done by the intersection above.
                TBImpactedRefsCollector collector = new TBImpactedRefsCollector(evalContext, options, null);
                TBCalcUtil.traverseEval(collector, item);
                TBImpactedRefsCollector.addRefs(collector.getRefs(), impacts, item);
            }
        }
        
        // Filter the list again to narrow down the targets
        if (TBCalcAsyncEventType.UPDATE.equals(options.getEventType())) {
            
            // Same event-type narrowing as in buildWFSyncQueue: same-type references for UPDATE,
            // and path fragments ChangedType/SecondaryType or SecondaryType/ChangedType for child
            // or parent association events.
            impacts = impacts.entrySet().stream().filter(item -> item.getKey().getObjectType().equals(evalContext.getObjectType().getName())).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        } else if (TBCalcAsyncEventType.ASSOC_CHILDREN.equals(options.getEventType()) ||
                TBCalcAsyncEventType.DISSOC_CHILDREN.equals(options.getEventType()) ||
                TBCalcAsyncEventType.DELETE.equals(options.getEventType())) {
            impacts = impacts.entrySet().stream().filter(item ->
            !item.getKey().getObjectType().equals(evalContext.getObjectType().getName()) && 
            item.getKey().getReferencePaths().stream().anyMatch(refPath -> refPath.contains(evalContext.getObjectType().getName() + "/" + ms.getType(options.getSecondaryObjectTypeId()).getName()))
            ).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        } else if (TBCalcAsyncEventType.ASSOC_PARENTS.equals(options.getEventType()) ||
                TBCalcAsyncEventType.DISSOC_PARENTS.equals(options.getEventType())) {
            impacts = impacts.entrySet().stream().filter(item -> 
            !item.getKey().getObjectType().equals(evalContext.getObjectType().getName()) && 
            item.getKey().getReferencePaths().stream().anyMatch(refPath -> refPath.contains(ms.getType(options.getSecondaryObjectTypeId()).getName() + "/" + evalContext.getObjectType().getName()))
            ).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        }
        // impacts now points at the filtered copy. Keeping only its keys in the caller's original
        // map is what makes the narrowing visible to buildQueueRecursively. The mapped id sets are
        // left as they were.
        collected.keySet().retainAll(impacts.keySet());
    }
	
	/**
	 * Depth-first propagation of a change. For each impacted reference and definition, it finds
	 * the resources that definition would run on and queues a type 100 item for each one passing
	 * the definition's condition. It then recurses from that resource as an UPDATE, with the new
	 * item on top of path. path is the chain of queue items from the origin to here. Meeting the
	 * same rule and resource again on path is a cycle, which is logged and recorded instead of
	 * queued. Returns the items added at this level and below.
	 */
	private int buildQueueRecursively(final EvaluationContext evalContext, final TBCalcAuroraManager calcMgr, final Deque<TBCalcQueue_> path, final Set<ResourceId> cyclicErrs, final ActorId creatorId, final TBCalcAsyncRequestOptions options) throws Exception {
		
		String methodName = "buildQueueRecursively";
		
		long startTime = TBCalcLogUtil.logEnterAndReturnTime(TBCalcManager.class, methodName);
		
		ITBRuleService tbrs = getServiceFactory().createRuleService();
		IMetaDataService ms = getServiceFactory().createMetaDataService();
		Map<IWFObjectsEval, Set<Id>> impacts = new LinkedHashMap<>();
		
		// path.peek() is the most recently pushed item, or null at the top level of a non-UPDATE
		// event.
		collectImpacts(evalContext, impacts, path.peek(), options);
		int queueIncreaseCount = 0;
		List<TBCalcQueue_> childItems = new ArrayList<>();

		for (IWFObjectsEval impacted : impacts.keySet()) {
			for (Id calcItemId : impacts.get(impacted)) {
				final TBRuleDefinitionId ruleId = Helper.convert(TBRuleDefinitionId.class, calcItemId);
				ITBRuleDefinition calcDef = tbrs.getRuleDefinition(calcItemId, false);
				// Passing the definition lets reverseResolve add its condition to the search.
				// includeWorkflowIds false makes the results carry custom properties instead of
				// workflows.
				IResourcesResult impactedObjects = reverseResolve(evalContext, impacted, ms.getType(calcDef.getObjectType()).getId(), calcDef, false);
				
				Iterator<IWFResource> impactedObjIter = impactedObjects.iterator();
				while (impactedObjIter.hasNext()) {
					IGRCObject impactedObject = impactedObjIter.next().getGRCObject();
					final ResourceId resId = Helper.convert(ResourceId.class, impactedObject.getId());
					// Avoid duplicate if present
					if (childItems.stream().anyMatch(item -> ruleId.equals(item.getRuleId()) && resId.equals(item.getResourceId()))) {
						continue;
					}
					EvaluationContext childContext = new EvaluationContext(token, getServiceFactory(), impactedObject, null);
					if (calcDef.getCondition() == null || WFEvaluationUtil.evaluateCondition(childContext, calcDef.getCondition(), null)) {
						final TBCalcQueue_[] queueItem = new TBCalcQueue_[] { null };
						TBCalcQueue_ item = new TBCalcQueue_();
						item.setResourceId(resId);
						item.setRuleId(ruleId);
						item.setCreatedBy(creatorId);
						item.setType(100);
						item.setPriority(0);
						item.setOriginCalcQueueId(path.size() > 0 ? path.peek().getCalcQueueId() : null);
						// Example: with path [(A, r1)], a new pair (A, r1) is a cycle but (B, r1)
						// is not. The check looks at every ancestor, not just the parent.
						if (path.stream().anyMatch(e -> ruleId.equals(e.getRuleId()) && resId.equals(e.getResourceId()))) {
							// Cyclic error detected
							StringBuilder pathString = new StringBuilder();
							path.stream().forEach(e -> pathString.append("\nResource Id:" + e.getResourceId() + ", Calculation Definition Id:" + e.getRuleId()));
							logger.error("Cyclic calculation detected on a resource : " + impactedObject.getPath() + ". Involved pair of resources and calculation definitions are:" + pathString.toString());
							TBCalcLogUtil.logError(TBCalcManager.class, methodName, new Object[] {
								"Cyclic calculation detected on a resource : " + impactedObject.getPath(), "Involved pair of resources and calculation definitions:" + pathString.toString()
							}, null);
							// Raise an audit log from the participants in the path
							
							List<TBCalcQueue_> errs = new ArrayList<TBCalcQueue_>(path);
							errs.add(item); // Including the self item
							// Each participant with a rule id gets a cyclic audit log in its own
							// transaction, once per resource per build thanks to cyclicErrs, and
							// only if the resource has no cyclic log yet. A failure is wrapped in
							// RuntimeException because the forEach lambda cannot throw checked
							// exceptions.
							errs.stream().forEach(err -> {
								if (err.getRuleId() != null && !cyclicErrs.contains(err.getResourceId())) {
									final TBCalcAuditLog_ auditLog = new TBCalcAuditLog_();
									auditLog.setResourceId(err.getResourceId());
									auditLog.setRuleId(err.getRuleId());
									auditLog.setErrorId(new ErrorMessageId(TBRuleException.ERROR_CYCLIC_CALCULATION));
									try {
										auditLog.setMessageAppStrParams(mapper.writeValueAsString(Arrays.asList(impactedObject.getName(), pathString)));
									} catch (JsonProcessingException e) {
										logger.error(
												"Failed to serialize error parameters as JSON:" + pathString, e);
									}
									try {
										TransactionWrapper.execute(new TransactionWrapper.Command() {
										
											@Override
											public void execute() throws Exception {
												// Don't replace with a new error since this reports on ALL possible cycles
												List<TBCalcAuditLog_> existingLogs = calcMgr.getCalcAuditLogs(err.getResourceId(), new ErrorMessageId(TBRuleException.ERROR_CYCLIC_CALCULATION));
												if (existingLogs == null || existingLogs.size() == 0) {
														calcMgr.setCalcAuditLog(auditLog);
												}										
											}
										}, token);
									} catch (Exception e) {
										throw new RuntimeException(e);
									}
									cyclicErrs.add(err.getResourceId());
								}
							});
							// Remember the cyclic item so that it is not processed again
							childItems.add(item);
						} else {
							// Clears stale cyclic errors on a resource that has not been flagged
							// during this build, and queues the item in the same transaction.
							TBCalcQueueTransactionWrapper.execute(new TransactionWrapper.Command() {
								@Override
								public void execute() throws Exception {
									if (!cyclicErrs.contains(resId)) {
										calcMgr.clearCalcAuditLog(resId,new ErrorMessageId(TBRuleException.ERROR_CYCLIC_CALCULATION));
									}
									queueItem[0] = calcMgr.addToQueue(Collections.singletonList(item), null).get(0);
								}
							}, token);
						}
						// queueItem stays null on the cyclic branch, so a cycle is neither counted
						// nor recursed into. This is what ends the recursion along a cyclic chain.
						if (queueItem[0] == null) {
						    continue;
						}
						queueIncreaseCount++;
						// Push and pop around the call keep path equal to the chain above the
						// current level. The child call uses UPDATE options without field ids, so
						// collectImpacts takes its source fields from the newly pushed item.
						path.push(queueItem[0]);
						queueIncreaseCount += buildQueueRecursively(childContext, calcMgr, path, cyclicErrs, creatorId, new TBCalcAsyncRequestOptions(TBCalcAsyncEventType.UPDATE));
						path.pop();
						childItems.add(queueItem[0]);
					}
				}
			}
		}
		
		TBCalcLogUtil.logExit(TBCalcManager.class, methodName, startTime, null, new Object[] {
			"ResourceId:" + evalContext.getResourceId(), "queueIncreaseCount:" + queueIncreaseCount, "PathDepth:" + path.size(), "Options:" + options
		});
		
		return queueIncreaseCount;
	}
	
	/**
	 * For MOVE and COPY: finds the descendant object types of the moved object's type that some
	 * active workflow version runs on. It then queues a type 110 item for each descendant of the
	 * moved object, of those types, that has an active process. Returns the number queued.
	 */
	private int buildWFSyncQueueForLocation(EvaluationContext evalContext, final TBCalcAuroraManager calcMgr, Map<Id, Set<Id>> procVer2Act, final ActorId creatorId, TBCalcAsyncRequestOptions options) throws Exception {
		String methodName = "buildWFSyncQueueForLocation";
		long startTime = TBCalcLogUtil.logEnterAndReturnTime(TBCalcManager.class, methodName);
		
		IResourceService rs = getServiceFactory().createResourceService();
		
		int queueIncreaseCount = 0;
		
		Set<ContentTypeId> childTypes = new HashSet<ContentTypeId>();
		
		collectDescendantObjectTypes(Helper.convert(ContentTypeId.class, evalContext.getObjectType().getId()), childTypes);

		Set<ContentTypeId> childTypesWWF = new HashSet<ContentTypeId>();
		int expiredPDefCount = 0;
		
		for (Id procVer : procVer2Act.keySet()) {
			// Same expired-definition counter as in buildWFSyncQueueForPrefs, used only here to
			// find each version's object type.
			IWFProcessDefinition procDef = WFProcessDefinitionCache.getCache().getProcessDefinitionByVersionId(procVer, expiredPDefCount + 1);
			if (WFProcessDefinitionState.expired.equals(procDef.getState())) {
				expiredPDefCount += 1;
			}
			ContentTypeId wfObjTypeId = MetadataCache.getContentType(procDef.getObjectType()).getContentTypeId();
			if (childTypes.contains(wfObjTypeId)) {
				childTypesWWF.add(wfObjTypeId);
			}
		}
		
		String rootTypeFolderPath = evalContext.getObjectType().getRootFolderPath();
		String relativePath = evalContext.getResource().getParentFolder().getPath().replace(rootTypeFolderPath, "");

		for (ContentTypeId typeId : childTypesWWF) {
			String parentFolderPath = MetadataCache.getContentType(typeId).getRootFolderPath() + relativePath;
			try {
				// Called only as an existence check. A missing folder throws
				// ObjectNotFoundException, and that type is skipped.
				rs.getFolder(parentFolderPath);
				
				IResourcesResult resources = getCopyMoveDescendants(evalContext, typeId, relativePath, true);
				
				for (Iterator<IWFResource> resIt = resources.iterator();resIt.hasNext();) {
					final IWFResource resource = resIt.next();
				    if (resource.getProcessId() == null) {
				        continue;
				    }
					TBCalcQueueTransactionWrapper.execute(new TransactionWrapper.Command() {
						
						@Override
						public void execute() throws Exception {
							TBCalcQueue_ item = new TBCalcQueue_();
							item.setResourceId(Helper.convert(ResourceId.class, resource.getResourceId()));
							item.setCreatedBy(creatorId);
							item.setType(110);
							item.setPriority(0);
							item.setOriginCalcQueueId(null);
							calcMgr.addToQueue(Collections.singletonList(item), null);
						}

					}, token);
					
					queueIncreaseCount++;
				}
			} catch (ObjectNotFoundException e) {
				// Folder not found
				continue;
			}
		}

		TBCalcLogUtil.logExit(TBCalcManager.class, methodName, startTime, null, new Object[] {
			"ResourceId:" + evalContext.getResourceId(), "queueIncreaseCount:" + queueIncreaseCount, "Options:" + options
		});
		
		return queueIncreaseCount;
	}
	
	/**
	 * Depth-first walk over content type associations. It adds child types whose association has
	 * getIsSupported() equal to 1 and getType() other than 3. allTypes doubles as the visited set,
	 * so a cycle among associations ends and each type is expanded once. The starting type ends up
	 * in the set only if one of its descendant chains leads back to it.
	 */
	private void collectDescendantObjectTypes(ContentTypeId cTypeId, Set<ContentTypeId> allTypes) {
		ContentTypeAssociationMap assocMap = ContentTypeAssociationCache.getAllRelations();
		// The child types are copied into a new set before the walk, so the iteration does not run
		// over the cached map's own collection.
		Set<ContentTypeId> childTypes = new HashSet<>(assocMap.getChildContentTypes(cTypeId));
		for (ContentTypeId childTypeId : childTypes) {
			ContentTypeAssociation assoc = assocMap.getContentTypeAssociation(cTypeId, childTypeId);
			if (assoc != null && assoc.getIsSupported() == 1 && assoc.getType() != 3 && !allTypes.contains(childTypeId)) {
				allTypes.add(childTypeId);
				collectDescendantObjectTypes(childTypeId, allTypes);
			}
		}
	}
	
	/**
	 * Builds a paged hierarchical search for resources of typeId, scoped to the moved or copied
	 * object. When typeId is the object's own type, the search recurses on that type. Otherwise it
	 * filters Location, with operator code 7, against relativePath plus % and allows indirect
	 * associations. Row-level security checks are off and primary associations are honored.
	 */
	private IResourcesResult getCopyMoveDescendants(EvaluationContext evalContext, ContentTypeId typeId, String relativePath, boolean includeWorkflow) throws Exception {
		PropertyType locPType = MetadataCache.getPropertyType("System Fields.Location");
		boolean isRecursiveObjectType = typeId.equals(Helper.convert(ContentTypeId.class, evalContext.getObjectType().getId()));
		
		HierFindResourceOptions opt = new HierFindResourceOptions();
			
		ContentTypeCriteria criteria = new ContentTypeCriteria(typeId);
		
		opt.setUseRLSCheck(false);
		opt.setIncludeCustomProperties(true);
		opt.setHonorPrimaryAssociation(true);
		opt.setScopeType(Helper.convert(ContentTypeId.class, evalContext.getObjectType().getId()));
		opt.setScopeResourceId(Helper.convert(ResourceId.class, evalContext.getResourceId()));
		opt.setIncludeActiveWorkflows(includeWorkflow);
		if (isRecursiveObjectType) {
			criteria.setRecurseContentType(true);
		} else {
			criteria.addCondition(new SimpleCondition(locPType.getPropertyTypeId(), 7, relativePath + "%"));
			opt.setIndirectAssociation(true);
		}
		opt.addCriteria(criteria);

		IResourcesResult resources = new PagedResourcesResult(evalContext, opt);

		TBCalcLogUtil.logDebugMessage(TBCalcManager.class, "getCopyMoveDescendants", new Object[] {
			"message", "finding impacted resources", "objectType", typeId,
			"recursive", isRecursiveObjectType, "totalCount", resources.getTotalResultCount(),
			"findResourceOptions", opt
		});
		return resources;
	}
	
	/**
	 * For MOVE and COPY, queues calculations on descendant types whose inputs include the Location
	 * or Name system field (any reference type except 1). One type 100 item is added per
	 * descendant resource per matching property definition, and buildQueueRecursively then carries
	 * each item further. Returns the total added. A calculation that reads both fields yields two
	 * property definitions, and so two items for the same resource.
	 */
	private int buildQueueForLocation(EvaluationContext evalContext, final TBCalcAuroraManager calcMgr, final ActorId creatorId, final TBCalcAsyncRequestOptions options) throws Exception {
		String methodName = "buildQueueForLocation";
		long startTime = TBCalcLogUtil.logEnterAndReturnTime(TBCalcManager.class, methodName);
	
		ITBRuleService ruleSvc = getServiceFactory().createRuleService();
		
		int queueIncreaseCount = 0;
		
		Set<ContentTypeId> childTypes = new HashSet<ContentTypeId>();
		
		collectDescendantObjectTypes(Helper.convert(ContentTypeId.class, evalContext.getObjectType().getId()), childTypes);
		
		// Pick child types
		PropertyType locPType = MetadataCache.getPropertyType("System Fields.Location");
		PropertyType namePType = MetadataCache.getPropertyType("System Fields.Name");
		
		Map<ContentTypeId, List<TBCalcPropertyDef>> calcsByChildType = childTypes.stream().collect(Collectors.toMap(Function.identity(),
				typeId -> {
					List<Id> calcIds = ruleSvc.getRuleDefinitionsByType(Helper.convert(typeId)).stream().filter(
							e -> TBRuleDefinitionType.calculation.equals(e.getType())).map(e -> e.getId()).collect(Collectors.toList());
					List<TBCalcPropertyDef> calcProps = new ArrayList<TBCalcPropertyDef>();
					for (Id calcId : calcIds) {
						List<TBCalcPropertyDef> propDefs = TBCalcPropertyDefCache.getCache().getPropertyDefCacheByRuleId(
								Helper.convert(TBRuleDefinitionId.class, calcId));
						if (propDefs == null) {
							continue;
						}
						calcProps.addAll(propDefs.stream()
								.filter(e -> 1 != e.getReferenceType().intValue()
											&& (locPType.getPropertyTypeId().equals(e.getPropertyDefId()) || namePType.getPropertyTypeId().equals(e.getPropertyDefId()))
										).collect(Collectors.toList()));
					}
					return calcProps;
				}
		));
		
		// Types with no calculation reading Location or Name are dropped, so no search runs for
		// them.
		calcsByChildType = calcsByChildType.entrySet().stream().filter(entry -> entry.getValue().size() > 0).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
		
		String rootTypeFolderPath = evalContext.getObjectType().getRootFolderPath();
		String relativePath = evalContext.getResource().getParentFolder().getPath().replace(rootTypeFolderPath, "");
		
		for (ContentTypeId typeId: calcsByChildType.keySet()) {
			
			try {
				IResourcesResult resources = getCopyMoveDescendants(evalContext, typeId, relativePath, false);
				
				for (Iterator<IWFResource> resIt = resources.iterator();resIt.hasNext();) {
					
					final IWFResource resource = resIt.next();
					
					for (final TBCalcPropertyDef calc : calcsByChildType.get(typeId)) {

						final TBCalcQueue_[] queueItem = new TBCalcQueue_[] { null }; 
						TBCalcQueueTransactionWrapper.execute(new TransactionWrapper.Command() {
							public void execute() throws Exception {
								TBCalcQueue_ item = new TBCalcQueue_();
								item.setResourceId(Helper.convert(ResourceId.class, resource.getResourceId()));
								item.setRuleId(calc.getRuleDefId());
								item.setCreatedBy(creatorId);
								item.setType(100);
								item.setPriority(0);
								item.setOriginCalcQueueId(null);
								queueItem[0] = calcMgr.addToQueue(Collections.singletonList(item), null).get(0);
							}
						}, token);
						
						queueIncreaseCount++;
						// Each queued item starts its own path, containing just that item, and a
						// new cyclic-error set. Cycles are therefore traced from each item
						// separately.
						queueIncreaseCount += buildQueueRecursively(new EvaluationContext(token, getServiceFactory(), resource.getGRCObject(), null),
								calcMgr, new ArrayDeque<TBCalcQueue_>(Collections.singleton(queueItem[0])), new HashSet<ResourceId>(), creatorId, new TBCalcAsyncRequestOptions(TBCalcAsyncEventType.UPDATE));
					}
	
				}
			} catch (ObjectNotFoundException e) {
				// Folder not found
				continue;
			}
		}
		
		TBCalcLogUtil.logExit(TBCalcManager.class, methodName, startTime, null, new Object[] {
			"ResourceId:" + evalContext.getResourceId(), "queueIncreaseCount:" + queueIncreaseCount, "Options:" + options
		});
		
		return queueIncreaseCount;				
	}

    /**
     * Looks up the changed object's parents in the default set and runs buildQueueForPrefsParent
     * from each parent whose type is SOXBusEntity. Returns the sum of the items queued.
     */
    private int buildQueueForPrefsSelf(EvaluationContext evalContext, TBCalcAuroraManager calcMgr, 
            List<TBCalcPropertyDef> prefsImpacts, ActorId creatorId) throws Exception {
        
        String methodName = "buildQueueForPrefsSelf";
        
        long startTime = TBCalcLogUtil.logEnterAndReturnTime(TBCalcManager.class, methodName);
        
        int queueIncreaseCount = 0;
        
        ResourceManager rm = new ResourceManager(token);
        
        ResourceNodeSummaryVO node = rm.getNodeSummary(new SetId(rm.getSet(ApplicationConstants.DEFAULT_SET_NAME).getSetId().getId()), 
                Helper.convert(ResourceId.class, evalContext.getResourceId()), 0);
        
        for (Object parentIdObj : node.getParents()) {
            ResourceId parentId = (ResourceId)parentIdObj;
            EvaluationContext parentContext  = new EvaluationContext(token, getServiceFactory(), Helper.convert(parentId), null);
            if (parentContext.getObjectType().getName().equals("SOXBusEntity")) {
                queueIncreaseCount += buildQueueForPrefsParent(parentContext, calcMgr, prefsImpacts, creatorId);
            }
        }
        TBCalcLogUtil.logExit(TBCalcManager.class, methodName, startTime, null, new Object[] {
            "ResourceId:" + evalContext.getResourceId(), "queueIncreaseCount:" + queueIncreaseCount
        });
        
        return queueIncreaseCount;
    }
    
    /**
     * Groups the preference inputs by the object type of their owning definition. For each type,
     * it searches the matching folder under that type's root for resources at or below the given
     * object's relative location. One type 100 item is queued per resource per input, and
     * buildQueueRecursively carries each item further. Types whose matching folder is missing are
     * skipped.
     */
    private int buildQueueForPrefsParent(EvaluationContext evalContext, final TBCalcAuroraManager calcMgr, final List<TBCalcPropertyDef> prefsImpacts, final ActorId creatorId) throws Exception {
        String methodName = "buildQueueForPrefsParent";
        long startTime = TBCalcLogUtil.logEnterAndReturnTime(TBCalcManager.class, methodName);
    
        IResourceService rs = getServiceFactory().createResourceService();
        
        int queueIncreaseCount = 0;
        
        // A failed definition lookup maps to an empty-string key rather than null, because
        // groupingBy rejects null keys. The filter on the next statement drops that group.
        Map<String, List<TBCalcPropertyDef>> calcsByChildType = prefsImpacts.stream().collect(Collectors.groupingBy(input -> {
            try {
                return TBRuleDefinitionCache.getCache().getRuleDefinition(Helper.convert(input.getRuleDefId()), false).getObjectType();
            } catch (Exception e) {
                return "";
            }
        }));
        
        calcsByChildType = calcsByChildType.entrySet().stream().filter(entry -> StringUtil.isGood(entry.getKey())).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        
        PropertyType locPType = MetadataCache.getPropertyType("System Fields.Location");
        
        String rootTypeFolderPath = evalContext.getObjectType().getRootFolderPath();
        String relativePath = evalContext.getResource().getParentFolder().getPath().replace(rootTypeFolderPath, "");
        
        for (String typeName: calcsByChildType.keySet()) {
            
            String parentFolderPath = MetadataCache.getContentType(typeName).getRootFolderPath() + relativePath;
            try {
                rs.getFolder(parentFolderPath);
                
                HierFindResourceOptions opt = new HierFindResourceOptions();
                ContentTypeCriteria criteria = new ContentTypeCriteria(MetadataCache.getContentType(typeName).getContentTypeId());
                criteria.addCondition(new SimpleCondition(locPType.getPropertyTypeId(), 7, relativePath + "%"));
                opt.addCriteria(criteria);
                opt.setIncludeCustomProperties(true);
                
                IResourcesResult resources = new PagedResourcesResult(evalContext, opt);
                
                for (Iterator<IWFResource> resIt = resources.iterator();resIt.hasNext();) {
                    
                    final IWFResource resource = resIt.next();
                    
                    for (final TBCalcPropertyDef calc : calcsByChildType.get(typeName)) {
    
                        final TBCalcQueue_[] queueItem = new TBCalcQueue_[] { null }; 
                        TBCalcQueueTransactionWrapper.execute(new TransactionWrapper.Command() {
                            public void execute() throws Exception {
                                TBCalcQueue_ item = new TBCalcQueue_();
                                item.setResourceId(Helper.convert(ResourceId.class, resource.getResourceId()));
                                item.setRuleId(calc.getRuleDefId());
                                item.setCreatedBy(creatorId);
                                item.setType(100);
                                item.setPriority(0);
                                item.setOriginCalcQueueId(null);
                                queueItem[0] = calcMgr.addToQueue(Collections.singletonList(item), null).get(0);
                            }
                        }, token);
                        
                        queueIncreaseCount++;
                        queueIncreaseCount += buildQueueRecursively(new EvaluationContext(token, getServiceFactory(), resource.getGRCObject(), null),
                                calcMgr, new ArrayDeque<TBCalcQueue_>(Collections.singleton(queueItem[0])), new HashSet<ResourceId>(), creatorId, new TBCalcAsyncRequestOptions(TBCalcAsyncEventType.UPDATE));
                    }
    
                }
            } catch (ObjectNotFoundException e) {
                // Folder not found
                continue;
            }
        }
        TBCalcLogUtil.logExit(TBCalcManager.class, methodName, startTime, null, new Object[] {
            "ResourceId:" + evalContext.getResourceId(), "queueIncreaseCount:" + queueIncreaseCount
        });
        
        return queueIncreaseCount;
    }

    /**
     * Handles a workflow-sync queue item by acting on the first active process of the resource,
     * and only when that process is at an activity. With auto-refresh on, a sync runs either when
     * the event maps to no reference type or when the current activity has fields matching the
     * changed scope. It returns true only when a sync ran. With auto-refresh off, automatic
     * transitions are processed if the activity has any, and false is returned.
     */
    public boolean processWFSyncEvent(final TBCalcQueue_ item, TBCalcAsyncRequestOptions options) throws Exception {
		
	    String methodName = "processWFSyncEvent";
	    
	    long startTime = TBCalcLogUtil.logEnterAndReturnTime(TBCalcManager.class, methodName);
	    
	    boolean syncTriggered = false;
	    
		IWorkflowService wfs = getServiceFactory().createWorkflowService();
	
		List<IWFProcess> procs = wfs.getActiveProcesses(Helper.convert(item.getResourceId()));
		
		if (procs != null && procs.size() > 0) {
			
			IWFProcess proc = procs.get(0);
			
			// The queue item's type id doubles as the event type, as written by convert.
			final TBCalcAsyncEventType calcEventType = TBCalcAsyncEventType.valueOf(item.getType());
			
			final WFObjectReferenceType refType = map(calcEventType);
			
			IWFProcessDefinition procDef = wfs.getProcessDefinitionByVersionId(proc.getProcessVersionId());
			if (proc.getCurrentActivityInstance() != null) {
				if (Registry.getBooleanValue(TBCalcConstants.REG_AUTO_REFRESH_WORKFLOW, true)) {
					
					// The collector is limited to the reference type from map, the secondary
					// object types from the options (null means no type filter), and the rename or
					// move field filter.
					WFSyncEvalCollector collector = new WFSyncEvalCollector(getServiceFactory(), refType,
																		options.getSecondaryObjectTypeIds() != null ? new HashSet<Id>(options.getSecondaryObjectTypeIds()) : null,
																	    getWFFieldFilterIds(getServiceFactory(), calcEventType));
					// WF_REFRESH maps to a null reference type. The traversal is then skipped, and
					// the sync below runs unconditionally.
					if (refType != null) {
						WFTraverseUtil.traverseEvalForProcessSync(collector, procDef, Collections.singleton(proc.getCurrentActivityInstance().getActivityId()));
					}
					if (refType == null || !collector.getTypedFields().isEmpty()) {
					
						((WorkflowServiceImpl)wfs).syncProcessWOAclCheck(proc.getId());
				
						syncTriggered = true;
					}
				} else {
	
					IWFActivity activity = procDef.getActivity(proc.getCurrentActivityInstance().getActivityId());
					
					if (activity.hasAutomaticTransitions()) {
						// Evaluate the transition
						((WorkflowServiceImpl)wfs).processAutomaticTransition(proc);
					}
				}
			}
		}
		
		TBCalcLogUtil.logExit(TBCalcManager.class, methodName, startTime, null, new Object[] {
			"ResourceId:" + item.getResourceId(), "wfSync Triggered:" + syncTriggered, "Options:" + options
		});
		
		return syncTriggered;
	}

	/**
	 * WF_REFRESH returns null, which processWFSyncEvent treats as an unconditional sync.
	 * WF_REFRESH_CHILD and WF_REFRESH_PARENT map to direct child and direct parent. Every other
	 * event type, rename and move included, maps to self.
	 */
	private static WFObjectReferenceType map(TBCalcAsyncEventType calcEventType) {
		WFObjectReferenceType wfType = null;
		switch (calcEventType) {
		case WF_REFRESH_CHILD:
			wfType = WFObjectReferenceType.directChild;
			break;
		case WF_REFRESH_PARENT:
			wfType = WFObjectReferenceType.directParent;
			break;
		case WF_REFRESH:
			break;
		default:
			wfType = WFObjectReferenceType.self;
			break;
		}
		return wfType;
	}

	/**
	 * A rename filters on the Name and Location fields, and a move on Location alone. Any other
	 * event returns null, meaning no field filter.
	 */
	private static Set<Id> getWFFieldFilterIds(IServiceFactory factory, TBCalcAsyncEventType calcEventType) {
		IMetaDataService ms = factory.createMetaDataService();
		ImmutableSet set = null;
		if (TBCalcAsyncEventType.WF_REFRESH_RENAME.equals(calcEventType)) {
			set = ImmutableSet.of(ms.getField("Name").getId(), ms.getField("Location").getId()); // Both name and location
		} else if (TBCalcAsyncEventType.WF_REFRESH_MOVE.equals(calcEventType)) {
			set = ImmutableSet.of(ms.getField("Location").getId()); // Only location
		}
		return set;
	}
	
	/**
	 * Synchronous path for a given SDK resource. It wraps the resource as a GRC object, evaluates
	 * as the system user, and runs processCalculations with the caller's save flags and no lock
	 * id. The dirty flag is removed, so the result holds only field results, any KEY_RESOURCE_ERR
	 * entry, and KEY_SAVED_RESOURCE when a save happened.
	 */
	public Map<String, TBCalcFieldResult> processCalculationForCalcDefs(Resource resource, final TBCalcAuroraManager calcMgr, final List<Id> calcDefIds, final boolean saveObject, final boolean saveAuditLogs) throws Exception {
		
        EvaluationContext wfContext = new EvaluationContext(token, getServiceFactory(), ResourceServiceUtil.createGRCObjectForResource(getServiceFactory(), resource), null);
         
        wfContext.setUseSysUser(true);
        Map<String, TBCalcFieldResult> fieldValAssignments = processCalculations(wfContext, calcMgr, calcDefIds, saveObject, saveAuditLogs, null);
        fieldValAssignments.remove(FLAG_RESOURCE_UPDATED);
        return fieldValAssignments;
	}

	/**
	 * Runs one definition in a workflow's context and turns the first field error it finds into a
	 * WFServiceException with that log's error id and parameters. Only the first log of the entry
	 * is used, and the map's iteration order decides which entry is found first. The resource is
	 * saved only when no error was thrown, save is set and the context is dirty. No audit logs are
	 * written on this path.
	 */
	public void processCalculationForWorkflow(EvaluationContext context, ITBRuleDefinition calcDef, boolean save) throws Exception {
		Map<String, TBCalcFieldResult> fieldValAssignments = processOneCalculation(context, calcDef);
		
		if (fieldValAssignments.values().stream().anyMatch(e -> (e.getCalcLogs() != null && !e.getCalcLogs().isEmpty()))) {
			for (String key : fieldValAssignments.keySet()) {
				if (fieldValAssignments.get(key).hasCalcLogs()) {
					TBCalcLog log = fieldValAssignments.get(key).getCalcLogs().get(0);
					throw new WFServiceException((int)log.getErrorId().getId(), log.getErrorParams(), null);
				}
			}
		}
		if (save && context.isResourceDirty()) {
			context.getServiceFactory().createResourceService().saveResource(context.getResource());
		}
		
	}
	
	/**
	 * Logs the failure and attaches the calc log to the result for key. An empty result is created
	 * when the key has none, for example when the assignment failed before a value was recorded.
	 * Otherwise the log is appended to the existing entry.
	 */
	private static void populateCalcLog(IEvaluationContext wfContext, Map<String, TBCalcFieldResult> fieldValAssignments, String key,
			TBCalcLog calcLog, Exception originalException) {

		// Falls back to toString when the exception has no message, so the log line always names
		// the failure.
		String originalMsg = originalException.getMessage() != null ? originalException.getMessage() : originalException.toString();
		logger.error("Failed to calculate the field value on the resource " + wfContext.getResourceId()
				+ " of the calculation " + calcLog.getCalcId() + " on the operation '" + wfContext.getOperationName() + "' with message :" + originalMsg);
		
		TBCalcLogUtil.logDebug(TBCalcManager.class, "populateCalcLog", new Object[] {
			"ResourceId", wfContext.getResourceId(), "CalcId", calcLog.getCalcId(), "Operation", wfContext.getOperationName(), "Field Name", key
		}, originalException);
		
		TBCalcFieldResult fieldRes = fieldValAssignments.get(key);
        if (fieldRes == null) {
            fieldRes = new TBCalcFieldResult();
            fieldValAssignments.put(key, fieldRes);
        }
        fieldRes.addCalcLog(calcLog);
	}
	
    /**
     * Turns a runtime failure into a calc log when the exception, or its direct cause, is an
     * IOpenpagesException or an OpenPagesException; the first type wins when both match. Any other
     * runtime exception is rethrown and aborts the calculation. For an InvalidPropertyException on
     * a named field, the field is first set back to its value from before the assignment, and the
     * SDK object and base currency amount are resynced.
     */
    private static TBCalcLog handleRuntimeExcecptionDuringCalcActionProcessing(IEvaluationContext wfContext, RuntimeException re, Id calcId, PropertyType propertyType, String propertyName, Object origVal) throws Exception {
    	
    	TBCalcLog log = null;

		IOpenpagesException ioe = null;
		if (re instanceof IOpenpagesException) {
			ioe = (IOpenpagesException)re;
		} else if (re.getCause() instanceof IOpenpagesException) {
			ioe = (IOpenpagesException)re.getCause();
		}
		OpenPagesException ope = null;
		if (re instanceof OpenPagesException) {
			ope = (OpenPagesException)re;
		} else if (re.getCause() instanceof OpenPagesException) {
			ope = (OpenPagesException)re.getCause();
		}

		if (ioe != null) {
			log = new TBCalcLog(Helper.convert(TBRuleDefinitionId.class, calcId), new ErrorMessageId(ioe.getCode()), ioe.getParameters());
			if (ioe instanceof InvalidPropertyException && propertyName != null) {
				// Purge the calculation result if invalid property
				WFUtil.setFieldValue(wfContext.getServiceFactory(), wfContext.getResource(), propertyName, origVal, wfContext.getOperationName(), false);
				// Make the sdk object in sync
				GRCObjectConverter.convertGRCToSDK(wfContext.getResource());
				// Make sure the base currency amount in sync
				if (propertyType != null && propertyType.getDataType() == 5) {
					TBCalcUtil.populateBaseCurrencyAmount(wfContext.getResource());
				}
			}
		} else if (ope != null) {
			log = new TBCalcLog(Helper.convert(TBRuleDefinitionId.class, calcId), new ErrorMessageId(ope.getCode().getCode()), ope.getParameters());
		} else {
			throw re; // Just re-throw it otherwise since we can't handle it
		}
	
		return log;
    }

	/**
	 * Applies one definition to the context's resource when the resource type equals the
	 * definition's object type, its condition holds or is absent, and it has actions. Actions run
	 * in order. A variable action stores its evaluated value as a context attribute. A
	 * field-assignment action, when its own condition holds, evaluates each setter, writes and
	 * validates the value, and records it under the field name. A handled error on one setter is
	 * logged and the following setters still run.
	 */
	private static Map<String, TBCalcFieldResult> processOneCalculation(IEvaluationContext wfContext, ITBRuleDefinition item) throws Exception {

		String methodName = "processOneCalculation";
		
		long startTime = TBCalcLogUtil.logEnterAndReturnTime(TBCalcManager.class, methodName);
		
		Map<String, TBCalcFieldResult> fieldValAssignments = new HashMap<String, TBCalcFieldResult>();
		
		if (wfContext.getResource().getType().getName().equals(item.getObjectType()) && 
				(item.getCondition() == null || WFEvaluationUtil.evaluateCondition(wfContext, item.getCondition(), null))
				&& item.getActions() != null && item.getActions().size() != 0) { // Check Object Type
			
			for (ITBRuleAction op : item.getActions()) {
				// For debugging purpose
				ITBCalculationAction calcOp = (op instanceof ITBCalculationAction ? (ITBCalculationAction)op : null);
				if (calcOp != null) {
					((EvaluationContext)wfContext).setOperationName(calcOp.getName());
				}
				// Variable failures are not tied to a field, so they are recorded under
				// KEY_RESOURCE_ERR.
				if (TBCalcUtil.isVariable(calcOp) && calcOp.getVariableValue() != null) {
					try {
						Object variableValue = WFEvaluationUtil.evaluate(wfContext, calcOp.getVariableValue(), null);
						((EvaluationContext)wfContext).setAttribute(calcOp.getName(), variableValue);
					} catch (RuntimeException re) {
						TBCalcLog calcLog = handleRuntimeExcecptionDuringCalcActionProcessing(wfContext, re, item.getId(), null, null, null);
						if (calcLog != null) {
							populateCalcLog(wfContext, fieldValAssignments, TBCalcManager.KEY_RESOURCE_ERR, calcLog, re);
						}
					}
				} else if (TBCalcUtil.isFieldAssignment(calcOp)) {
					if (calcOp.getFieldSetters() != null && (calcOp.getCondition() == null || WFEvaluationUtil.evaluateCondition(wfContext, calcOp.getCondition(), null))) {
						for (IWFFieldSetter setter : calcOp.getFieldSetters()) {
							Object propertyNameObj = setter.getField().getField();
							final String propertyName = (propertyNameObj != null ? propertyNameObj.toString() : null);
							// The current value is read before the assignment, so
							// handleRuntimeExcecptionDuringCalcActionProcessing can restore it
							// after an InvalidPropertyException. The anonymous adapter exposes the
							// context resource with no process.
							final Object origVal = WFEvaluationUtil.getFieldValue(wfContext, new IResourcesResult.IWFResource() {
								
								@Override
								public Id getResourceId() {
									return wfContext.getResourceId();
								}
								
								@Override
								public Id getProcessId() {
									return null;
								}
								
								@Override
								public IGRCObject getGRCObject() {
								    try {
								        return wfContext.getResource();
								    } catch (Exception e) {
								        return null;
								    }
								}
								
								@Override
								public IWFProcess getProcess() {
									return null;
								}
							}, wfContext.getResource().getType(), propertyName, null, false);
							
							PropertyType propertyType = null;
							try {
								Object propertyValue = WFEvaluationUtil.evaluate(wfContext, setter.getValue(), null);
								// The setter's append flag is passed through, so the value is
								// either added to or replaces the existing content.
								WFUtil.setFieldValue(wfContext.getServiceFactory(), wfContext.getResource(), propertyName, propertyValue, wfContext.getOperationName(), setter.isAppend());
									
								// Make the sdk object in sync
								GRCObjectConverter.convertGRCToSDK(wfContext.getResource());
								
								// In case base currency is also used
								TBCalcUtil.populateBaseCurrencyAmount(wfContext.getResource());
								
								BundleType bundleType = MetadataCache.getBundleType(Helper.getBundleName(propertyName));
								
								// Fields in the System Fields and Core Attributes bundles get no
								// property type lookup, so they skip the extra base-currency step
								// and the in-memory validation below.
								if (!bundleType.getName().equals("System Fields") && !bundleType.getName().equals("Core Attributes")) {
									propertyType = MetadataCache.getPropertyType(bundleType.getName() + "." + Helper.getPropertyName(propertyName));
								}
								
								if (propertyType != null) {
	
									if (propertyType.getDataType() == 5) {
										// In case base currency is also used
										TBCalcUtil.populateBaseCurrencyAmount(wfContext.getResource());
									}
									
									// Performs the in-memory validation
									Property prop = ((GRCObjectImpl)wfContext.getResource()).getResource().getLatestVersion().getBundle(bundleType.getBundleTypeId()).getProperty(propertyType.getPropertyTypeId());
									// Validation runs on the SDK property in memory, told whether
									// the property already has an id. A validation failure is
									// thrown and handled by the catch blocks below, so the value
									// is not recorded as a result.
									prop.validate(prop.getPropertyId() != null);
								}
								
								((EvaluationContext)wfContext).setAttribute(calcOp.getName(), propertyValue);
								// Stored both as a context attribute under the action name, as
								// variable actions are, and as the field's result together with
								// the action name.
								fieldValAssignments.put(propertyName, new TBCalcFieldResult(propertyValue, calcOp.getName()));
									
							} catch (OpenpagesException oe) {
								// Checked SDK failures carry their own code and parameters, which
								// go straight into the calc log for this field.
								populateCalcLog(wfContext, fieldValAssignments, propertyName,
										new TBCalcLog(Helper.convert(TBRuleDefinitionId.class, item.getId()), new ErrorMessageId(oe.getCode()), oe.getParameters()), oe);
							} catch (RuntimeException re) {
								TBCalcLog calcLog = handleRuntimeExcecptionDuringCalcActionProcessing(wfContext, re, item.getId(), propertyType, propertyName, origVal);
								if (calcLog != null) {
									populateCalcLog(wfContext, fieldValAssignments, propertyName, calcLog, re);
								}
							} catch (AuroraException ae) {
								populateCalcLog(wfContext, fieldValAssignments, propertyName, new TBCalcLog(Helper.convert(TBRuleDefinitionId.class, item.getId()), new ErrorMessageId(ae.getErrorCode()), ae.getParameters()), ae);
							}
						}
					}
				}
			}
		}
		
		TBCalcLogUtil.logExit(TBCalcManager.class, methodName, startTime, null, new Object[] {
			"ResourceId:" + wfContext.getResourceId(), "Calc Definition:" + item.getName()
		});
		
		return fieldValAssignments;
	}
	
	/**
	 * Builds a paged hierarchical search for resources of objectTypeId that reach the context's
	 * resource through eval's reference. Parent references search top-down. Direct child and
	 * direct parent references are limited to one level; other references use eval's level when it
	 * has one. When eval is on the context's own type, the search is scoped to the context
	 * resource. Otherwise, a target of that same type is pinned by a Resource ID condition. Hard
	 * child and parent references add a chain of type criteria built from each reference path.
	 */
	static IResourcesResult reverseResolve(EvaluationContext context, IWFObjectsEval eval, Id objectTypeId, ITBRuleDefinition calcDef, final boolean includeWorkflowIds) throws Exception {
		String methodName = "reverseResolve";
		
		long startTime = TBCalcLogUtil.logEnterAndReturnTime(TBCalcManager.class, methodName);
		
		WFObjectReferenceType refT = eval.getReferenceType();
		HierFindResourceOptions options = new HierFindResourceOptions();
		options.setIsTopDown(WFObjectReferenceType.parent.equals(refT) || WFObjectReferenceType.directParent.equals(refT));
		if (WFObjectReferenceType.directChild.equals(refT) || WFObjectReferenceType.directParent.equals(refT)) {
			options.setLevel(1);
		} else if (eval.getLevel() != null) {
			options.setLevel(eval.getLevel());
		}
		if (eval.getHonorPrimary() != null) {
			options.setHonorPrimaryAssociation(eval.getHonorPrimary());
		}
		ContentTypeId contentTypeId = Helper.convert(ContentTypeId.class, objectTypeId);
		ContentTypeCriteria criteria = new ContentTypeCriteria(contentTypeId);
		options.addCriteria(criteria);
		
		boolean reverseFromTarget = eval.getObjectType().equals(context.getObjectType().getName());
		
		if (reverseFromTarget) { // Reverse resolution from the target object being processed
			options.setScopeResourceId(Helper.convert(ResourceId.class, context.getResourceId()));
			options.setScopeType(Helper.convert(ContentTypeId.class, context.getObjectType().getId()));
			// Adds a non-recursive criteria for the scope type when none exists, so the scope
			// resource's type takes part in the search.
			if (options.getCriteria(options.getScopeType()) == null) {
				ContentTypeCriteria scopeCriteria = new ContentTypeCriteria(options.getScopeType());
				scopeCriteria.setRecurseContentType(false);
				options.addCriteria(scopeCriteria);
			}
		}
		
		// The definition's condition is converted into an SDK condition group, using a context
		// that reports the definition's object type. If the conversion fails, it is logged and the
		// search runs without it. buildQueueRecursively evaluates the condition again on each
		// result before queuing.
		if (calcDef != null && calcDef.getCondition() != null) {
			
			try {
				EvaluationContext origContext = new EvaluationContext(context.getAccessToken(), context.getServiceFactory(), (Id)null, null) {
					@Override
					public ITypeDefinition getObjectType() {
						return getServiceFactory().createMetaDataService().getType(calcDef.getObjectType());
					}
				};
				ConditionGroup cGroup = new ConditionGroup();
				WFEvaluationUtil.applicabilityEvalToSDKCondition(origContext, calcDef.getCondition(), cGroup);
				criteria.addCondition(cGroup);
			} catch (Exception e) {
				TBCalcLogUtil.logError(TBCalcManager.class, methodName, new Object[] {
						"ResourceId:" + context.getResourceId(), "Objects Eval:" + mapper.writeValueAsString(eval), "Target Object Type ID:" + objectTypeId,
						"Calc Definition:" + (calcDef != null ? calcDef.getName() : ""), "Resulting Options:" + options
				}, e);
			}
			
		} 
		
		options.setReturnType(contentTypeId);
		options.setIncludeActiveWorkflows(includeWorkflowIds);
		// Results carry either active workflows or custom properties, never both.
		options.setIncludeCustomProperties(!includeWorkflowIds); // Either active workflow or the operator check against custom properties
		
		// Condition on the current resource ID when the target has the same type but is not the scope
		if (!reverseFromTarget && objectTypeId.equals(context.getObjectType().getId())) {
			criteria.addCondition(new SimpleCondition(MetadataCache.getPropertyType("Core Attributes.Resource ID").getPropertyTypeId(), 1, Helper.convert(ResourceId.class, context.getResourceId())));
		}
		// Handle Hard Reference
		if (WFObjectReferenceType.child.equals(refT) || WFObjectReferenceType.parent.equals(refT)) {
			// For a parent reference not scoped at the target, types in a path before the
			// context's type are left out. Example: path A/B/C with context type B skips A, adds B
			// pinned to the context resource, and adds C with B as its parent association.
			boolean skipFirstContentTypes = (WFObjectReferenceType.parent.equals(refT) && !reverseFromTarget); // FYI: reverseFromTarget only applies to same object type as target
			for (String path : eval.getReferencePaths()) {
				String[] ctStrs = path.split("/");
				ContentTypeId parentId = null;
				for (String ct : ctStrs) {
					ContentType contentType = MetadataCache.getContentType(ct);
					if (contentType == null) {
						throw new WFServiceException(WFException.INVALID_OBJECT_TYPE, Arrays.asList(ct), null);
					}
					if (WFObjectReferenceType.parent.equals(refT) && !reverseFromTarget && ct.equals(context.getObjectType().getName())) {
						skipFirstContentTypes = false;
					}
					
					ContentTypeCriteria ctCriteria = options.getCriteria(contentType.getContentTypeId());
					if (ctCriteria == null) {
						ctCriteria = new ContentTypeCriteria(contentType.getContentTypeId());
						// Types before the current object type in a parent path are not added
						if (!skipFirstContentTypes) {
							options.addCriteria(ctCriteria);
						}
						if (!reverseFromTarget && ct.equals(context.getObjectType().getName())) {
							ctCriteria.addCondition(new SimpleCondition(MetadataCache.getPropertyType("Core Attributes.Resource ID").getPropertyTypeId(), 
									1, Helper.convert(ResourceId.class, context.getResourceId())));
						}
					}
					if (parentId != null && !ctCriteria.getParentAssociations().contains(parentId)) {
						ctCriteria.addParentAssociation(parentId);
					}
					if (!skipFirstContentTypes) {
						parentId = contentType.getContentTypeId();
					}
					// For a child reference not scoped at the target, the walk stops at the
					// context's type. For example, A/B/C with context type B adds A, then B with A
					// as its parent, and ignores C.
					if (!reverseFromTarget && ct.equals(context.getObjectType().getName()) && WFObjectReferenceType.child.equals(refT)) {
						break;
					}
				}
			}
		}
		// Latest state only, no lock information, and ACL checking with mode 1, on top of the
		// criteria built above.
		options.setIncludeVersion(false);
		options.setLabelId(new LabelId(-1));
		options.setIncludeLocks(false);
		options.setCheckAclFor(1);
		IResourcesResult res = new PagedResourcesResult(context, options);
		
		TBCalcLogUtil.logExit(TBCalcManager.class, methodName, startTime, null, new Object[] {
			"ResourceId:" + context.getResourceId(), "Objects Eval:" + mapper.writeValueAsString(eval), "Target Object Type ID:" + objectTypeId,
			"Calc Definition:" + (calcDef != null ? calcDef.getName() : ""), "Result Count:" + res.getTotalResultCount(), "Resulting Options:" + options
		});
		
		return res;
	}
	
	/**
	 * Builds an event queue item holding the event's type id, the origin when one is given, and
	 * JSON options. The options keep the secondary-object filter if there is one, otherwise the
	 * field filter; with neither, the options content is left unset. The event type is passed as
	 * null in the JSON because the item type carries it, and convert(TBCalcQueue_) restores it
	 * from there.
	 */
	public static TBCalcQueue_ convert(Id resourceId, TBCalcQueueId origId, TBCalcAsyncRequestOptions options) throws JsonProcessingException {
		
		TBCalcQueue_ queueItem = new TBCalcQueue_();
		queueItem.setResourceId(Helper.convert(ResourceId.class, resourceId));
		queueItem.setType(options.getEventType().getTypeId());
		queueItem.setPriority(0);
		if (origId != null) {
			queueItem.setOriginCalcQueueId(origId);
		}
		if (options.getSecondaryObjectId() != null || options.getSecondaryObjectTypeId() != null) {
			// Keep the secondary object filter
			queueItem.setOptionsContent(mapper.writeValueAsString(new TBCalcAsyncRequestOptions(null, options.getSecondaryObjectTypeIds(), options.getSecondaryObjectId())));
		} else if (options.getFieldIds() != null) {
		    // Filter down the fields					   
		    queueItem.setOptionsContent(mapper.writeValueAsString(new TBCalcAsyncRequestOptions(null, options.getFieldIds())));
		}
		return queueItem;
	}
	
	/**
	 * Inverse of the other convert. It parses the options content when StringUtil.isGood accepts
	 * it, otherwise it starts from empty options. In both cases it sets the event type from the
	 * item's type id. Malformed JSON throws.
	 */
	public static TBCalcAsyncRequestOptions convert(TBCalcQueue_ queueItem) throws JsonParseException, JsonMappingException, IOException {
		TBCalcAsyncRequestOptions options = null;
		if (StringUtil.isGood(queueItem.getOptionsContent())) {
			options = mapper.readValue(queueItem.getOptionsContent(), TBCalcAsyncRequestOptions.class);
		} else {
			options = new TBCalcAsyncRequestOptions();
		}
		options.setEventType(TBCalcAsyncEventType.valueOf(queueItem.getType()));
		return options;
	}
}
