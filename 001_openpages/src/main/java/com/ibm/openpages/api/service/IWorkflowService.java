package com.ibm.openpages.api.service;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.workflow.BulkWorkflowActionOptions;
import com.ibm.openpages.api.workflow.IWFActivity;
import com.ibm.openpages.api.workflow.IWFActivityInstance;
import com.ibm.openpages.api.workflow.IWFActivityInstanceFindOptions;
import com.ibm.openpages.api.workflow.IWFActivityNotification;
import com.ibm.openpages.api.workflow.IWFActivityNotificationFindOptions;
import com.ibm.openpages.api.workflow.IWFConditionEval;
import com.ibm.openpages.api.workflow.IWFProcess;
import com.ibm.openpages.api.workflow.IWFProcessDefinition;
import com.ibm.openpages.api.workflow.IWFProcessDefinitionFindOptions;
import com.ibm.openpages.api.workflow.IWFProcessEvent;
import com.ibm.openpages.api.workflow.IWFTransition;
import com.ibm.openpages.api.workflow.IWFTransitionOptions;
import com.ibm.openpages.api.workflow.IWorkflowFactory;
import com.ibm.openpages.api.workflow.StartProcessesOptions;
import com.ibm.openpages.api.workflow.WFActivityInstanceList;
import com.ibm.openpages.api.workflow.WFActivityNotificationList;
import com.ibm.openpages.api.workflow.WFConditionReport;
import com.ibm.openpages.api.workflow.WFProcessDefinitionList;
import com.ibm.openpages.api.workflow.WFProcessEventType;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IWorkflowService {

    /**
     * Searches for process definition objects based on the context user's permissions.
     * This method can return all the process definitions for a given object type
     * (if no optional parameters are specified) or it can return all the specified
     * process definitions in the list
     *
     * @return Sorted list of all the IWFProcessDefinition objects matching with the object type
     */
    public List<IWFProcessDefinition> getProcessDefinitions(Id typeId);

    /***
     *
     * Accepts {@link IWFProcessDefinitionFindOptions } which contains all possible filter options required to fetch {@link WFProcessDefinitionList}
     * Draft Ids cannot be specified in the query options provided, only the published object Ids will be allowed in the query options, if the draft Ids
     * are specified they will just be ignore.
     * The query options will be ignored if any date properties are set, for example ModifiedStartDate, ModifiedEndDate, CreationStartDate, CreationEndDate.
     * The respective service method will throw a {@link java.lang.IllegalArgumentException} if the provided query options are not valid.
     *
     * @param findOptions setting for the find operation
     * @return Sorted list of all the IWFProcessDefinition objects matching with the type/startNodeName
     */
    public WFProcessDefinitionList getProcessDefinitions(IWFProcessDefinitionFindOptions findOptions);

    /**
     * Returns the process definition corresponding to the given version ID
     */
    public IWFProcessDefinition getProcessDefinitionByVersionId(Id versionId);

    /**
     * Returns the published <tt>ProcessDefinition</tt> with the given <tt>name</tt>.
     * If you want to obtain a draft of the process definition set the draftVersion parameter to <b>true</b>.
     *
     * @param name the name of the process definition to return
     * @param typeId id of the Type the process is applicable to. To match any type, use 0
     * @param draft if <b>true</b> the draft of the process definition is returned
     * @return The WFProcessDefinition for the supplied parameters.
     */
    public IWFProcessDefinition getProcessDefinition(String name, Id typeId, boolean draft);

    /**
     * Returns the published <tt>ProcessDefinition</tt> with the given <tt>id</tt>.
     * If you want to obtain a draft of the process definition set the draftVersion parameter to <b>true</b>.
     *
     * @param id the id of the process definition to return.
     * @param draftVersion whether this is a draft or not
     * @return the required ProcessDefinition.
     */
    public IWFProcessDefinition getProcessDefinition(Id id, boolean draftVersion);

    /**
     * Creates a process definition on the OpenPages system
     */
    public IWFProcessDefinition createProcessDefinition(IWFProcessDefinition processDefinition);

    /**
     * Updates the draft of an existing process definition
     */
    public IWFProcessDefinition updateProcessDefinition(IWFProcessDefinition processDefinition);

    /**
     * Soft delete of process definitions for a provided definition IDs list
     */
    public void deleteProcessDefinitions(Set<Id> processDefinitionIds);

    /**
     * Hard deletes process definitions for a provided definition IDs list
     */
    public void hardDeleteProcessDefinitions(Set<Id> processDefinitionsToDeleteIDsList);

    /**
     * Publish process definitions for a provided definition ID
     */
    public IWFProcessDefinition publishProcessDefinition(Id processDefinitionId);

    /**
     * Discards process definitions draft for a provided definition ID
     */
    public IWFProcessDefinition discardDraftDefinition(Id processDefinitionId);

    /**
     * This method enables or disables a "published" process definitions, which means they will be picked up or not when processing.
     */
    public void enableProcessDefinitions(Set<Id> processDefinitionIDs, boolean enabled);

    /**
     * Same as getStartedProcesses method but returns process definitions that can be started on the passed object
     * @param grcObject Single object
     * @return Sorted list of all the IWFProcessDefinition objects that can be started on the passed objec
     */
    public List<IWFProcessDefinition> getProcessDefinitionsToStartOn(IGRCObject grcObject);

    /**
     * Same as getStartedProcesses method but returns process definition instances that are still active
     * @param identifier Single Id of the object in the repository
     * @return Sorted list of all the IWFProcess instances that can be started on the passed object
     */
    public List<IWFProcess> getActiveProcesses(Id identifier);

    /**
     * Same as getProcess method but returns a list of all process definition instances that have been started
     * on the passed identifiers
     * @param identifier single Id of the object in the repository
     * @return Sorted list of all the IWFProcess instances that can be started on the passed object
     */
    public List<IWFProcess> getStartedProcesses(Id identifier);

    /**
     * This method returns the list of processes run against an object.
     * This will return a WFProcess object.
     * @param pid
     * @return A WFProcess object
     */
    public IWFProcess getProcess (Id pid);

    /**
     * This method returns the list of process events that have occurred during a processes operation.
     * @param pid
     * @return A list of WFProcessEvent objects.
     */
    public List<IWFProcessEvent> getProcessEventLog(Id pid);

    /**
     * This method returns the list of process events that have occurred during a processes operation. Parameters aid and
     * types separately or both can be null.
     * @param pid - The pid to lookup.
     * @param aid - The aid of the activity to lookup.
     * @param types - Array of event types to lookup.
     * @return A list of WFProcessEvent objects.
     */
    public List<IWFProcessEvent> getProcessEventLog(Id pid, Id aid, List<WFProcessEventType> types);

    /**
     * Method to return the activity instances for a process Id.
     *
     * @param Pid
     * @return List of Activity instances
     */
    public List<IWFActivityInstance> getActivityInstances(Id Pid);

    /**
     * Method to return the activity instances for the list of process Ids.
     *
     * @param Pids
     * @return List of Activity instances
     */
    public List<IWFActivityInstance> getActivityInstances(List<Id> Pids);

    /**
     * Searches for Activity instances based on the context user's permissions and options passed.
     * If no filters in WFActivityInstanceFindOptions are specified then no records will be returned
     *
     * @param findOptions Find Options to search for Workflow Activity instances
     * @return List of Activity instances result wrapper
     */
    public WFActivityInstanceList getActivityInstances(IWFActivityInstanceFindOptions findOptions);

    /**
     * Starts a process by definition Id and object Id to run with
     * This process is an asynchronous one and will be sent for async processing
     *
     * @param processDefnId Specifies Process definition Id
     * @param objId               Specifies GRC Object to Start Process on
     * @return Process Id
     */
    public IWFProcess startProcess(Id processDefnId, Id objId);

    /**
     * Starts a process by definition Id , object id and variable maps to run with
     * This process is an asynchronous one and will be sent for async processing
     * @param processDefnId    Specifies Process definition Id
     * @param objId            Specifies GRC Object to Start Process on
    *  @param variabletoMapIds Variable name map to start process on
     * @return Process instance
     */
    public IWFProcess startProcess(Id processDefnId, Id objId, Map<String, Object> variabletoMapIds);


    /**
     * Return the transition entries applicable to an activity
     * @param processId The id of a process.
     * @return Transition list
     */
    public List<IWFTransition> getTransitions(Id processId);

    /**
     * Return the transition entries applicable to the activities of a process
     * @param process The process to get transitions on
     * @return Transition list
     */
    public List<IWFTransition> getTransitions(IWFProcess process);

    /**
     * Return the report containing the status of condition evaluations.
     * @param processId
     * @param transition
     * @return A report
     */
    public WFConditionReport validateTransition (Id processId, String transition);
    /**
     * Transitions an activity to the next step Asynchronously.
     *
     * @param processId
     * @param transitionName
     * @param options        Options to control the transition operation
     */
    public void processTransition(Id processId, String transitionName, IWFTransitionOptions options);

    /**
     * @deprecated Transitions an activity to the next step
     * @param processId
     * @param transitionName
     */
    @Deprecated
    public void processTransition(Id processId, String transitionName);

    /**
     * Synchronizes an active process against a linked type definition
     * <p>
     * This process is an asynchronous one and will be sent for async processing
     *
     * @param pid
     */
    public void syncProcess(Id pid);

    /**
     * Assigns a list of assignee names to an activity.
     * @param activityId The assigned activity id
     * @param assginees names to be assigned to the activity
     * @param replace Flag whether to replace the assignees or not
     */
    public void setAssignees(Id activityId, List<String> assginees, boolean replace);


    /**
     * Terminates a list of processes.
     *
     * @param pids List of process IDs to be terminated
     */

    public void terminateProcesses(Set<Id> pids);

    /**
     * Provides a factory to use for creating and handling workflow objects
     * @return IWorkflowFactory a workflow factory
     */
    public IWorkflowFactory getWorkflowFactory();
    
    /**
     * Validates the custom action class for a workflow. Throws an exception
     * if the class is invalid.
     * @param customActionClassName
     */
    public void validateCustomActionClass(String customActionClassName);
    
    /**
     * Returns true if an object meets the conditions specified in a given process activity guard.
     * @param conditionEval   AI Condition instance that captures all required details for validation
     * @return true if the conditions specified in the process guard are satisfied by an object.
     */
    public boolean evaluateCondition(IWFConditionEval conditionEval, Id qObjId);
    
	/***
	 * start processes in bulk
	 * 
	 * @param startProcessesOptions
	 * @return JobId - The id of the started job.
	 */
	public Id startProcessesInBulk(StartProcessesOptions startProcessesOptions);

	/***
	 * This method will return how many activities it can start on execute bulk op on this pd.
	 * @param processDefinitionId - the processDefinition id for which activities will be started.
	 * @return int - how many activities it can start on in a bulk op.
	 */
	public int estimateStartingProcessesInBulk(Id processDefinitionId);

    /**
     * Search for activity notifications
     * Returned activity notification list does not provide the template data nor the processed template.
     * If template data and processed templates are needed then call getActivityNotification
     *
     * @param findOpts the {@link IWFActivityNotificationFindOptions} representing the options for the notifications to return
     * @return list of activity notifications matching the notification types specified in findOpts
     */
    public WFActivityNotificationList getActivityNotifications(IWFActivityNotificationFindOptions findOpts);

    /**
     * Updates notifications to IWFActivityNotifications.SUCCESS or FAIL
     *
     * @param notificationIDs
     * @return updated notifications
     */
    public List<IWFActivityNotification> updateActivityNotificationsSent(Set<Id> notificationIDs);

    /**
     * Returns an activity instance by process Id and activity Id
     * @param processID
     * @param activityID
     * @return IWFActivity An activity
     */
    public IWFActivity getActivity(Id processID, Id activityID);

    /**
     * Starts a workflow action in bulk from the given options. Like startProcessesInBulk, it
     * returns one Id for the whole request rather than per-object results.
     */
    public Id startBulkWorkflowAction(BulkWorkflowActionOptions options);
}
