/*
 * Holds the working state for moving one workflow process on its resource from its current
 * activity to the next: the process, its definition, the chosen transition, the current, gateway
 * and new activity instances, and any child processes queued for launch. Constructors resolve the
 * definition from WFProcessDefinitionCache by the process version id when none is passed, and take
 * the system-user flag from it. Callers set the new activity instance, may reroute or replay
 * through gateways, and then call completeTransition. That method saves the resource, closes the
 * current activity, persists the new one, updates the process and launches the queued processes.
 * completeSynchronization is a lighter finish that logs and updates without changing activities.
 */
package com.ibm.openpages.api.service.ejb.workflow.impl;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IResourcePermission;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.workflow.WFActivityInstanceImpl;
import com.ibm.openpages.api.service.local.workflow.WFProcessDefinitionCache;
import com.ibm.openpages.api.service.local.workflow.WFProcessImpl;
import com.ibm.openpages.api.workflow.IWFActivity;
import com.ibm.openpages.api.workflow.IWFActivityInstance;
import com.ibm.openpages.api.workflow.IWFProcess;
import com.ibm.openpages.api.workflow.IWFProcessDefinition;
import com.ibm.openpages.api.workflow.IWFTransition;
import com.ibm.openpages.api.workflow.IWFTransitionOptions;
import com.ibm.openpages.api.workflow.WFActionType;
import com.ibm.openpages.api.workflow.WFActivityInstanceState;
import com.ibm.openpages.api.workflow.WFActivityType;
import com.ibm.openpages.api.workflow.WFException;
import com.ibm.openpages.api.workflow.WFProcessEventType;
import com.ibm.openpages.api.workflow.WFProcessState;
import com.ibm.openpages.api.workflow.WFTransitionCommentRequirementType;
import com.ibm.openpages.api.workflow.actions.IWFOperationContext;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.aurora.util.MiscUtil;
import com.openpages.sdk.OpenpagesSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class WFTransitionContext extends EvaluationContext implements IWFOperationContext{

	private final WFProcessManager			procMgr;								//this is basically a facilitator for lower-level API calls for workflow that requires read only/write values - not to be set or altered
	private final IWFProcessDefinition 		processDefinition;						//contains the data for the process definition
	private IWFTransition 					transition;								//contain the transition user chosen, null for automatic processes
	private final IWFProcess 				process; 								//the workflow process currently being promoted
	private IWFActivityInstance 			newActivityInstance; 					//the activity instance that will be executed next
	private IWFActivityInstance				gatewayActivityInstance;				//stores the gateway's activity instance
	private List<Id>						gatewayPath;							//the gateway path prevents cyclic rerouting
	/**
	 * Selects which instance getActivityInstance returns; reroute and replay switch it to GATEWAY.
	 */
	private ActivityContext					activityContext	= ActivityContext.CURRENT;
	/**
	 * Null means every action type is allowed, as canProcess shows.
	 */
	private List<WFActionType>				actionFilter = null;							//the actions available for this context
	private String							comment = null;
	private boolean							saveAsSysUser = false;					//indicates if the resource should be saved using the SYS_USER
	/**
	 * Set to true by completeTransition and completeSynchronization just before the process
	 * update; nothing here resets it.
	 */
	private boolean                         processUpdated;   

	/**
	 * Pairs a process definition with its candidate resources; completeTransition consumes these
	 * after the current process has been updated.
	 */
	public class ProcessToLaunch {
		final IWFProcessDefinition		newProcDef;
		final IResourcesResult		resourcesResult;
		
		public ProcessToLaunch( IWFProcessDefinition newProcDef, IResourcesResult defaultFilteredObjects ) {
			this.newProcDef = newProcDef;
			this.resourcesResult = defaultFilteredObjects;
		}

	}

	private List<ProcessToLaunch> newProcessesToLaunch = new ArrayList<ProcessToLaunch>();


	/**
	 * Loads the process through a WFProcessManager built on the inherited token. getProcess must
	 * be set before the definition lookup, which reads its version id.
	 */
	public WFTransitionContext( IServiceFactory serviceFactory, IWFActivityInstance activityInstance, Map<String, Object> attributes) throws Exception {
		super(serviceFactory, activityInstance.getResourceId(), attributes);
		procMgr = new WFProcessManager(token);

		process = procMgr.getProcess( activityInstance.getProcessInstanceId() );

		processDefinition = WFProcessDefinitionCache.getCache().getProcessDefinitionByVersionId(getProcess().getProcessVersionId());
		
		setUseSysUser(processDefinition.isExecuteAsSystem());

	}

	/**
	 * Validates in order and throws a WFServiceException for each failure: no process, no current
	 * activity instance, no transition with the given name on the current activity, or a required
	 * comment left empty unless suppressCommentValidation is set.
	 */
	WFTransitionContext( AuroraAccessToken token,  WFProcessManager procMgr, IWFProcess process, String transitionName, IWFTransitionOptions options, boolean suppressCommentValidation) throws Exception {
		super(token, procMgr.getServiceFactory(), process.getResourceId(), process.getAttributes());
		this.procMgr = procMgr;
		this.process = process;
		this.comment = options != null ? options.getTransitionComment() : null;

		if (this.process == null) {
			throw new WFServiceException(WFException.MISSING_ACTIVE_PROCESS,
					Arrays.asList(new Object[]{resourceId.toString()}), null);
		}

		processDefinition = WFProcessDefinitionCache.getCache().getProcessDefinitionByVersionId(getProcess().getProcessVersionId());
		
		setUseSysUser(processDefinition.isExecuteAsSystem());

		IWFActivityInstance activityInstance = process.getCurrentActivityInstance();
		if (activityInstance == null) {
			throw new WFServiceException(WFException.MISSING_OPEN_ACTIVITY,
					Arrays.asList(new Object[]{resourceId.toString()}), null);
		}

		IWFActivity activity = processDefinition.getActivity(activityInstance.getActivityId() );
		transition = activity.getTransition( transitionName );
		if (transition == null) {
			throw new WFServiceException(WFException.INVALID_TRANSITION,
					Arrays.asList(new Object[]{transitionName, activity.getName()}), null);
		}

		// For example, a transition whose comment requirement is required, called with an empty
		// comment and suppression off, fails with ACTION_COMMENT_IS_REQUIRED.
		if (!suppressCommentValidation 
				&& transition.getCommentRequirement().equals(WFTransitionCommentRequirementType.required)
				&& (comment == null || comment.isEmpty())) {
			throw new WFServiceException(WFException.ACTION_COMMENT_IS_REQUIRED,
					Arrays.asList(new Object[]{transition.getNameLabel()}), null);
		}
	}

	/**
	 * Context with no chosen transition; a null definition falls back to the cache.
	 */
	WFTransitionContext( AuroraAccessToken token,  WFProcessManager procMgr, IWFProcess process, IWFProcessDefinition processDefinition) throws Exception {
		super(token, procMgr.getServiceFactory(), process.getResourceId(), process.getAttributes());
		this.procMgr = procMgr;
		this.process = process;
		this.transition = null;

		if (processDefinition == null)
			processDefinition = WFProcessDefinitionCache.getCache().getProcessDefinitionByVersionId(getProcess().getProcessVersionId());

		this.processDefinition = processDefinition;
		
		setUseSysUser(processDefinition.isExecuteAsSystem());

	}

	/**
	 * Shares the token and process manager of an existing context but works on the given resource,
	 * which must have the process's resource id.
	 */
	WFTransitionContext( WFTransitionContext context, IWFProcess process, IGRCObject resource) throws Exception {
		super(context.token, context.getServiceFactory(), resource, process.getAttributes());

		Check.checkArgument( process.getResourceId().equals( resource.getId()), "Object Id does not match for given process instance and GRC object" );
		
		this.procMgr = context.procMgr;
		this.process = process;
		this.transition = null;

		this.processDefinition = WFProcessDefinitionCache.getCache().getProcessDefinitionByVersionId( getProcess().getProcessVersionId() );
		
		setUseSysUser(processDefinition.isExecuteAsSystem());
	}

	/**
	 * Same as the previous constructor but with an explicit token and manager; a null definition
	 * is looked up from the cache.
	 */
	WFTransitionContext( AuroraAccessToken token, WFProcessManager procMgr, IWFProcess process, IWFProcessDefinition processDefinition, IGRCObject resource) throws Exception {
		super(token, procMgr.getServiceFactory(), resource, process.getAttributes());

		Check.checkArgument( process.getResourceId().equals( resource.getId()), "Object Id does not match for given process instance and GRC object" );
		
		this.procMgr = procMgr;
		this.process = process;
		this.transition = null;

		if (processDefinition == null)
			processDefinition = WFProcessDefinitionCache.getCache().getProcessDefinitionByVersionId( getProcess().getProcessVersionId() );
		
		this.processDefinition = processDefinition;
		
		setUseSysUser(processDefinition.isExecuteAsSystem());
	}

	/**
	 * Has no process and no process manager; completeTransition uses it to evaluate and start
	 * child processes. The system-user flag is set only when a definition is given.
	 */
	WFTransitionContext( AuroraAccessToken token,  IServiceFactory serviceFactory, IGRCObject resource, IWFProcessDefinition processDefinition) throws Exception {
		super(token, serviceFactory, resource, processDefinition != null ? processDefinition.getAttributes() : null);
		procMgr = null;
		process = null;
		this.processDefinition = processDefinition;
		if (processDefinition != null) setUseSysUser(processDefinition.isExecuteAsSystem());
		this.transition = null;
	}

	@Override
	public IWFProcessDefinition getProcessDefinition() {
		return processDefinition;
	}

	@Override
	public IWFProcess getProcess() {
		return process;
	}

	@Override
	public String getTransitionComment() {
		return comment;
	}

	/**
	 * In CURRENT mode it returns the process's live current instance; in GATEWAY mode the gateway
	 * instance; in any other mode the pending new instance.
	 */
	@Override
	public IWFActivityInstance getActivityInstance() {
		if( ActivityContext.CURRENT.equals(activityContext) ) {
			return getProcess() != null ? getProcess().getCurrentActivityInstance() : null;
		} else if( ActivityContext.GATEWAY.equals(activityContext) ) {
			return gatewayActivityInstance;
		} else {
			return newActivityInstance;
		}
	}

	/**
	 * Returns the start activity when the process has no current instance yet. Otherwise it
	 * returns the gateway instance's activity in GATEWAY mode, or the current instance's activity.
	 * It requires a process.
	 */
	public IWFActivity getSourceActivity() throws Exception {
		IWFActivity activity = null;
		IWFActivityInstance actInst = getProcess().getCurrentActivityInstance();
		if (actInst == null) {
			activity = processDefinition.getStartActivity();
		}
		else if( ActivityContext.GATEWAY.equals(activityContext) ) {
			return processDefinition.getActivity(gatewayActivityInstance.getActivityId());
		} else {
			activity = processDefinition.getActivity(actInst.getActivityId());
		}
		return activity;
	}

	@Override
	public ActivityContext getActivityContext() {
		return activityContext;
	}

	public void setActivityContext( ActivityContext act ) {
		activityContext = act;
	}

	public void setNewActivityInstance(IWFActivityInstance activityInstance){
		this.newActivityInstance = activityInstance;
	}

	public void addNewProcessToLaunch(IWFProcessDefinition newProcDef, IResourcesResult resourcesResult){
		newProcessesToLaunch.add(new ProcessToLaunch(newProcDef, resourcesResult));
	}

	/**
	 * Requires a new activity instance to be set, since its activity id is recorded. Each id is
	 * added to gatewayPath. For example, gateway A rerouting to gateway B, which reroutes back to
	 * A, leaves the path [A, B], and the second A throws CYCLIC_GATEWAY.
	 */
	void reroute(IWFTransition transition) throws Exception{
		/**
		 * re-route to another transition
		 * set activity context to gateway handler
		 * gateway activity instance holds current instance
		 * new activity instance is removed for now
		 * transition can be saved for future reference
		 */
		activityContext = ActivityContext.GATEWAY;
		gatewayActivityInstance = newActivityInstance;
		if(gatewayPath == null){
			gatewayPath = new ArrayList<Id>();
		}
		if(gatewayPath.contains(gatewayActivityInstance.getActivityId())){
			throw new WFServiceException(WFException.CYCLIC_GATEWAY,null);
		}
		gatewayPath.add(gatewayActivityInstance.getActivityId());
		newActivityInstance = null;
		this.transition = transition;
	}

	/**
	 * Like reroute but without the cycle check and without touching gatewayPath.
	 */
	void replay(IWFTransition transition) throws Exception{
		/**
		 * replay another conditional transition
		 * set activity context to gateway handler
		 * gateway activity instance holds current instance
		 * new activity instance is removed for now
		 * transition can be saved for future reference
		 */
		activityContext = ActivityContext.GATEWAY;
		gatewayActivityInstance = newActivityInstance;
		newActivityInstance = null;
		this.transition = transition;
	}

	@Override
	public IWFTransition getTransition() {
		return transition;
	}

	OpenpagesSession getSession () throws Exception {
		return procMgr.getSession();
	}

	void setActionFilter(List<WFActionType> filter) {
		// Copies the list, so later changes to the caller's list do not affect filtering.
		actionFilter = new ArrayList<>(filter);
	}
	boolean canProcess(WFActionType actionType) {
		return actionFilter == null || actionFilter.contains(actionType);
	}

	@Override
	public ITypeDefinition getObjectType() {
		return getServiceFactory().createMetaDataService().getType( processDefinition.getObjectType() );
	}
	
	public boolean isProcessUpdated() {
		return processUpdated;
	}

	/**
	 * Deprecated misspelled alias that just delegates to clearObjectsCache.
	 */
	@SuppressWarnings("deprecation")
	@Override
	@Deprecated
	public void cleraObjectsCache() {
		clearObjectsCache();
	}
	@Override
	public void flushResourceCache() throws Exception {
		if (isResourceDirty()) {
			getServiceFactory().createResourceService().saveResource(getResource());
			clearResource();
		}
	}
	
	/**
	 * Keeps the process label and the cause of one failed child launch for the combined error
	 * thrown at the end of completeTransition.
	 */
	private static class LaunchFailure {
		private final String processNameLabel;
		private final Id resourceId;
		private final Exception cause;
		
		LaunchFailure(String label, Id resourceId, Exception cause) {
			this.processNameLabel = label;
			this.resourceId = resourceId;
			this.cause = cause;
		}
	}
	
	public boolean userHasWriteAccess() {
		// Converts the actor id through its string form to an Id before asking for the effective
		// permissions on this resource.
		Id actorId = new Id(getAccessToken().getActorId().toString());
		IResourcePermission permission = getServiceFactory().createResourceService().getEffectivePermissions(actorId, resourceId);	
		return permission.getCanWrite();
	}

	public void setUpdateResourceAsSysUser(boolean saveAsSysUser) {
		this.saveAsSysUser = saveAsSysUser;
	}
	
	public void completeTransition() throws Exception {

		// A dirty resource is saved first. The system-user flag is switched on just for this save
		// when setUpdateResourceAsSysUser asked for it, and then restored.
		if (isResourceDirty()) {
			boolean origValue = getUseSysUser();
			if(saveAsSysUser) {
				setUseSysUser(true);
			}
			getServiceFactory().createResourceService().saveResource(getResource());
			setUseSysUser(origValue);
			clearResource();
		}

		procMgr.promoteProcess(this.process);

		IWFActivityInstance actInstance = this.process.getCurrentActivityInstance();
		
		// The current instance is marked complete and persisted before the new one is created.
		if (actInstance != null) { 
			((WFActivityInstanceImpl)actInstance).setState(WFActivityInstanceState.complete);
			procMgr.updateActivityInstance(actInstance);
		}

		if ( newActivityInstance != null ) {
			IWFActivity activity = processDefinition.getActivity(newActivityInstance.getActivityId());

			// Only node and end activities are persisted here. An instance without an id is
			// created, linked to the previous instance and given its notification. An existing one
			// is updated unless it is the current instance itself.
			if (activity.getType() == WFActivityType.node || activity.getType() == WFActivityType.end) {
				if (newActivityInstance.getId() == null) {
					if (actInstance != null) {
						((WFActivityInstanceImpl)newActivityInstance).setPreviousActivityId( actInstance.getId() );
					} 
					newActivityInstance = procMgr.createActivityInstance(this.process.getId(), newActivityInstance);

					if (activity.getNotification() != null) {
						procMgr.createActivityNotificationInstance(this, activity, newActivityInstance);
					}

				} else if( actInstance == null || MiscUtil.safeEquals(actInstance.getId(), newActivityInstance.getId()) == false){
					procMgr.updateActivityInstance( newActivityInstance );
				}
			}
			((WFProcessImpl)this.process).setActivityInstances( Collections.singletonList( newActivityInstance ) );
		} 
		// clear gateway
		gatewayActivityInstance = null;
		gatewayPath = null;

		// A process left in executing state goes back to open before it is saved.
		if (this.process.getState() == WFProcessState.executing)
			((WFProcessImpl)this.process).setState(WFProcessState.open);
		
		// The comment is set only by the named-transition constructor, so a transition exists
		// whenever it is non-empty. It is stored unless the transition's requirement is none.
		if (comment != null && !comment.isEmpty()
				&& !transition.getCommentRequirement().equals(WFTransitionCommentRequirementType.none)) {
			procMgr.saveTransitionComment(this.process.getId(), actInstance.getId(), comment);
		}
		
		processUpdated = true;
		
		procMgr.updateProcess( this.process );
		
		procMgr.assertOpenActivityInstance(this.process, actInstance, transition); 

		// launch new processes
		Map<String, LaunchFailure> failures = new LinkedHashMap<>();
		for (ProcessToLaunch procToLaunch : newProcessesToLaunch) {

			// Iterates a clone taken through cloneFresh instead of the stored result.
			IResourcesResult resources = procToLaunch.resourcesResult.cloneFresh();

			if( resources.getTotalResultCount() > 0) {
				List<String> success = new ArrayList<String>();

				Iterator<IResourcesResult.IWFResource> it = resources.iterator();
				while (it.hasNext()) {
					IGRCObject object = it.next().getGRCObject();
					if (object.getId().equals( getResourceId()) )
						object = getResource();  // received the "cloned" resource already modified in my context, for the this current promoted process

					// Each candidate gets its own process-less context; when the condition
					// evaluates to false the object is skipped and counted neither as a success
					// nor as a failure.
					WFTransitionContext childContext = new WFTransitionContext(token, getServiceFactory(), object, procToLaunch.newProcDef);

					// evaluate the condition
					if (procToLaunch.newProcDef.getCondition() != null) {
						if ( WFEvaluationUtil.evaluateCondition(childContext, procToLaunch.newProcDef.getCondition(), null) == false )
							continue;
					}

					// Failures are caught per object so the remaining resources and definitions
					// are still launched.
					try {
						procMgr.startProcess( childContext.getProcessDefinition(), childContext.getResourceId(), getProcess().getId(), null, null, childContext.getResource());
						success.add(childContext.getResource().getName());
					} catch (Exception e) {
						failures.put(childContext.getResource().getName(), new LaunchFailure(procToLaunch.newProcDef.getNameLabel(), childContext.getResourceId(), e));
						LoggerFactory.getLogger().error("Failed to launch new process on " + childContext.getResource().getId(), e);
					}
				}
				
				if (!success.isEmpty()) {
					String successString;
					// When the list's text is over 3500 UTF-8 bytes, only the count is logged. For
					// example, 400 names of about 10 bytes each exceed the limit and log "400".
					if (success.toString().getBytes("UTF-8").length > 3500) {
						successString = String.valueOf(success.size());
					} else {
						successString = String.join(", ", success);			
					}
					
					Id activityId = (actInstance == null) ? null : actInstance.getId();
					
					procMgr.logProcessEvent(getProcess().getId(),
							activityId, WFProcessEventType.launchNewProcessActionCompleted,
							"Successful resources: " + successString, new Id(getUser().getId().toString()), null);
				}
			}
		}
		
		// exception handling
		if (!failures.isEmpty()) {
			// A single failure rethrows its original exception; two or more are combined into
			// FAIL_TO_LAUNCH_WORKFLOWS with the joined process labels and resource names.
			if (failures.size() == 1) {
				throw failures.values().stream().findFirst().get().cause;
			}
			
			String procNames = String.join(", ", failures.values().stream()
					.map(e ->  e.processNameLabel)
					.collect(Collectors.toList()));
			String failedObjects = String.join(", ", failures.keySet());
			
			throw new WFServiceException(WFException.FAIL_TO_LAUNCH_WORKFLOWS,
					Arrays.asList(new Object[]{procNames, failedObjects}), null);			
		}
	} 

	void logProcessEvent(WFProcessEventType type, String message, Exception e) throws Exception {
		// The activity id comes from getActivityInstance, so it follows the current
		// activityContext.
		IWFActivityInstance act = getActivityInstance();
		procMgr.logProcessEvent(process.getId(), act != null ? act.getId() : null, type, message, null, e);
	}
	
	/**
	 * Logs a synchronizedFields event, persists the context's activity instance if there is one,
	 * clears the gateway state and updates the process.
	 */
	public void completeSynchronization() throws Exception {	
		
		IWFActivityInstance actInstance = getActivityInstance();
		
		procMgr.logProcessEvent(process.getId(), 
				actInstance != null ? actInstance.getId() : null,
				WFProcessEventType.synchronizedFields, null);
		
		if (actInstance != null)
			procMgr.updateActivityInstance(actInstance);
		
		gatewayActivityInstance = null;
		gatewayPath = null;
		
		processUpdated = true;
		
		procMgr.updateProcess(process);

	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(super.toString());

		builder.append(", ").append("procDef = " + (processDefinition != null ? processDefinition.getName() : "null"));
		builder.append(", ").append("processId = " + (process != null ? process.getId() : null));
		builder.append(", ").append("activityContext = " + activityContext);
		if (transition != null)
			builder.append(", ").append("transition = " + transition.getName());
		if(gatewayPath != null){
			builder.append(", ").append("gatewayPath = " + gatewayPath);
		}
		IWFActivityInstance curAct = process != null ? process.getCurrentActivityInstance() : null;
		if (curAct != null) {
			builder.append(", ").append("curActivityId = " + curAct.getId())
			.append(", ").append("curActivity = " + processDefinition.getActivity(curAct.getActivityId()).getName());
		}
		if (newActivityInstance != null) {
			builder.append(", ").append("newActivityId = " + newActivityInstance.getId())
			.append(", ").append("newActivity = " + processDefinition.getActivity(newActivityInstance.getActivityId()).getName());
		}
		if(gatewayActivityInstance != null){
			builder.append(", ").append("gwActivityId = " + gatewayActivityInstance.getId())
			.append(", ").append("gwActivity = " + processDefinition.getActivity(gatewayActivityInstance.getActivityId()).getName());
		}
		return builder.toString();
	}

}
