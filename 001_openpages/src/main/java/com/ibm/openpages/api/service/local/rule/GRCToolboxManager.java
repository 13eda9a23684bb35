/*
 * Reacts to repository trigger events by running calculation rules and queuing asynchronous
 * calculation and workflow refresh requests for the objects involved. processToolbox builds an
 * event from the trigger arguments through GRCTriggerManager and branches on its type. Create and
 * update events calculate synchronously through the rule service; relation, rename, move, delete
 * and copy events mostly queue asynchronous requests. Several events are handled in a pre call and
 * a post call: the pre call stores values (original primary parent, deleted node summaries, a
 * recalculation flag) as TriggerContext attributes under composed keys, and the post call reads
 * them back, so both calls must share one context. processRelationEvent and processWFSync are the
 * shared helpers for relation-changing events.
 */
package com.ibm.openpages.api.service.local.rule;

import com.google.common.collect.Sets;
import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.logging.LoggerFactory;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IField;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IResource;
import com.ibm.openpages.api.rule.TBRuleDefinitionType;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.IWorkflowService;
import com.ibm.openpages.api.service.ServiceFactory;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFTransitionContextInfo;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.resource.GRCObjectImpl;
import com.ibm.openpages.api.service.local.trigger.GRCObjectConverter;
import com.ibm.openpages.api.service.local.trigger.GRCTriggerManager;
import com.ibm.openpages.api.service.local.workflow.AbstractWFEvalVisitor;
import com.ibm.openpages.api.service.local.workflow.WFSyncEvalCollector;
import com.ibm.openpages.api.service.local.workflow.WFTraverseUtil;
import com.ibm.openpages.api.service.local.workflow.WorkflowServiceImpl;
import com.ibm.openpages.api.trigger.TriggerPositionType;
import com.ibm.openpages.api.trigger.events.AbstractEvent;
import com.ibm.openpages.api.trigger.events.AssociateResourceEvent;
import com.ibm.openpages.api.trigger.events.CopyResourceEvent;
import com.ibm.openpages.api.trigger.events.CreateResourceEvent;
import com.ibm.openpages.api.trigger.events.DeleteResourceEvent;
import com.ibm.openpages.api.trigger.events.DisassociateResourceEvent;
import com.ibm.openpages.api.trigger.events.MoveResourceEvent;
import com.ibm.openpages.api.trigger.events.ReassignPrimaryParentEvent;
import com.ibm.openpages.api.trigger.events.RenameResourceEvent;
import com.ibm.openpages.api.trigger.events.TriggerEventType;
import com.ibm.openpages.api.trigger.events.UpdateResourceEvent;
import com.ibm.openpages.api.workflow.IWFActivity;
import com.ibm.openpages.api.workflow.IWFObjectFieldEval;
import com.ibm.openpages.api.workflow.IWFObjectsEval;
import com.ibm.openpages.api.workflow.IWFProcess;
import com.ibm.openpages.api.workflow.IWFProcessDefinition;
import com.ibm.openpages.api.workflow.WFActivityType;
import com.ibm.openpages.api.workflow.WFObjectReferenceType;
import com.openpages.aurora.common.objectid.TBRuleDefinitionId;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.metadata.BundleType;
import com.openpages.sdk.metadata.ContentTypeSummary;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceNodeSummary;
import com.openpages.sdk.repository.ResourceNotFoundException;
import com.openpages.sdk.repository.ResourceOptions;
import com.openpages.sdk.repository.ResourceSet;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.toolbox.TBCalcPropertyDef;
import com.openpages.sdk.toolbox.TBCalcPropertyDefCache;
import com.openpages.sdk.trigger.TriggerContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;

/**
 * The manager of processing toolboxes, like calculation rule
 *
 */

public class GRCToolboxManager
{
    /**
     * Used only for the debug message written when calculation is switched off in the registry.
     */
    private static final Log logger = LoggerFactory.getLoggerFactory().getLogger();

    /**
     * Session that every service call in this class runs under; it is bound into a fresh API
     * Context on each processToolbox call and used directly for repository lookups.
     */
    private OpenpagesSession _session;

    public GRCToolboxManager(OpenpagesSession session) {
        _session = session;
    }

    /**
     * Visitor over a rule's evaluation tree that decides whether the rule reads only attributes of
     * the object being created. It starts true and, because of the guard on the flag, never turns
     * back to true once a node clears it.
     */
    static class PreCreationCalcChecker extends AbstractWFEvalVisitor
    {
        boolean calculable = true;

        @Override
        public void visit(IWFObjectsEval node)
        {
            if (calculable)
            {
                // A null reference type counts as self, so only an explicit non-self reference (a
                // parent or child, for example) makes the rule unusable before creation.
                if (node.getReferenceType() != null && !WFObjectReferenceType.self.equals(node.getReferenceType()))
                {
                    calculable = false;
                }
                else if (node instanceof IWFObjectFieldEval) {
                    String field = ((IWFObjectFieldEval) node).getField();
                    // Self fields outside the "System Fields" group leave the flag unchanged.
                    // Inside that group only names ending in Name or Description pass, so "System
                    // Fields.Name" keeps it true while "System Fields.Location" sets it false.
                    if (field.startsWith("System Fields")) {
                        calculable = field.endsWith("Name") || field.endsWith("Description");
                    }
                }
            }
        }

        /**
         * Read after TBCalcUtil.traverseEval has walked every node; if the walk stopped early, it
         * reflects only the nodes visited so far.
         */
        boolean isCalculable()
        {
            return calculable;
        }
    }

    /**
     * Process trigger for toolboxes with objects are created/updated based on the given toolbox metadata (such as a rule)
     */
    public Resource processToolbox(Object[] args, String operation, String methodSig, TriggerContext context, boolean isPost) throws Exception {

    	// Stays null unless a post-event path saved the object through processCalculations, in
    	// which case the SDK form of the saved object is returned to the trigger caller.
    	Resource ret = null;

		//skip search and query object
		if ("search.objects".equals(operation) || "query.objects".equals(operation)) {
			return ret;
		}

    	// The registry value defaults to true when unset; when it is false no event is built and
    	// null is returned.
    	if (!Registry.getBooleanValue("/OpenPages/Platform/Calculation/Enabled", true)) {
    		logger.debug("Skip Calculation based on the registry setting.");
    		return ret;
    	}

    	// Each call builds its own Context bound to the session, so every service created below
    	// acts under the same session.
    	Context apiContext = new Context();
    	apiContext.put(Context.SERVICE_SESSION, _session);
		IServiceFactory factory = ServiceFactory.getServiceFactory(apiContext);
		RepositoryService rs = _session.getRepositoryService();
		// Cast to the implementation because processCalculations and requestAsyncCalculations are
		// called on it throughout this class.
		TBRuleServiceImpl tbrs = (TBRuleServiceImpl)factory.createRuleService();
		IWorkflowService wfs = factory.createWorkflowService();

		// The operation is stored on the context before createEvent is called with that same
		// context.
		context.setOperation(operation);
		AbstractEvent event = GRCTriggerManager.createEvent(_session, context, args, isPost ?
				                                                                        TriggerPositionType.POST : TriggerPositionType.PRE);
		// Event types not listed in the switch fall to default and return null without any
		// calculation.
		TriggerEventType eventType = event.getTriggerEventType();

		switch (eventType) {
		case CREATE_OBJECT:
			CreateResourceEvent createEvent = (CreateResourceEvent)event;
			IResource res = createEvent.getCreatedResource();
			// Runs only in the post call and only for GRC objects. A create nested inside an outer
			// create-with-relations event is skipped, because the CREATE_OBJECT_W_RELATIONS branch
			// handles calculations for that case.
			if(isPost && (res instanceof IGRCObject) && !createEvent.hasOuterCreateWithRelationsEvent()) {
				IGRCObject grcObj = (IGRCObject)res;
				// find out the calculations based on the grc object's content type id
				List<Id> calcDefIds = tbrs.getRuleDefinitionsByType(grcObj.getType().getId()).stream().filter(item -> TBRuleDefinitionType.calculation.equals(item.getType())).map(item -> item.getId()).collect(Collectors.toList());
				if(!calcDefIds.isEmpty()) {
					// Base currency amounts are filled in first so the calculations read them; the
					// saved object returned by processCalculations becomes the result.
					TBCalcUtil.populateBaseCurrencyAmount(grcObj);
					IGRCObject savedGRCObj = tbrs.processCalculations(grcObj, calcDefIds, true, true);
					ret = GRCObjectConverter.convertGRCToSDK(savedGRCObj);
				}
			}
			break;

		case UPDATE_OBJECT:
			UpdateResourceEvent updateEvent = (UpdateResourceEvent)event;
			res = updateEvent.getResource();
			if ((res instanceof IGRCObject)) {
				IGRCObject grcObj = (IGRCObject)res;
				// property types changed on the object
				List<PropertyTypeId> changedProps = ((GRCObjectImpl) grcObj).getResource().getChangedPropertyTypeIds();
				// The post call only queues workflow syncs and asynchronous work for the changed
				// fields; the pre call runs the synchronous calculations on the object before it
				// is saved.
				if(isPost) 	{
					//calculate workflow value for run time sync
					List<Id> changedIds = changedProps != null ? changedProps.stream()
							.map(id -> Helper.convert(id)).collect(Collectors.toList()) : null;
					// A null or empty change list means nothing is done in the post call, not even
					// the asynchronous UPDATE request.
					if (changedIds != null && changedIds.size() > 0) {

						List<IWFProcess> wfProcesses = wfs.getActiveProcesses(grcObj.getId());
						//if wf transition start or command trigger, sync wf field
						if (wfProcesses != null && wfProcesses.size() > 0) {
							// Only the first active process of the object is considered.
							IWFProcess proc = wfProcesses.get(0);
							IWFProcessDefinition procDef = wfs.getProcessDefinitionByVersionId(proc.getProcessVersionId());
							// Transition info exists while a workflow transition for this object
							// is in progress. If there is none but the process has a current
							// activity, info is built from that activity and inTransition becomes
							// false, which selects the immediate sync path below.
							WFTransitionContextInfo wfTransitionInfo = WFTransitionContextInfo.getTransitionInfo(grcObj.getId());
							boolean inTransition = true;

							if (wfTransitionInfo == null && proc != null && proc.getCurrentActivityInstance() != null) {
								inTransition = false;
								wfTransitionInfo = new WFTransitionContextInfo(proc.getId(), proc.getProcessVersionId(), proc.getCurrentActivityInstance().getActivityId());
							}

							if (wfTransitionInfo != null) {
								// The collector is restricted to self references and to the ids of
								// the fields that changed, so it gathers only workflow evaluations
								// that depend on those fields.
								WFSyncEvalCollector collector = new WFSyncEvalCollector(factory, WFObjectReferenceType.self, null, new HashSet<>(changedIds));

								// Replaces the definition fetched above with the one for the
								// transition info's version id, which is the version the activity
								// id belongs to.
								procDef = wfs.getProcessDefinitionByVersionId(wfTransitionInfo.getProcessVersionId());
								// Nothing is synced when the activity is an end activity;
								// otherwise traversal starts from that single activity.
								if (wfTransitionInfo.getActivityId() != null && !WFActivityType.end.equals(procDef.getActivity(wfTransitionInfo.getActivityId()).getType())) {
									WFTraverseUtil.traverseEvalForProcessSync(collector, procDef, Collections.singleton(wfTransitionInfo.getActivityId()));

									//If has field need to sync, sync wf field
									if (!collector.getTypedFields().isEmpty()) {
										// During a transition the refresh is deferred as a
										// WF_REFRESH request carrying the changed ids; outside a
										// transition it is done now.
										if (inTransition) {
											tbrs.requestAsyncCalculations(grcObj.getId(), null, new TBCalcAsyncRequestOptions(TBCalcAsyncEventType.WF_REFRESH, changedIds));
										} else {
											//Real time sync single object
											boolean enableAutoSyncWF = Registry.getBooleanValue("/OpenPages/Platform/Calculation/Refresh Workflow Information Automatically", true);
											// With automatic refresh on (the default), the whole
											// process is synced without an ACL check; with it off,
											// only automatic transitions of the current activity
											// are run.
											if(enableAutoSyncWF) {
												((WorkflowServiceImpl)wfs).syncProcessWOAclCheck(wfTransitionInfo.getProcessId());
											} else {
												IWFActivity activity = procDef.getActivity(wfTransitionInfo.getActivityId());
												if (activity.hasAutomaticTransitions()) {
													((WorkflowServiceImpl)wfs).processAutomaticTransition(proc);
												}
											}
										}
									}
								}
							}
						}



						//update operation should trigger async calculation
						tbrs.requestAsyncCalculations(grcObj.getId(), null, new TBCalcAsyncRequestOptions(TBCalcAsyncEventType.UPDATE, changedIds));
					}
				} else {
					// Pre-save path: starts from every calculation rule defined for the object's
					// type.
					List<Id> calcDefIds = tbrs.getRuleDefinitionsByType(grcObj.getType().getId()).stream().filter(item -> TBRuleDefinitionType.calculation.equals(item.getType())).map(item -> item.getId()).collect(Collectors.toList());
					// Unless the registry forces recalculation on every save (default false), a
					// rule is kept only if one of its inputs changed or it uses context-sensitive
					// attributes.
					if (!Registry.getBooleanValue("/OpenPages/Platform/Calculation/Always Recalculate on the Object Save", false)) {
						calcDefIds = calcDefIds.stream().filter(id -> {
							List<TBCalcPropertyDef> propOnCalcItem = TBCalcPropertyDefCache.getCache().getPropertyDefCacheByRuleId(Helper.convert(TBRuleDefinitionId.class,id));
							// Property definitions with reference type 2 form the set of this
							// rule's fields that is compared with the changed properties; a rule
							// with no cached definitions gets an empty set.
							Set<PropertyTypeId> inputsFromTarget = propOnCalcItem != null ? propOnCalcItem.stream().filter(prop -> prop.getReferenceType().intValue() == 2)
									.map(prop -> prop.getPropertyDefId())
									.collect(Collectors.toSet()) : Collections.emptySet();
							// expand nested bundle fields
							Set<PropertyTypeId> inputsFromTargetExpanded = new HashSet<>(inputsFromTarget);
							// A field whose type has a nested bundle also adds every member field
							// of that bundle. For example, with input bundle B holding members m1
							// and m2, a change to m1 alone still matches.
							inputsFromTarget.forEach(pTypeId -> {
								BundleType currType = MetadataCache.getPropertyType(pTypeId).getNestedBundleType();
								if (currType != null) {
									inputsFromTargetExpanded.addAll((Collection) currType.getPropertyTypes().stream().map(pType -> pType.getPropertyTypeId()).collect(Collectors.toSet()));
								}
							});
							// No changed properties (null list) means no input changed.
							boolean changed = changedProps != null && Sets.intersection(new HashSet<>(changedProps), inputsFromTargetExpanded).size() > 0;
							if (!changed) {
								// check whether the calculation uses context sensitive attributes
								TBCalcContextAttrsChecker vistor = new TBCalcContextAttrsChecker();
								try {
									TBCalcUtil.traverseEval(vistor, TBRuleDefinitionCache.getCache().getRuleDefinition(id, false));
								}
								catch(Exception e) { }
								changed = vistor.hasContextSensitiveAttrs();
							}
							return changed;
						}).collect(Collectors.toList());
					}
					// Runs the kept rules with the first flag false, the same flag the
					// pre-creation path uses; the returned object is not used here.
					if(!calcDefIds.isEmpty()) {
						TBCalcUtil.populateBaseCurrencyAmount(grcObj);
						tbrs.processCalculations(grcObj, calcDefIds, false, true);
					}
				}
			}
			break;

		case CREATE_OBJECT_W_RELATIONS:
			// Here the event's resource is the object about to be created; in the post call the
			// created resource is taken instead.
			createEvent = (CreateResourceEvent)event;
			res = createEvent.getResource();
			if (res instanceof IGRCObject) {
				IGRCObject grcObj = (IGRCObject)res;

				// find out the calculations based on the grc object's content type id
				List<Id> calcDefIds = tbrs.getRuleDefinitionsByType(grcObj.getType().getId()).stream().filter(item -> TBRuleDefinitionType.calculation.equals(item.getType())).map(item -> item.getId()).collect(Collectors.toList());
				if(!calcDefIds.isEmpty()) {
					// check if all calculations can be calculated before creation (by checking if the rule definition expressions only contain the attributes of self)
					boolean preCreateCalculable = calcDefIds.stream().allMatch(id -> {
						PreCreationCalcChecker vistor = new PreCreationCalcChecker();
						try {
							TBCalcUtil.traverseEval(vistor, TBRuleDefinitionCache.getCache().getRuleDefinition(id, false));
						}
						catch(Exception e) { }
						return vistor.isCalculable();
					});
					
					// The key is the event name plus ".recalc.on.", the parent folder id and the
					// object name, because the object may have no id before creation. For an
					// object named X in folder F it reads "<event name>.recalc.on.F.X", and the
					// pre and post calls must build the same key.
					Object recalcPostObj = context.getContextAttribute(TriggerEventType.CREATE_OBJECT_W_RELATIONS.getName() + ".recalc.on." + grcObj.getParentFolder().getId() + "." + grcObj.getName());
					// Missing attribute means no recalculation was requested.
					boolean recalcPost = recalcPostObj != null ? Boolean.valueOf(recalcPostObj.toString()) : false;
						
					// when the calculations only depend on the object itself, calculate in the pre event and create the object with the values;
					// otherwise, or when the pre calculation is marked for recalculation, calculate in the post event
					if(preCreateCalculable && !isPost) {
						TBCalcUtil.populateBaseCurrencyAmount(grcObj);
						grcObj = tbrs.processCalculations(grcObj, calcDefIds, false, false);
						// mark the object for recalculation in the post event
						if (grcObj.hasCalcLogs()) {
							context.addContextAttribute(TriggerEventType.CREATE_OBJECT_W_RELATIONS.getName() + ".recalc.on." + grcObj.getParentFolder().getId() + "." + grcObj.getName(), Boolean.TRUE.toString());
						}
					}
					else if((recalcPost || !preCreateCalculable) && isPost) {
						grcObj = (IGRCObject)createEvent.getCreatedResource();
						// reload the object if its stored version differs from the created one
						ResourceSummary summary = rs.getResourceSummary(Helper.convert(ResourceId.class, grcObj.getId()));
						if (!summary.getVersionId().equals(((GRCObjectImpl)grcObj).getResource().getVersionId())) {
							grcObj = factory.createResourceService().getGRCObject(grcObj.getId());
						}
						else {
							TBCalcUtil.populateBaseCurrencyAmount(grcObj);
						}						
						// Both flags true, as on the other post paths; the saved result is
						// returned to the caller.
						IGRCObject savedGRCObj = tbrs.processCalculations(grcObj, calcDefIds, true, true);
						ret = GRCObjectConverter.convertGRCToSDK(savedGRCObj);
					}
				}
				// Every post create-with-relations queues a CREATE_W_RELATION request, even when
				// the object's type has no calculation rules.
				if (isPost) {
					grcObj = (IGRCObject)createEvent.getCreatedResource();
					tbrs.requestAsyncCalculations(grcObj.getId(), null, new TBCalcAsyncRequestOptions(TBCalcAsyncEventType.CREATE_W_RELATION));
				}
			}
			break;
		case ASSOCIATE_OBJECTS:
			AssociateResourceEvent assocEvent = (AssociateResourceEvent)event;
			// processRelationEvent returns at once for pre calls, so association work happens only
			// after the change.
			processRelationEvent(context, event, assocEvent.getParents(), assocEvent.getChildren(), factory);
			break;
		case DISASSOCIATE_OBJECTS:
			DisassociateResourceEvent dissaocEvent = (DisassociateResourceEvent)event;
			processRelationEvent(context, event, dissaocEvent.getParents(), dissaocEvent.getChildren(), factory);
			break;
		case REASSIGN_PRIMARY_PARENT:
			ReassignPrimaryParentEvent reassignEvent = (ReassignPrimaryParentEvent)event;
			// The pre call records the child's current primary parent, keyed by the event name and
			// child id, because after the reassignment it can no longer be read.
			if(!isPost) {
				ResourceId primaryParentId = rs.getPrimaryParentId(Helper.convert(ResourceId.class, reassignEvent.getChild()));
				if(primaryParentId != null) {
					context.addContextAttribute(TriggerEventType.REASSIGN_PRIMARY_PARENT.getName() + ".originalPrimary." + reassignEvent.getChild(), primaryParentId);
				}
			} else {
				ResourceId origPrimary = (ResourceId)context.getContextAttribute(TriggerEventType.REASSIGN_PRIMARY_PARENT.getName() + ".originalPrimary." + reassignEvent.getChild());
				// Compares the stored original parent with the new one; a null original differs
				// from any non-null new parent, so the relation is processed with only the new
				// parent in that case.
				if(!Objects.equals(Helper.convert(origPrimary), reassignEvent.getParent())) { // primary parent changed
					// The new parent must come first: processRelationEvent treats the first parent
					// as gained and the rest as lost.
					List<Id> parents = origPrimary != null ? Arrays.asList(reassignEvent.getParent(), Helper.convert(origPrimary)) : Collections.singletonList(reassignEvent.getParent());
					processRelationEvent(context, event, parents, Collections.singletonList(reassignEvent.getChild()), factory);
				}
			}
			break;

		case RENAME_OBJECT:
		case RENAME_OBJECTS:
			RenameResourceEvent renEvent = (RenameResourceEvent)event;
			if (isPost) {
				ResourceId sourceId = Helper.convert(ResourceId.class, renEvent.getSourceId());
				// Only file resources with a content type are processed; anything else does
				// nothing.
				ContentTypeSummary cType = rs.isFile(sourceId) ? rs.getContentType(sourceId) : null;
				if (cType != null) {
					PropertyType namePType = MetadataCache.getPropertyType("System Fields.Name");
					PropertyType locPType = MetadataCache.getPropertyType("System Fields.Location");

					// Definitions with reference type 2 for the object's content type are narrowed
					// to those on Name or Location, the two system fields a rename changes.
					List<TBCalcPropertyDef> refs = TBCalcPropertyDefCache.getCache().getPropertyDefCacheByContentAndRefType(cType.getContentTypeId(), 2);
					if (refs != null) {
						List<Id> calcDefIds = refs.stream().filter(item ->
								                                           // System Fields.Name or System Fields.Location are changed when Object renamed
								                                           namePType.getPropertyTypeId().equals(item.getPropertyDefId())
										                                           || locPType.getPropertyTypeId().equals(item.getPropertyDefId())).map(item ->
								Helper.convert(item.getRuleDefId())).collect(Collectors.toList());
						if (!calcDefIds.isEmpty()) {
							// Rules that read Name or Location are recalculated at once on a
							// freshly loaded object.
							tbrs.processCalculations(factory.createResourceService().getGRCObject(renEvent.getSourceId()), calcDefIds, true, true);
						}
					}
					//Process WF refresh of renamed rule object
					processWFSync(factory, renEvent.getSourceId(), TBCalcAsyncEventType.WF_REFRESH_RENAME, null);

					// A bulk rename queues a MOVE request; a single rename queues an UPDATE
					// listing the Name and Location property ids as the changed fields.
					if (TriggerEventType.RENAME_OBJECTS.equals(eventType)) {
						tbrs.requestAsyncCalculations(renEvent.getSourceId(), null, new TBCalcAsyncRequestOptions(TBCalcAsyncEventType.MOVE));
					}
					else {
						tbrs.requestAsyncCalculations(renEvent.getSourceId(), null, new TBCalcAsyncRequestOptions(TBCalcAsyncEventType.UPDATE,
								                                                                                          Arrays.asList(Helper.convert(namePType.getPropertyTypeId()), Helper.convert(locPType.getPropertyTypeId()))));
					}
				}
			}
			break;
		case MOVE_OBJECT:
		case MOVE_OBJECTS:
			// The source is converted to a ResourceId once; its string form is part of the context
			// key shared by the pre and post calls.
			MoveResourceEvent movEvent = (MoveResourceEvent)event;
			ResourceId sourceId = Helper.convert(ResourceId.class, movEvent.getSourceId());
			ContentTypeSummary cType = null;
			try {
				// A source that no longer exists leaves cType null, so the event is ignored.
				cType = rs.isFile(sourceId) ? rs.getContentType(sourceId) : null;
			}
			catch(ResourceNotFoundException e) { }

			if (cType != null) {
				// The key uses the event's own type name, so pre and post calls find each other
				// only when both report the same move type.
				if (!isPost) {
					ResourceId primaryParentId = rs.getPrimaryParentId(sourceId);
					if(primaryParentId != null) {
						context.addContextAttribute(event.getTriggerEventType().getName() + ".originalPrimary." + sourceId, primaryParentId);
					}
				} else {
					// Post call: rules on the moved object's type that read Location are
					// recalculated synchronously.
					PropertyType locPType = MetadataCache.getPropertyType("System Fields.Location");
					// Process refreshing of System Fields.Location if Moved object involves calc
					List<TBCalcPropertyDef> refs = TBCalcPropertyDefCache.getCache().getPropertyDefCacheByContentAndRefType(cType.getContentTypeId(), 2);
					if (refs != null) {
						List<Id> calcDefIds = refs.stream().filter(item -> locPType.getPropertyTypeId().equals(item.getPropertyDefId())).map(item -> Helper.convert(item.getRuleDefId())).collect(Collectors.toList());
						if (!calcDefIds.isEmpty()) {
							tbrs.processCalculations(factory.createResourceService().getGRCObject(Helper.convert(sourceId)), calcDefIds, true, true);
						}
					}
					
					// Process refreshing of workflow object if Moved source object has Workflow field
					processWFSync(factory, Helper.convert(sourceId), TBCalcAsyncEventType.WF_REFRESH_MOVE, null);

					// Only bulk moves queue a MOVE request for calculations depending on the moved
					// object.
					if(TriggerEventType.MOVE_OBJECTS.equals(eventType)) {
						// refresh calculations dependent on the moved object
						tbrs.requestAsyncCalculations(Helper.convert(sourceId), null, new TBCalcAsyncRequestOptions(TBCalcAsyncEventType.MOVE));
					}

					// The relation change is processed only when the target is a file with a
					// content type; the new target is listed first so it is treated as the gained
					// parent and the original primary as the lost one.
					ResourceId targetId = Helper.convert(ResourceId.class, movEvent.getTargetId());
					ContentTypeSummary parentCType = rs.isFile(targetId) ? rs.getContentType(targetId) : null;
					if (parentCType != null) {
						ResourceId origPrimary = (ResourceId)context.getContextAttribute(event.getTriggerEventType().getName() + ".originalPrimary." + sourceId);
						// process the relation change for both the new target and the original primary parent
						List<Id> parents = origPrimary != null ? Arrays.asList(movEvent.getTargetId(), Helper.convert(origPrimary)) : Collections.singletonList(movEvent.getTargetId());
						processRelationEvent(context, event, parents, Collections.singletonList(Helper.convert(sourceId)), factory);
					}
				}
			}
			break;
		case DELETE_OBJECTS:
			DeleteResourceEvent delEvent = (DeleteResourceEvent)event;
			// The pre call looks up each id in a named resource set and stores its node summary
			// while it still exists; ids without a content type are not stored.
			if(!isPost) {
				ResourceSet set = rs.getSet("SOX.ProjectDefault");
				for(Id delId:delEvent.getResourceIds()) {
					ResourceNodeSummary node = rs.getNodeSummary(set.getSetId(), Helper.convert(ResourceId.class, delId), 0);
					if(node.getContentTypeId() != null) {
						context.addContextAttribute(TriggerEventType.DELETE_OBJECTS.getName() + "." + delId, node);
					}
				}
			} else {
				for(Id delId:delEvent.getResourceIds()) {
					// Post call reads back the stored summaries; ids the pre call did not store
					// are skipped.
					ResourceNodeSummary delNode = (ResourceNodeSummary)context.getContextAttribute(TriggerEventType.DELETE_OBJECTS.getName() + "." + delId);
					if(delNode != null && delNode.getContentTypeId() != null) {
						// Definitions with reference type 3 on the deleted object's content type.
						List<TBCalcPropertyDef> refs = TBCalcPropertyDefCache.getCache().getPropertyDefCacheByContentAndRefType(delNode.getContentTypeId(), 3);
						for(ResourceId parentId:delNode.getParents()) {
							if (refs != null) {
								// For each former parent, only rules whose object type name equals
								// the parent's content type name are queued as UPDATE; the
								// parent's type is fetched only when such definitions exist.
								ContentTypeSummary contentType = rs.getContentType(parentId);
								List<Id> calcDefIds = refs.stream().map(item -> Helper.convert(item.getRuleDefId())).filter(id ->
										                                                                                            contentType.getName().equals(tbrs.getRuleDefinition(id, false).getObjectType())).collect(Collectors.toList());
								if(!calcDefIds.isEmpty()) {
									tbrs.requestAsyncCalculations(Helper.convert(parentId), calcDefIds, new TBCalcAsyncRequestOptions(TBCalcAsyncEventType.UPDATE));
								}
							}
							//Process workflow object synchronization
							processWFSync(factory, Helper.convert(parentId), TBCalcAsyncEventType.WF_REFRESH_CHILD, Collections.singleton(MetadataCache.getContentType(delNode.getContentTypeId()).getName()));

							// Each parent also gets a DELETE request naming the deleted content
							// type, whether or not rule definitions were found.
							tbrs.requestAsyncCalculations(Helper.convert(parentId), null, new TBCalcAsyncRequestOptions(TBCalcAsyncEventType.DELETE, Collections.singletonList(Helper.convert(delNode.getContentTypeId())), null));
						}
					}
				}
			}
			break;
		case COPY_OBJECT:
		case COPY_OBJECTS:
			CopyResourceEvent copyEvent = (CopyResourceEvent)event;
			// Post call only; the copy is processed only if it is a file with a content type.
			if (isPost) {
				ResourceId copiedObjectId = Helper.convert(ResourceId.class, copyEvent.getCopiedObjectId());
				ContentTypeSummary contentType = rs.isFile(copiedObjectId) ? rs.getContentType(copiedObjectId) : null;
				if (contentType != null) {
					// All calculation rules for the copy's type run synchronously on the copied
					// object, then a COPY request is queued for it regardless of whether any rule
					// exists.
					List<Id> calcDefIds = tbrs.getRuleDefinitionsByType(Helper.convert(contentType.getContentTypeId())).stream().filter(item -> TBRuleDefinitionType.calculation.equals(item.getType())).map(item -> item.getId()).collect(Collectors.toList());
					if (!calcDefIds.isEmpty()) {
						tbrs.processCalculations(factory.createResourceService().getGRCObject(copyEvent.getCopiedObjectId()), calcDefIds, true, true);
					}
					tbrs.requestAsyncCalculations(copyEvent.getCopiedObjectId(), null, new TBCalcAsyncRequestOptions(TBCalcAsyncEventType.COPY));
				}
			}
			break;
		default:
			break;
		}
		
		
		// Null for every path except the create and create-with-relations post paths that saved a
		// calculated object.
		return ret;
    }


    /**
     * Handle Rule recalculation need for association, disassociation, reassign, move objects
     * involves both objects with calculation Field
     */
    private void processRelationEvent(TriggerContext context, AbstractEvent event, List<Id> parents, List<Id> children, IServiceFactory factory) throws Exception {

    	// Relation processing works from both sides: each parent gets rules that read its
    	// children's types, and each child gets rules that read its parents' types.
    	TBRuleServiceImpl tbrs = (TBRuleServiceImpl)factory.createRuleService();
		// Pre calls and relations made inside an outer create-with-relations event are ignored.
		if (!event.getPosition().equals(TriggerPositionType.POST) || event.hasOuterCreateWithRelationsEvent()) {
			return;
		}
		
        // Parents and children are looked up together, so each id's content type is fetched once
        // into the map.
        List<Id> resIds = new ArrayList<>(parents);
        resIds.addAll(children);

        ResourceOptions resOptions = new ResourceOptions();
        resOptions.setRetrieveVersions(0);
		// A lookup that throws maps the id to null instead of aborting.
		Map<Id, ContentTypeSummary> involvedResMap = resIds.stream().collect(Collectors.toMap(Function.identity(),
		                                                                                      id -> {
			                                                                                      try {
				                                                                                      return _session.getRepositoryService().getContentType(
						                                                                                      Helper.convert(ResourceId.class, id));
			                                                                                      }
			                                                                                      catch(Exception e) {
				                                                                                      return null;
			                                                                                      }
		                                                                                      }));

		// find dependent calculations
		Set<String> parentObjectTypes = parents.stream().map(id -> involvedResMap.get(id).getName()).collect(Collectors.toSet());
		// Type names, not ids, are collected, so several children of one type give a single entry.
		Set<String> childObjectTypes = children.stream().map(id -> involvedResMap.get(id).getName()).collect(Collectors.toSet());

		// for reassign and move events the first parent is the new one and the others are the original ones
		for(Id parentId:parents) {
			// For this parent, definitions with reference type 3 are gathered for every child
			// type. For child types {A, B} and a parent of type P, only rules whose object type is
			// P remain.
			List<TBCalcPropertyDef> allRefs = new ArrayList<TBCalcPropertyDef>();
			childObjectTypes.stream().forEach(typeName -> {
				List<TBCalcPropertyDef> refs = TBCalcPropertyDefCache.getCache().getPropertyDefCacheByContentAndRefType(MetadataCache.getContentType(typeName).getContentTypeId(), 3);
				if (refs != null) {
					allRefs.addAll(refs);
				}
			});
			List<Id> calcDefIds = allRefs.stream().map(item -> Helper.convert(item.getRuleDefId())).filter(id ->
					                                                                                               involvedResMap.get(parentId).getName().equals(tbrs.getRuleDefinition(id, false).getObjectType())).collect(Collectors.toList());
			if(!calcDefIds.isEmpty()) {
				tbrs.requestAsyncCalculations(parentId, calcDefIds, new TBCalcAsyncRequestOptions(TBCalcAsyncEventType.UPDATE));
			}

			//Process workflow object real time value synchronization
			processWFSync(factory, parentId, TBCalcAsyncEventType.WF_REFRESH_CHILD, childObjectTypes);

			// Associate and disassociate use one event type for every parent; for reassign and
			// move the first parent gains the children (ASSOC_CHILDREN) and the others lose them
			// (DISSOC_CHILDREN).
			TBCalcAsyncEventType eventType;
			if (event.getTriggerEventType().equals(TriggerEventType.ASSOCIATE_OBJECTS)) {
				eventType = TBCalcAsyncEventType.ASSOC_CHILDREN;
			} else if (event.getTriggerEventType().equals(TriggerEventType.DISASSOCIATE_OBJECTS)) {
				eventType = TBCalcAsyncEventType.DISSOC_CHILDREN;
			} else {
				eventType = parentId.equals(parents.get(0)) ? TBCalcAsyncEventType.ASSOC_CHILDREN : TBCalcAsyncEventType.DISSOC_CHILDREN;
			}
			// One request per distinct child type, each naming that type's content type id.
			for(String childObjType:childObjectTypes) {
				tbrs.requestAsyncCalculations(parentId, null, new TBCalcAsyncRequestOptions(eventType, Collections.singletonList(Helper.convert(MetadataCache.getContentType(childObjType).getContentTypeId())), null));
			}
		}

		for(Id childId:children) {
			// For this child, definitions with reference type 4 are gathered for every parent
			// type, plus every definition with reference type 7 whatever its type; the list is
			// then filtered to rules whose object type is the child's type.
			List<TBCalcPropertyDef> allRefs = new ArrayList<TBCalcPropertyDef>();
			parentObjectTypes.stream().forEach(typeName -> {
				List<TBCalcPropertyDef> refs = TBCalcPropertyDefCache.getCache().getPropertyDefCacheByContentAndRefType(MetadataCache.getContentType(typeName).getContentTypeId(), 4);
				if (refs != null) {
					allRefs.addAll(refs);
				}
			});
			List<TBCalcPropertyDef> prefsInputs = TBCalcPropertyDefCache.getCache().getPropertyDefCacheByReferenceType(7);
			if (prefsInputs != null) {
				allRefs.addAll(prefsInputs);
			}
			
			List<Id> calcDefIds = allRefs.stream().map(item -> Helper.convert(item.getRuleDefId())).filter(id ->
					                                                                                               involvedResMap.get(childId).getName().equals(tbrs.getRuleDefinition(id, false).getObjectType())).collect(Collectors.toList());
			if(!calcDefIds.isEmpty()) {
				tbrs.requestAsyncCalculations(childId, calcDefIds, new TBCalcAsyncRequestOptions(TBCalcAsyncEventType.UPDATE));
			}

			//Process workflow object real time value synchronization
			processWFSync(factory, childId, TBCalcAsyncEventType.WF_REFRESH_PARENT, parentObjectTypes);

			// when reassigning the primary parent or moving objects, the child is associated to the first parent and disassociated from the others
			if (!event.getTriggerEventType().equals(TriggerEventType.REASSIGN_PRIMARY_PARENT) && !event.getTriggerEventType().equals(TriggerEventType.MOVE_OBJECT) && !event.getTriggerEventType().equals(TriggerEventType.MOVE_OBJECTS)) {
				// Associate and disassociate send one request per distinct parent type.
				for(String parentObjType:parentObjectTypes) {
					tbrs.requestAsyncCalculations(childId, null, new TBCalcAsyncRequestOptions(event.getTriggerEventType().equals(TriggerEventType.ASSOCIATE_OBJECTS) ? TBCalcAsyncEventType.ASSOC_PARENTS : TBCalcAsyncEventType.DISSOC_PARENTS, Collections.singletonList(Helper.convert(MetadataCache.getContentType(parentObjType).getContentTypeId())), null));
				}
			} else {
				// For reassign and move, each parent gets its own request: the first as
				// ASSOC_PARENTS and the rest as DISSOC_PARENTS, using that parent's own content
				// type id.
				for(Id parent:parents) {
					tbrs.requestAsyncCalculations(childId, null, new TBCalcAsyncRequestOptions(parents.get(0).equals(parent) ? TBCalcAsyncEventType.ASSOC_PARENTS : TBCalcAsyncEventType.DISSOC_PARENTS, Collections.singletonList(Helper.convert(involvedResMap.get(parent).getContentTypeId())), null));
				}
			}
		}
		
    }

	/**
	 * Queues a workflow refresh of the given kind for one resource. It does so only while the
	 * registry's automatic refresh setting is on (default true); otherwise it does nothing.
	 */
	private void processWFSync(IServiceFactory factory, Id resourceId, TBCalcAsyncEventType refType, Set<String> refObjectTypes) throws Exception
	{
		TBRuleServiceImpl tbrs = (TBRuleServiceImpl)factory.createRuleService();
		IMetaDataService ms = factory.createMetaDataService();
		boolean enableAutoSyncWF = Registry.getBooleanValue("/OpenPages/Platform/Calculation/Refresh Workflow Information Automatically", true);

		// queue an asynchronous workflow refresh for the resource
		if(enableAutoSyncWF) {
			// Type names are turned into type ids through the metadata service; a null set is
			// passed on as null.
			tbrs.requestAsyncCalculations(resourceId, null, new TBCalcAsyncRequestOptions(refType,
					refObjectTypes != null ? refObjectTypes.stream().map(item -> ms.getType(item).getId()).collect(Collectors.toList()) : null,
					null));
		}
	}
	
    /**
     * Returns true if the underlying resource is dirty or any field reports a change; a null
     * resource gives false. The argument must be a GRCObjectImpl, or the cast throws.
     */
    public boolean isResourceDirty(IGRCObject resource) throws Exception {
		if(resource != null) {
			GRCObjectImpl grc = (GRCObjectImpl)resource;
			if(grc.getResource().isDirty()) {
				return true;
			}
			for(IField field:grc.getFields()) {
				if(field.hasChanged()) {
					return true;
				}
			}
		}
		return false;
	}
}
