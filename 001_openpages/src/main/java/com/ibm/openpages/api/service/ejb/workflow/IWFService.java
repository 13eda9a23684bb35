package com.ibm.openpages.api.service.ejb.workflow;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFEvaluationUtil;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFServiceException;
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
import com.openpages.aurora.service.framework.Service;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.repository.Resource;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The workflow service API.
 *
 */
public interface IWFService extends Service
{
	/**
	 * Retrieves process definitions matching the given find options.
	 * 
	 * @param oAccessToken security access token.
	 * @param oFindOptions the options used to find the definitions.
	 * @return a list containing the required data.
	 * @throws WFServiceException 
	 */
	public WFProcessDefinitionList getProcessDefinitions(AuroraAccessToken oAccessToken, final IWFProcessDefinitionFindOptions oFindOptions) throws WFServiceException;

	/**
	 * Retrieves an object by its internal repository identifier and parameters.
	 * 
	 * @param oAccessToken security access token.
	 * @param versionId the identifier of the object to retrieve.
	 * @return the requested object.
	 * @throws WFServiceException 
	 */
	public IWFProcessDefinition getProcessDefinitionByVersionId(AuroraAccessToken oAccessToken, Id versionId) throws WFServiceException;

	/**
	 * Retrieves an object by its internal repository identifier and parameters.
	 * 
	 * @param oAccessToken security access token.
	 * @param processDefinitionId the identifier of the object to retrieve.
	 * @param retrieveDraft whether to retrieve the draft.
	 * @return the requested object.
	 * @throws WFServiceException 
	 */
	public IWFProcessDefinition getProcessDefinition(AuroraAccessToken oAccessToken, Id processDefinitionId, boolean retrieveDraft) throws WFServiceException;
	
	/**
	 * Retrieves all available VERSIONS of a process definition 
	 * 
	 * @param token the temporary security access token created during service login
	 * @param definitionId the uid of the process definition
	 * @return a list of versions of a process
	 * @throws WFServiceException if there is an error calling the service
	 */
	public List<IWFProcessDefinition> getProcessDefinitions(AuroraAccessToken token, Id definitionId) throws WFServiceException;


	/**
	 * Retrieves an object by its internal repository identifier and parameters.
	 * 
	 * @param oAccessToken security access token.
	 * @param processDefinitionName the name of the object to retrieve.
	 * @param contentTypeId the content type of the object.
	 * @param retrieveDraft whether to retrieve the draft.
	 * @return the requested object.
	 * @throws WFServiceException 
	 */
	public IWFProcessDefinition getProcessDefinition(AuroraAccessToken oAccessToken, String processDefinitionName, Id contentTypeId, boolean retrieveDraft) throws WFServiceException;

	/**
	 * Stores a new object in the repository.
	 * 
	 * @param oAccessToken security access token.
	 * @param oObjectVO data form the new object to save.
	 * @return the requested object.
	 * @throws WFServiceException 
	 */
	public IWFProcessDefinition createProcessDefinition(AuroraAccessToken oAccessToken, IWFProcessDefinition oObjectVO) throws WFServiceException;

	/**
	 * Updates an existing object in the repository.
	 * 
	 * @param oAccessToken security access token.
	 * @param oObjectVO data form the new object to save.
	 * @return the updated object.
	 * @throws WFServiceException 
	 */
	public IWFProcessDefinition updateProcessDefinition(AuroraAccessToken oAccessToken, IWFProcessDefinition oObjectVO) throws WFServiceException;
	
	/**
	 * Deletes a chunk of objects from the repository.
	 * 
	 * @param accessToken the security access token.
	 * @param processDefIds the identifiers of the object to delete.
	 * @throws WFServiceException 
	 */
	public void deleteProcessDefinitions(AuroraAccessToken accessToken, Set<Id> processDefIds) throws WFServiceException;
	
	/**
	 * Hard Deletes a chunk of objects from the repository.
	 * 
	 * @param accessToken the security access token.
	 * @param processDefIds the identifiers of the object to delete.
	 * @throws WFServiceException 
	 */
	public void hardDeleteProcessDefinitions(AuroraAccessToken accessToken, Set<Id> processDefIds) throws WFServiceException;

	/**
	 * Publishes the process definition with the given identifier and returns a definition object.
	 * Callers should use the returned object, since only that reflects the result.
	 */
	public IWFProcessDefinition publishProcessDefinition(AuroraAccessToken oAccessToken, Id processDefId) throws WFServiceException;
	
	public IWFProcessDefinition discardDraftDefinition(AuroraAccessToken oAccessToken, Id processDefId) throws WFServiceException;
	
	/**
	 * A single enable flag applies to every identifier in the set.
	 */
	public void enableProcessDefinitions(AuroraAccessToken oAccessToken, final Set<Id> processDefIds, boolean enable) throws WFServiceException;
		
	public List<IWFProcessDefinition> getProcessDefinitionsToStartOn(AuroraAccessToken token, Resource resource) throws WFServiceException;
	
	
	/** processes */
	public List<IWFProcess> getSubProcesses(AuroraAccessToken token, Id activityInstanceId) throws WFServiceException;
	
	/**
	 * Keyed by resource Id, not process Id.
	 */
	public List<IWFProcess> getActiveProcesses(AuroraAccessToken token, Id resourceId) throws WFServiceException;
	
	public List<IWFProcess> getStartedProcesses(AuroraAccessToken token, Id resourceId) throws WFServiceException;
		
	public IWFProcess getProcess(AuroraAccessToken token, Id processId) throws WFServiceException;
	
	public List<IWFProcessEvent> getProcessEventLog(AuroraAccessToken oAccessToken, Id processId) throws WFServiceException;

	/**
	 * Overload of the two-argument event log call that also takes an activity instance Id and a list of
	 * event types to include. The shorter form takes neither.
	 */
	public List<IWFProcessEvent> getProcessEventLog(AuroraAccessToken oAccessToken, Id processId,Id activityInstanceId, List<WFProcessEventType> types) throws WFServiceException;
	
	/** activity instances */

	public List<IWFActivityInstance> getActivityInstances(AuroraAccessToken token, Id processId) throws WFServiceException;
	
	/**
	 * Java picks between this overload and the one above by the static argument type. A List of
	 * Ids selects this form and a single Id selects the process form.
	 */
	public List<IWFActivityInstance> getActivityInstances(AuroraAccessToken token, List<Id> activityInstanceIds) throws WFServiceException;

	/**
	 * Unlike the two List-returning overloads above, this find-options form returns a
	 * WFActivityInstanceList.
	 */
	public WFActivityInstanceList getActivityInstances(AuroraAccessToken token, IWFActivityInstanceFindOptions findOptions) throws WFServiceException;

	public IWFProcess startProcess(AuroraAccessToken oAccessToken, Id processDefId, Id resourceId) throws WFServiceException;
	
	/**
	 * Same as the three-argument startProcess, plus a map of extra runtime variables keyed by
	 * String. Values are typed Object, so their types are not checked at compile time.
	 */
	public IWFProcess startProcess(AuroraAccessToken oAccessToken, Id processDefId, Id resourceId, Map<String,Object> extraRuntimeVariables) throws WFServiceException;
		
	/**
	 * Identifies the object by its content type id and resource id as Strings, where startProcess takes Ids.
	 */
	public IWFProcess startCreationProcess(AuroraAccessToken oAccessToken, String contentTypeId, String resourceId) throws WFServiceException;
	
	public List<IWFTransition> getTransitions(AuroraAccessToken oAccessToken, Id processId) throws WFServiceException;

	/**
	 * Overload that takes a process object instead of a process Id.
	 */
	public List<IWFTransition> getTransitions(AuroraAccessToken token, IWFProcess process) throws WFServiceException;


	/**
	 * The process is passed as an Id, but the transition is passed by its name as a String.
	 */
	public void processTransition(AuroraAccessToken oAccessToken, Id processId,String transitionName,IWFTransitionOptions transitionOptions) throws WFServiceException;
		
	/**
	 * Takes the process object itself rather than its Id.
	 */
	public void processAutomaticTransition(AuroraAccessToken oAccessToken, IWFProcess wfProcess) throws WFServiceException;

	public WFConditionReport validateTransition(AuroraAccessToken oAccessToken,Id processId, String transitionName) throws WFServiceException;

	/**
	 * The ACL check flag is the only input beyond the process Id.
	 */
	public void syncProcess(AuroraAccessToken token, Id processId, boolean aclCheckForExplicitCall) throws WFServiceException;

	/**
	 * The append flag is passed together with the list of assignee user names.
	 */
	public void setAssignees(AuroraAccessToken token, Id activityInstanceId, List<String> assigneeUserNames, boolean append) throws WFServiceException;

	/**
	 * Accepts a set, so a duplicate Id cannot be passed twice in one call.
	 */
	public void terminateProcesses(AuroraAccessToken oAccessToken, Set<Id> processIds) throws WFServiceException;

	public void validateCustomActionClass(AuroraAccessToken oAccessToken,String customActionClassName) throws WFServiceException;
	
	/**
	 * Overload keyed by object Id; the next overload takes a Resource instead.
	 */
	public boolean evaluateCondition(AuroraAccessToken oAccessToken, IWFConditionEval iWfHostCondition, Id objectId) throws WFServiceException;

	public boolean evaluateCondition(AuroraAccessToken oAccessToken, IWFConditionEval iWfHostCondition, Resource resource) throws WFServiceException;

	/**
	 * The return type is Object, so callers must cast the result to match the expectedType they
	 * passed.
	 */
	public Object evaluate(AuroraAccessToken oAccessToken,IWFEvalUnit evalUnit, Resource resource, WFEvaluationUtil.ExpectedType expectedType, Map<String, Object> variables) throws WFServiceException;

	/**
	 * The day count and the page size are plain ints, and the signature puts no bound on them.
	 */
	public List<IWFActivityInstance> getActivityInstancesForDueDateReminders(AuroraAccessToken accessToken, int daysBeforeDueDate, int pageSize) throws WFServiceException;

	public WFActivityNotificationList getActivityNotifications(AuroraAccessToken accessToken, IWFActivityNotificationFindOptions findOptions) throws WFServiceException;

	/**
	 * Returns a list of notifications for the given set of notification Ids.
	 */
	public List<IWFActivityNotification> updateActivityNotificationsSent(AuroraAccessToken accessToken, Set<Id> activityNotificationIds)	throws WFServiceException;

	public void logProcessEvent(AuroraAccessToken token, Id processId, Id activityInstanceId, WFProcessEventType eventType, Id actorId) throws WFServiceException;
	
	public IWFActivity getActivity(AuroraAccessToken oAccessToken, Id activityId, Id procDefId) throws WFServiceException;

}
