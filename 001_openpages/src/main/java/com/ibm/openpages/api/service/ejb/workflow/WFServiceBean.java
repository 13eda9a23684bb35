/*
 * Exposes the workflow service as a stateless session bean with local and remote views. Every
 * public method builds a fresh WFServiceManager from the caller's access token and the injected
 * session context, forwards its arguments, and returns the manager's result. Each call gets its
 * own manager, so no workflow state carries over from one call to the next and callers need no
 * call order at this layer. Transactions are container-managed: the class default SUPPORTS runs
 * reads inside a caller's transaction if one exists and without one otherwise. Methods that start,
 * advance, sync or terminate processes, edit definitions, set assignees, mark notifications sent
 * or log events are marked REQUIRED.
 */
package com.ibm.openpages.api.service.ejb.workflow;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFEvaluationUtil;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFServiceException;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFServiceManager;
import com.ibm.openpages.api.workflow.IWFActivity;
import com.ibm.openpages.api.workflow.IWFActivityInstance;
import com.ibm.openpages.api.workflow.IWFActivityInstanceFindOptions;
import com.ibm.openpages.api.workflow.IWFActivityNotification;
import com.ibm.openpages.api.workflow.IWFActivityNotificationFindOptions;
import com.ibm.openpages.api.workflow.IWFConditionEval;
import com.ibm.openpages.api.workflow.IWFEvalUnit;
import com.ibm.openpages.api.workflow.IWFProcess;
import com.ibm.openpages.api.workflow.IWFProcessDefinition;
import com.ibm.openpages.api.workflow.IWFProcessDefinitionFindOptions;
import com.ibm.openpages.api.workflow.IWFProcessEvent;
import com.ibm.openpages.api.workflow.IWFTransition;
import com.ibm.openpages.api.workflow.IWFTransitionOptions;
import com.ibm.openpages.api.workflow.WFActivityInstanceList;
import com.ibm.openpages.api.workflow.WFActivityNotificationList;
import com.ibm.openpages.api.workflow.WFConditionReport;
import com.ibm.openpages.api.workflow.WFProcessDefinitionList;
import com.ibm.openpages.api.workflow.WFProcessEventType;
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
 * The real implementation of a WorkflowService
 */
@Stateless(name = "WFService", mappedName = "WFService")
@TransactionManagement(TransactionManagementType.CONTAINER)
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
@Remote(value = {IWFServiceRemote.class})
@Local(value = IWFServiceLocal.class)
public class WFServiceBean extends AbstractService implements IWFServiceLocal, IWFServiceRemote {
	// Pins the serialization version so that adding or removing members does not change it; a
	// different value makes previously serialized forms unreadable.
	private static final long serialVersionUID = 1334528916871429977L;
	
	// Injected by the container after construction, so it is not usable in a constructor; each
	// ServiceContext built below captures it, which ties every manager to this bean's session
	// context.
	@Resource
	SessionContext ctx;

	// Builds a new manager for each call and caches nothing. A null token still yields a manager,
	// built with a null token and with the locale left as it was.
	private WFServiceManager getWFServiceManager(AuroraAccessToken token)
	{
		// Pairs the caller's token with the session context; this context is all the manager
		// receives from the bean.
		WFServiceManager mgr = new WFServiceManager(new ServiceContext(token, ctx));
		// Sets the token again on whichever context the manager reports holding, so that context
		// carries this token whatever the constructor did with it.
		mgr.getServiceContext().setAccessToken(token);
		// Skipped for a null token, since reading its locale id would otherwise throw a
		// NullPointerException.
		if (token != null)
		{
			// Any Throwable, Errors included, is caught and dropped; the call then goes on with
			// whatever locale was set before.
			try {
			OpenpagesContext.setLocaleId(token.getLocaleId());
			} catch (Throwable e) 
			{}
		}
		return mgr;
	}

	//IWFServiceLocal
	/**
	 * @see com.ibm.openpages.api.service.ejb.workflow.IWFServiceLocal#validateTransition(AuroraAccessToken, Id, String)}
	 */
	@Override
	public WFConditionReport validateTransition(AuroraAccessToken token, Id processId, String name) throws WFServiceException {		
		// Runs under the class default SUPPORTS, so this bean starts no transaction for it; the
		// condition report comes back from the manager as is.
		return getWFServiceManager(token).validateTransition(processId, name);
	}
	
	/**
	 * @see com.ibm.openpages.api.service.ejb.workflow.IWFServiceLocal#processTransition(AuroraAccessToken, Id, String, IWFTransitionOptions)} 
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void processTransition(AuroraAccessToken token, Id processId, String transitionName, IWFTransitionOptions options) throws WFServiceException {
		// REQUIRED joins the caller's transaction or starts one, so the transition's changes
		// commit or roll back with that transaction.
		getWFServiceManager(token).processTransition(processId, transitionName, options);
	}

	// Takes an already loaded process object rather than an id, and shares processTransition's
	// REQUIRED transaction handling.
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void processAutomaticTransition(AuroraAccessToken token, IWFProcess process) throws WFServiceException {
		getWFServiceManager(token).processAutomaticTransition(process);
	}
	
	/**
	 * @see com.ibm.openpages.api.service.ejb.workflow.IWFServiceLocal#syncProcess(AuroraAccessToken, Id, boolean)}
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void syncProcess(AuroraAccessToken token, Id processId, boolean aclCheckForExplicitCall) throws WFServiceException {
		// The ACL flag is forwarded untouched; how it changes the sync is decided by the manager.
		getWFServiceManager(token).syncProcess(processId, aclCheckForExplicitCall);
	}
	
	/**
	 * @see com.ibm.openpages.api.service.ejb.workflow.IWFServiceLocal#getSubProcesses(AuroraAccessToken, Id)}
	 */
	@Override
	public List<IWFProcess> getSubProcesses(AuroraAccessToken token, Id activityInstanceId) throws WFServiceException {
		// Keyed by an activity instance id, not a process id: the sub-processes belong to that
		// activity instance.
		return getWFServiceManager(token).getSubProcesses(activityInstanceId);
	}

	/**
	 * @see com.ibm.openpages.api.service.ejb.workflow.IWFServiceLocal#getProcessEventLog(AuroraAccessToken, Id)}
	 */
	@Override
	public List<IWFProcessEvent> getProcessEventLog(AuroraAccessToken token, Id processId) throws WFServiceException {
		// Both event-log overloads land in the manager's getProcessEventLogId; this one supplies
		// only the process id and no filters.
		return getWFServiceManager(token).getProcessEventLogId(processId);		
	}
	
	/**
	 * @see com.ibm.openpages.api.service.ejb.workflow.IWFServiceRemote#getProcessEventLog(AuroraAccessToken, Id, Id, List)}
	 */
	@Override
	public List<IWFProcessEvent> getProcessEventLog(AuroraAccessToken token, Id processId, Id activityInstanceId,
													List<WFProcessEventType> types) throws WFServiceException {
		// The activity instance id and the event type list are forwarded as filters; what a null
		// id or an empty type list means is left to the manager.
		return getWFServiceManager(token).getProcessEventLogId(processId, activityInstanceId, types);
	}

	// First of three getActivityInstances overloads; this one selects by the owning process.
	@Override
	public List<IWFActivityInstance> getActivityInstances(AuroraAccessToken token, Id processId) throws WFServiceException {
		return getWFServiceManager(token).getActivityInstances(processId);
	}
	
	
	@Override
	public List<IWFActivityInstance> getActivityInstances(AuroraAccessToken token, List<Id> activityInstanceIds) throws WFServiceException {
		// Selects by an explicit id list; an empty or duplicate-laden list reaches the manager
		// unchanged.
		return getWFServiceManager(token).getActivityInstances(activityInstanceIds);
	}
	
	// The find-options overload returns WFActivityInstanceList rather than a plain List, unlike
	// the other two.
	@Override
	public WFActivityInstanceList getActivityInstances(AuroraAccessToken token, IWFActivityInstanceFindOptions wfOptions) throws WFServiceException {
		return getWFServiceManager(token).getActivityInstances(wfOptions);
	}
	
	// The append flag is passed through as given; the assignee change joins or starts a
	// transaction under REQUIRED.
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)	
	public void setAssignees(AuroraAccessToken token, Id activityInstanceId, List<String> newAssignees, boolean append) throws WFServiceException {
		getWFServiceManager(token).setAssignees(activityInstanceId, newAssignees, append);
	}
	
	// Taking a Set means duplicate ids collapse before the manager sees them; all terminations run
	// in one transaction.
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void terminateProcesses(AuroraAccessToken token, Set<Id> processIds) throws WFServiceException {
		getWFServiceManager(token).terminateProcesses(processIds);
	}
	
	// Lists transitions for a process given by id; the overload below accepts the loaded process
	// instead.
	@Override
	public List<IWFTransition> getTransitions(AuroraAccessToken token, Id processId) throws WFServiceException {
		return getWFServiceManager(token).getTransitions(processId);
	}
	
	/**
	 * @see com.ibm.openpages.api.service.ejb.workflow.IWFServiceLocal#getTransitions(AuroraAccessToken, IWFProcess)}
	 */
	@Override
	public List<IWFTransition> getTransitions(AuroraAccessToken token, IWFProcess procInst) throws WFServiceException {
		return getWFServiceManager(token).getTransitions(procInst);
	}

	// Search by find options; the result comes back as WFProcessDefinitionList, not a plain List.
	@Override
	public WFProcessDefinitionList getProcessDefinitions(AuroraAccessToken token, IWFProcessDefinitionFindOptions wfOptions) throws WFServiceException { 
		return getWFServiceManager(token).getProcessDefinitions(wfOptions);
	}
	
	/**
	 * @see com.ibm.openpages.api.service.ejb.workflow.IWFServiceLocal#getProcessDefinitions(AuroraAccessToken, Id)}
	 */
	@Override
	public List<IWFProcessDefinition> getProcessDefinitions(AuroraAccessToken token, Id processDefinitionId) throws WFServiceException {
		// Lookup by definition id returns a List, unlike getProcessDefinition below, which returns
		// a single definition.
		return getWFServiceManager(token).getProcessDefinitions(processDefinitionId);
	}

	// Finds one definition by name within a content type; isDraft picks between draft and
	// non-draft forms as the manager defines them.
	@Override
	public IWFProcessDefinition getProcessDefinition(AuroraAccessToken token, String processDefinitionName, Id contentTypeId, boolean isDraft)
		throws WFServiceException { 
		return getWFServiceManager(token).getProcessDefinition(processDefinitionName, contentTypeId, isDraft);
	}

	@Override
	public IWFProcessDefinition getProcessDefinitionByVersionId(AuroraAccessToken token, Id versionId) throws WFServiceException {
		// Looks up a definition through a version id rather than a definition id.
		return getWFServiceManager(token).getProcessDefinitionByVersionId(versionId);
	}
	
	/**
	 * @see com.ibm.openpages.api.service.ejb.workflow.IWFServiceLocal#getProcessDefinition(AuroraAccessToken, Id, boolean)}
	 */
	@Override
	public IWFProcessDefinition getProcessDefinition(AuroraAccessToken token, Id processDefinitionId, boolean isDraft) throws WFServiceException { 
		// Same lookup as the name-based overload but keyed by definition id, again with the draft
		// selector.
		return getWFServiceManager(token).getProcessDefinition(processDefinitionId, isDraft);
	}
	
	// Returns the definition the manager produces, which callers should use in place of the object
	// they passed in.
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public IWFProcessDefinition createProcessDefinition(AuroraAccessToken token, IWFProcessDefinition processDefinition) throws WFServiceException {
		return getWFServiceManager(token).createProcessDefinition(processDefinition);
	}

	// Also returns the manager's definition rather than the argument, under a REQUIRED
	// transaction.
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public IWFProcessDefinition updateProcessDefinition(AuroraAccessToken token, IWFProcessDefinition processDefinition) throws WFServiceException {
		return getWFServiceManager(token).updateProcessDefinition(processDefinition);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void deleteProcessDefinitions(AuroraAccessToken token, Set<Id> processDefinitionIds) throws WFServiceException {
		// Soft and hard deletes both take a Set of ids and differ only in which manager method
		// they reach.
		getWFServiceManager(token).deleteProcessDefinitions(processDefinitionIds);	
	}
	
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void hardDeleteProcessDefinitions(AuroraAccessToken token, Set<Id> processDefinitionIds) throws WFServiceException {
		// Forwards to the hard-delete path; the whole set is handled in one transaction.
		getWFServiceManager(token).hardDeleteProcessDefinitions(processDefinitionIds);	
	}

	// Publishing and discarding a draft both return the resulting definition from the manager.
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public IWFProcessDefinition publishProcessDefinition(AuroraAccessToken token, Id processDefinitionId) throws WFServiceException {
		return getWFServiceManager(token).publishProcessDefinition(processDefinitionId);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public IWFProcessDefinition discardDraftDefinition(AuroraAccessToken token, Id processDefinitionId) throws WFServiceException {
		// Runs in a REQUIRED transaction like publish, so a discard joins the caller's transaction
		// when one exists.
		return getWFServiceManager(token).discardDraftDefinition(processDefinitionId);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void enableProcessDefinitions(AuroraAccessToken token, Set<Id> processDefinitionIds, boolean enabled) throws WFServiceException {
		// One flag applies to every id in the set, so enabling some definitions and disabling
		// others in the same call is not possible.
		getWFServiceManager(token).enableProcessDefinitions(processDefinitionIds, enabled);
	}
	
	/**
	 * @see com.ibm.openpages.api.service.ejb.workflow.IWFServiceLocal#getProcessDefinitionsToStartOn(AuroraAccessToken, com.openpages.sdk.repository.Resource)}
	 */
	@Override
	public List<IWFProcessDefinition> getProcessDefinitionsToStartOn(AuroraAccessToken token, com.openpages.sdk.repository.Resource resource) throws WFServiceException {
		// Takes the repository Resource object itself rather than its id.
		return getWFServiceManager(token).getProcessDefinitionsToStartOn(resource);
	}
	
	/**
	 * @see com.ibm.openpages.api.service.ejb.workflow.IWFServiceLocal#getActiveProcesses(AuroraAccessToken, Id)}
	 */
	@Override
	public List<IWFProcess> getActiveProcesses(AuroraAccessToken token, Id resourceId) throws WFServiceException {
		// Active and started processes are two separate manager queries over the same resource id.
		return getWFServiceManager(token).getActiveProcesses(resourceId);
	}
	
	/**
	 * @see com.ibm.openpages.api.service.ejb.workflow.IWFServiceLocal#getStartedProcesses(AuroraAccessToken, Id)}
	 */
	@Override
	public List<IWFProcess> getStartedProcesses(AuroraAccessToken token, Id resourceId) throws WFServiceException {
		return getWFServiceManager(token).getStartedProcesses(resourceId);
	}
	
	/**
	 * @see com.ibm.openpages.api.service.ejb.workflow.IWFServiceLocal#getProcess(AuroraAccessToken, Id)}
	 */
	@Override
	public IWFProcess getProcess(AuroraAccessToken token, Id processId) throws WFServiceException {
		// Single process lookup by id, run under SUPPORTS.
		return getWFServiceManager(token).getProcess(processId);		
	}

	// Runs under the class default SUPPORTS; the class name is forwarded as given.
	@Override
	public void validateCustomActionClass(AuroraAccessToken token, String className) throws WFServiceException {
		getWFServiceManager(token).validateCustomActionClass(className);	
	}
	
	/**
	 * @see com.ibm.openpages.api.service.ejb.workflow.IWFServiceLocal#startProcess(AuroraAccessToken, Id, Id)}
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public IWFProcess startProcess(AuroraAccessToken token, Id processDefinitionId, Id resourceId) throws WFServiceException {
		// Starts a process with no variables; the overload below adds a variable map.
		return getWFServiceManager(token).startProcess(processDefinitionId, resourceId);
	}
	
	/**
	 * @see com.ibm.openpages.api.service.ejb.workflow.IWFServiceLocal#startProcess(AuroraAccessToken, Id, Id, Map)}
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public IWFProcess startProcess(AuroraAccessToken token, Id processDefinitionId, Id resourceId, Map<String, Object> processVariables) throws WFServiceException {
		// The variable map is handed on as given; this bean neither copies nor checks it.
		return getWFServiceManager(token).startProcess(processDefinitionId, resourceId, processVariables);
	}
	
	/**
	 * @see com.ibm.openpages.api.service.ejb.workflow.IWFServiceLocal#startCreationProcess(AuroraAccessToken, String, String)}
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public IWFProcess startCreationProcess(AuroraAccessToken token, String contentTypeId, String resourceId) throws WFServiceException {
		// Takes plain String ids for the content type and resource, unlike the Id-typed start
		// methods.
		return getWFServiceManager(token).startCreationProcess(contentTypeId, resourceId);
	}	
	
	/**
	 * @see com.ibm.openpages.api.service.ejb.workflow.IWFServiceLocal#evaluateCondition(AuroraAccessToken, IWFConditionEval, Id)} 
	 */
	@Override
	public boolean evaluateCondition(AuroraAccessToken token, IWFConditionEval conditionEval, Id resourceId) throws WFServiceException {
		// The token goes to the manager twice: once inside its context and once as an explicit
		// argument.
		return getWFServiceManager(token).evaluateCondition(token, conditionEval, resourceId);
	}

	/**
	 * @see com.ibm.openpages.api.service.ejb.workflow.IWFServiceLocal#evaluateCondition(AuroraAccessToken, IWFConditionEval, com.openpages.sdk.repository.Resource)} 
	 */
	@Override
	public boolean evaluateCondition(AuroraAccessToken token, IWFConditionEval conditionEval, com.openpages.sdk.repository.Resource res) throws WFServiceException {
		// Same as the id-based overload but evaluates against a loaded Resource.
		return getWFServiceManager(token).evaluateCondition(token, conditionEval, res);
	}
	
	// Returns an untyped Object; the expected type and attribute map are forwarded so the manager
	// can shape the result.
	@Override
	public Object evaluate(AuroraAccessToken token, IWFEvalUnit evalUnit, com.openpages.sdk.repository.Resource res, WFEvaluationUtil.ExpectedType expectedType, Map<String, Object> attributes) throws WFServiceException {
		return getWFServiceManager(token).evaluate(token, evalUnit, res, expectedType, attributes);
	}
	
	/**
	 * @see com.ibm.openpages.api.service.ejb.workflow.IWFServiceLocal#getActivityInstancesForDueDateReminders(AuroraAccessToken, int, int)} 
	 */	
	@Override
	public List<IWFActivityInstance> getActivityInstancesForDueDateReminders(AuroraAccessToken token, int daysBeforeDueDate, int pageSize) throws WFServiceException {
		// Both ints are forwarded unchecked, so zero or negative values reach the manager as is.
		return getWFServiceManager(token).getActivityInstancesForDueDateReminders(daysBeforeDueDate, pageSize);
	}
	
	@Override
	public WFActivityNotificationList getActivityNotifications(AuroraAccessToken token, IWFActivityNotificationFindOptions findOptions) throws WFServiceException {
		// Read-only query under SUPPORTS; returns the list wrapper type rather than a plain List.
		return getWFServiceManager(token).getActivityNotifications(findOptions);
	}
	
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public List<IWFActivityNotification> updateActivityNotificationsSent(AuroraAccessToken token, Set<Id> notificationIds) throws WFServiceException {
		// Marks the given notifications as sent in a REQUIRED transaction and returns the updated
		// notifications from the manager.
		return getWFServiceManager(token).updateActivityNotificationsSent(notificationIds);
	}
	
	/**
	 * @see com.ibm.openpages.api.service.ejb.workflow.IWFServiceLocal#logProcessEvent(AuroraAccessToken, Id, Id, WFProcessEventType, Id)} 
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void logProcessEvent(AuroraAccessToken token, Id processInstanceId, Id activityInstanceId, 
								WFProcessEventType type, Id actorId) throws WFServiceException {
		// Writes the event in a REQUIRED transaction, so a logged event commits or rolls back with
		// the caller's work.
		getWFServiceManager(token).logProcessEvent(processInstanceId, activityInstanceId, type, actorId);
	}

	@Override
	public IWFActivity getActivity(AuroraAccessToken token, Id activityId, Id procDefId) throws WFServiceException {
		// Looks up an activity by its own id together with the owning process definition id.
		return getWFServiceManager(token).getActivity(activityId, procDefId);
	}
}
