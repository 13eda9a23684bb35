/*
 * Declares the workflow operations of IWFService again, each without the leading AuroraAccessToken
 * argument, and otherwise with the same parameters and return types. It covers process definition
 * lookup, editing and publishing, process start and transitions, activity instances, condition
 * evaluation and notifications. It does not extend Service, so callers reach it as a plain
 * interface. How the token is supplied to the underlying service is not shown here.
 */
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
import com.openpages.sdk.repository.Resource;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The workflow service API.
 *
 */
public interface IWFServiceDelegate {

  /**
   * Takes a single definition Id and returns a plain List. The find-options overload below returns
   * a WFProcessDefinitionList instead.
   */
  public List<IWFProcessDefinition> getProcessDefinitions(Id processDefId) throws WFServiceException;

  public WFProcessDefinitionList getProcessDefinitions(IWFProcessDefinitionFindOptions oFindOptions)
    throws WFServiceException;

  public IWFProcessDefinition getProcessDefinitionByVersionId(Id versionId)
    throws WFServiceException;

  /**
   * Finds the definition by Id. The next overload finds it by name together with a content type
   * Id, and both take the same retrieveDraft flag.
   */
  public IWFProcessDefinition getProcessDefinition(Id processDefinitionId, boolean retrieveDraft)
    throws WFServiceException;

  public IWFProcessDefinition getProcessDefinition(String processDefinitionName, Id contentTypeId, boolean retrieveDraft)
    throws WFServiceException;

  public IWFProcessDefinition createProcessDefinition(IWFProcessDefinition oObjectVO)
    throws WFServiceException;

  public IWFProcessDefinition updateProcessDefinition(IWFProcessDefinition oObjectVO)
    throws WFServiceException;

  /**
   * Both the soft and hard delete take a Set, so the same Id cannot be passed twice in one call.
   */
  public void deleteProcessDefinitions(Set<Id> processDefIds) throws WFServiceException;

  public void hardDeleteProcessDefinitions(Set<Id> processDefIds) throws WFServiceException;

  public IWFProcessDefinition publishProcessDefinition(Id processDefId) throws WFServiceException;

  public IWFProcessDefinition discardDraftDefinition(Id processDefId) throws WFServiceException;

  /**
   * A single enable flag applies to every Id in the set, so enabling some and disabling others
   * takes two calls.
   */
  public void enableProcessDefinitions(final Set<Id> processDefIds, boolean enable)
    throws WFServiceException;

  public List<IWFProcessDefinition> getProcessDefinitionsToStartOn(Resource resource)
    throws WFServiceException;

  /**
   * Sub-processes are looked up by an activity instance Id, while the next two calls look up
   * processes by a resource Id.
   */
  public List<IWFProcess> getSubProcesses(Id activityInstanceId) throws WFServiceException;

  public List<IWFProcess> getActiveProcesses(Id resourceId) throws WFServiceException;

  public List<IWFProcess> getStartedProcesses(Id resourceId) throws WFServiceException;

  public IWFProcess getProcess(Id processId) throws WFServiceException;

  public List<IWFProcessEvent> getProcessEventLog(Id processId) throws WFServiceException;

  public List<IWFProcessEvent> getProcessEventLog(Id processId,Id activityInstanceId, List<WFProcessEventType> types) throws WFServiceException;

  /**
   * A bare null argument does not compile against this name, because it matches the Id, List<Id>
   * and find-options overloads equally.
   */
  public List<IWFActivityInstance> getActivityInstances(Id processId) throws WFServiceException;

  public List<IWFActivityInstance> getActivityInstances(List<Id> activityInstanceIds) throws WFServiceException;

  public WFActivityInstanceList getActivityInstances(IWFActivityInstanceFindOptions findOptions)
    throws WFServiceException;

  public IWFProcess startProcess(Id processDefId, Id resourceId) throws WFServiceException;

  /**
   * The extra runtime variables are keyed by String with untyped Object values. The two-argument
   * form passes none.
   */
  public IWFProcess startProcess(Id processDefId, Id resourceId, Map<String, Object> extraRuntimeVariables)
    throws WFServiceException;

  /**
   * Takes the content type and resource as Strings, where startProcess takes Id values.
   */
  public IWFProcess startCreationProcess(String contentTypeId, String resourceId)
    throws WFServiceException;

  public List<IWFTransition> getTransitions(Id processId) throws WFServiceException;

  /**
   * As with getActivityInstances, a bare null is ambiguous here between the Id and IWFProcess
   * overloads.
   */
  public List<IWFTransition> getTransitions(IWFProcess process)
    throws WFServiceException;

  /**
   * Takes the same process Id and transition name as processTransition, but returns a
   * WFConditionReport and has no void result.
   */
  public WFConditionReport validateTransition(Id processId, String transitionName)
    throws WFServiceException;

  /**
   * Only the process is an Id; the transition and options are passed as they are.
   */
  public void processTransition(Id processId, String transitionName,IWFTransitionOptions transitionOptions)
    throws WFServiceException;

  public void processAutomaticTransition(IWFProcess process)
    throws WFServiceException;

  public void syncProcess(Id processId, boolean aclCheckForExplicitCall) throws WFServiceException;

  /**
   * The append flag is passed together with the list of assignee user names.
   */
  public void setAssignees(Id activityInstanceId, List<String> assigneeUserNames, boolean append)
    throws WFServiceException;

  public void terminateProcesses(Set<Id> processIds) throws WFServiceException;

  public void validateCustomActionClass(String customActionClassName)
    throws WFServiceException;

  public boolean evaluateCondition(IWFConditionEval iWfHostCondition, Id objectId)
    throws WFServiceException;

  /**
   * Same condition check as the overload above, but given a Resource instead of an object Id. A
   * bare null is ambiguous between the two.
   */
  public boolean evaluateCondition(IWFConditionEval iWfHostCondition, Resource resource)
    throws WFServiceException;

  /**
   * Returns an untyped Object; the caller passes an expected type and a variable map alongside the
   * evaluation unit and resource.
   */
  public Object evaluate(IWFEvalUnit evalUnit, Resource resource, WFEvaluationUtil.ExpectedType expectedType, Map<String, Object> variables)
    throws WFServiceException;

  /**
   * The day count and the page size are ints, and the signature puts no bound on them.
   */
  public List<IWFActivityInstance> getActivityInstancesForDueDateReminders(int daysBeforeDueDate, int pageSize)
    throws WFServiceException;


  public void logProcessEvent(Id processId, Id activityInstanceId, WFProcessEventType eventType, Id actorId)
    throws WFServiceException;


  public WFActivityNotificationList getActivityNotifications(IWFActivityNotificationFindOptions findOptions)
    throws WFServiceException;


  /**
   * Takes a set of notification Ids and returns a list of notification objects.
   */
  public List<IWFActivityNotification> updateActivityNotificationsSent(Set<Id> activityNotificationIds)
    throws WFServiceException;


  /**
   * The activity is identified by its own Id together with the Id of its process definition.
   */
  public IWFActivity getActivity(Id activityId, Id procDefId)
    throws WFServiceException;
}
