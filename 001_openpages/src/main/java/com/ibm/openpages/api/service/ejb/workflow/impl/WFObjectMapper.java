/*
 * Converts workflow persistence-store rows into the workflow API objects returned to callers:
 * process definitions and their versions, process log events, activities, process and activity
 * instances, and resource contexts. A reverse step writes an API activity back into a store row.
 * Actor ids are turned into names through UserGroupCache, content type ids through MetadataCache,
 * and label keys into localized label sets through the supplied WFStrings, with a draft flag
 * choosing which strings apply. Richer overloads call the simpler ones and then add fields.
 * Version mapping builds on definition mapping, and activity-instance mapping adds actors and then
 * sub-activities and sub-processes.
 */
package com.ibm.openpages.api.service.ejb.workflow.impl;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IResource;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.workflow.WFActionImpl;
import com.ibm.openpages.api.service.local.workflow.WFActivityImpl;
import com.ibm.openpages.api.service.local.workflow.WFActivityInstanceImpl;
import com.ibm.openpages.api.service.local.workflow.WFProcessDefinitionImpl;
import com.ibm.openpages.api.service.local.workflow.WFProcessEventImpl;
import com.ibm.openpages.api.service.local.workflow.WFProcessImpl;
import com.ibm.openpages.api.service.local.workflow.WFResourceContextImpl;
import com.ibm.openpages.api.service.local.workflow.WFResultDateCountImpl;
import com.ibm.openpages.api.service.local.workflow.WFTransitionImpl;
import com.ibm.openpages.api.workflow.IWFAction;
import com.ibm.openpages.api.workflow.IWFActivity;
import com.ibm.openpages.api.workflow.IWFActivityInstance;
import com.ibm.openpages.api.workflow.IWFActivityInstanceFindOptions;
import com.ibm.openpages.api.workflow.IWFProcess;
import com.ibm.openpages.api.workflow.IWFProcessDefinition;
import com.ibm.openpages.api.workflow.IWFProcessEvent;
import com.ibm.openpages.api.workflow.IWFResultDateCount;
import com.ibm.openpages.api.workflow.IWFTransition;
import com.ibm.openpages.api.workflow.WFAccessType;
import com.ibm.openpages.api.workflow.WFActivityInstanceState;
import com.ibm.openpages.api.workflow.WFActivityType;
import com.ibm.openpages.api.workflow.WFConditionAttribute;
import com.ibm.openpages.api.workflow.WFProcessCriticality;
import com.ibm.openpages.api.workflow.WFProcessDefinitionState;
import com.ibm.openpages.api.workflow.WFProcessDefinitionType;
import com.ibm.openpages.api.workflow.WFProcessEventType;
import com.ibm.openpages.api.workflow.WFProcessState;
import com.openpages.aurora.cache.UserGroupCache;
import com.openpages.aurora.service.persistence.store.Resource_;
import com.openpages.aurora.service.persistence.store.WFActivityActor_;
import com.openpages.aurora.service.persistence.store.WFActivityInstance_;
import com.openpages.aurora.service.persistence.store.WFActivity_;
import com.openpages.aurora.service.persistence.store.WFProcessActor_;
import com.openpages.aurora.service.persistence.store.WFProcessDefinitionVer_;
import com.openpages.aurora.service.persistence.store.WFProcessDefinition_;
import com.openpages.aurora.service.persistence.store.WFProcessInstance_;
import com.openpages.aurora.service.persistence.store.WFProcessLog_;
import com.openpages.sdk.metadata.MetadataCache;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class WFObjectMapper 
{
    /**
     * Builds the definition-level object first, passing the version's draft flag so the name
     * labels match the version being shown, then adds the version id, number, execute-as-system
     * flag and the attributes, condition and diagram layout that WFUtil parses from the version's
     * stored strings.
     */
    public static IWFProcessDefinition convertToApi(WFProcessDefinition_ poProc, WFProcessDefinitionVer_ poProcessVer, WFStrings labels) throws Exception{
        WFProcessDefinitionImpl process = (WFProcessDefinitionImpl)WFObjectMapper.convertToApi(poProc, labels, poProcessVer.isDraft());
        process.setVersionId(Helper.convert(poProcessVer.getWFProcessDefinitionVerId()));
        process.setAttributes(WFUtil.parseAttributeMap(poProcessVer.getAttributes()));
        process.setCondition(WFUtil.parseWFCondition(poProcessVer.getConditions()));
        process.setDiagramLayout(WFUtil.parseWFDiagramLayout(poProcessVer.getDiagramContent()));
        process.setExecuteAsSystem(poProcessVer.getExecuteAsSystem());
        // Published takes precedence over draft, so a version flagged as both is reported as
        // published; a version that is neither is reported as expired.
        if (poProcessVer.isPublished()) 
            process.setState(WFProcessDefinitionState.published);
        else if (poProcessVer.isDraft())
            process.setState(WFProcessDefinitionState.draft);
        else
            process.setState(WFProcessDefinitionState.expired);
        
        process.setVersionNumber(poProcessVer.getVersion());
                
        return process;
    }
    
    /**
     * Maps only definition-wide fields, so the version id, attributes, condition, layout and state
     * stay unset unless the version overload fills them; isDraft is passed to labels.getLabels to
     * pick the name labels.
     */
    public static IWFProcessDefinition convertToApi(WFProcessDefinition_ poProc, WFStrings labels, boolean isDraft) throws Exception{
        WFProcessDefinitionImpl process = new WFProcessDefinitionImpl();
        process.setId(Helper.convert(poProc.getWFProcessDefinitionId()));
        process.setName(poProc.getName());
        process.setType(WFProcessDefinitionType.getValue(poProc.getType()));
        process.setObjectType(MetadataCache.getContentType(poProc.getContentTypeId()).getName());
        process.setAutomated(poProc.isAutomated());
        // The store keeps a disabled flag while the API exposes enabled, hence the negation.
        process.setEnabled(!poProc.isDisabled());
        process.setCreatedDate(poProc.getCreatedDate());
        process.setModifiedDate(poProc.getModifiedDate());
        // Creator and modifier ids are looked up with no null check, so both must be set on the
        // definition row.
        process.setCreatedBy(UserGroupCache.getActor(poProc.getCreatedBy()).getName());
        process.setModifiedBy(UserGroupCache.getActor(poProc.getModifiedBy()).getName());
        process.setLatestVersionNumber(poProc.getLatestVersion());
        process.setLatestVersionState(WFProcessDefinitionState.getValue(poProc.getLatestVersionState()));
        process.setNameLabels(labels.getLabels(poProc.getNameI18NKeyId(), isDraft));
        return process;
    }
    
    /**
     * Copies a process log row into an event; the activity instance id, i18n key, actor and error
     * message id are optional and set only when present, while the process instance id and creator
     * are always converted.
     */
    public static IWFProcessEvent convertToAPI(WFProcessLog_ poProcLog) throws Exception
    {
        WFProcessEventImpl procEvent = new WFProcessEventImpl();
        procEvent.setId(Helper.convert(poProcLog.getWFProcessLogId()));
        
        if(poProcLog.getWFActivityInstanceId() != null)
        	procEvent.setActivityInstanceId(Helper.convert(poProcLog.getWFActivityInstanceId()));
        
        procEvent.setProcessInstanceId(Helper.convert(poProcLog.getWFProcessInstanceId()));
        
        if(poProcLog.getI18NKeyId() != null)
        	procEvent.setI18NKeyId(Helper.convert(poProcLog.getI18NKeyId()));
        
        if(poProcLog.getActorId() != null)
        	procEvent.setActor(UserGroupCache.getActor(poProcLog.getActorId()).getName());
        	
        procEvent.setMessage(poProcLog.getMessage());
        procEvent.setLabel(poProcLog.getLabel());
        procEvent.setType(WFProcessEventType.getValue(poProcLog.getType()));
        procEvent.setCreatedDate(poProcLog.getCreatedDate());
        procEvent.setCreatedBy(UserGroupCache.getActor(poProcLog.getCreatedBy()).getName());
        if (poProcLog.getErrorMessageId() != null)
        {
            procEvent.setErrorMessageId(Helper.convert(poProcLog.getErrorMessageId()));
        }
        // Error parameters are copied whether or not an error message id was present.
        procEvent.setErrorParams(poProcLog.getErrorParams());
        
        return procEvent;
    }
    
    /**
     * Starts from the activity parsed out of the row's content string, then overwrites id, name,
     * type and name labels from the row's columns, so the columns win over anything stored in the
     * content; afterwards it resolves localized labels for transitions and for every action.
     */
    public static IWFActivity convertToApi(WFActivity_ poActivity, WFStrings labels, boolean isDraft) throws Exception{
        WFActivityImpl activity = WFUtil.parseWFActivity(poActivity.getActivityContent());
        activity.setId(Helper.convert(poActivity.getWFActivityId()));
        activity.setName(poActivity.getName());
        activity.setType(WFActivityType.getValue(poActivity.getType()));
        activity.setNameLabels(labels.getLabels(poActivity.getNameI18NKeyId(), isDraft));
        // The raw key id is kept as well as the resolved labels.
        activity.setNameLabelKeyId(Helper.convert(poActivity.getNameI18NKeyId()));
        
        // Resolve localizable content of the activity
        List<IWFAction> actions = new ArrayList<>();
        // Pre- and post-actions go into one pool with the transition actions gathered below, so a
        // single loop resolves labels for all actions; a null list adds nothing.
        Optional.ofNullable(activity.getPreActions()).ifPresent(actions::addAll);
        Optional.ofNullable(activity.getPostActions()).ifPresent(actions::addAll);
        if(activity.getTransitions() != null)
        {
        	// For each transition, the name and text-override labels are resolved from its own
        	// label keys; a null key sets the labels to null rather than keeping whatever the
        	// parsed content held.
        	for(IWFTransition transition : activity.getTransitions())
            {
                // The cast assumes the parser produced WFTransitionImpl instances, which hold the
                // label keys that the interface lacks.
                String keyCode = ((WFTransitionImpl)transition).getNameLabelKey();
                if (keyCode != null)
                    transition.setNameLabels(labels.getLabels(keyCode, isDraft));
                else
                    transition.setNameLabels(null);
                       
                String otKeyCode = ((WFTransitionImpl)transition).getTextOverrideLabelKey();
                if (otKeyCode != null)
                    transition.setTextOverrideLabels(labels.getLabels(otKeyCode, isDraft));
                else
                    transition.setTextOverrideLabels(null);
                
                Optional.ofNullable(transition.getActions()).ifPresent(actions::addAll);
            }
        }
        
        
        // Each pooled action gets process-status and validation-error labels by the same null-key
        // rule. For example, one pre-action, one post-action and two transitions with one action
        // each give four actions handled here.
        for(IWFAction action : actions)
        {
            String keyCode = ((WFActionImpl)action).getProcessStatusLabelKey();
            if (keyCode != null)
                action.setProcessStatusLabels(labels.getLabels(keyCode, isDraft));
            else
                action.setProcessStatusLabels(null);
            
            String vemKeyCode = ((WFActionImpl)action).getValidationErrorMessageLabelKey();
            if (vemKeyCode != null)
                action.setValidationErrorMessageLabels(labels.getLabels(vemKeyCode, isDraft));
            else
                action.setValidationErrorMessageLabels(null);
        }
        
        
        return activity;
    }
    
    /**
     * Delegates to the three-argument overload; a null activityInstances list leaves the instance
     * list untouched.
     */
    public static WFProcessImpl convertToApi(WFProcessInstance_ poProcessInstance, List<WFProcessActor_> actors, List<IWFActivityInstance> activityInstances, WFStrings strings) throws Exception
    {
    	WFProcessImpl procInstance = convertToApi(poProcessInstance, actors, strings);
        if (activityInstances != null)
        {
            procInstance.setActivityInstances(activityInstances);
        }
        
        return procInstance;
    }
    
    /**
     * Status-message labels are always loaded with the draft flag false, and the key id and labels
     * are set only together, when the key is present.
     */
    public static WFProcessImpl convertToApi(WFProcessInstance_ poProcessInstance, List<WFProcessActor_> actors, WFStrings strings) throws Exception
    {
        WFProcessImpl procInstance = new WFProcessImpl();
        procInstance.setId(Helper.convert(poProcessInstance.getWFProcessInstanceId()));
        procInstance.setProcessVersionId(Helper.convert(poProcessInstance.getWFProcessDefinitionVerId()));
        procInstance.setDueDate(poProcessInstance.getDueDate());
        procInstance.setStatusMessage(poProcessInstance.getStatusMessage());
        if (poProcessInstance.getStatusMessagesKey() != null)
        {
            procInstance.setStatusMessagesKeyId(Helper.convert(poProcessInstance.getStatusMessagesKey()));
            procInstance.setStatusMessageLabels(strings.getLabels(poProcessInstance.getStatusMessagesKey(), false));
        }
        if (poProcessInstance.getResourceId() != null)
        	procInstance.setResourceId(Helper.convert(poProcessInstance.getResourceId()));
        
        procInstance.setAttributes(WFUtil.parseAttributeMap(poProcessInstance.getAttributes()));
        // The state and criticality codes are mapped to their enums through getValue.
        procInstance.setState(WFProcessState.getValue(poProcessInstance.getState()));
        procInstance.setCriticality(WFProcessCriticality.getValue(poProcessInstance.getCriticality()));
        
        if (poProcessInstance.getOriginatingProcessId() != null)
            procInstance.setOriginatingProcessId(Helper.convert(poProcessInstance.getOriginatingProcessId()));
        
        // Process owners are the actors with the process owner role
        if(actors != null)
            procInstance.setOwners(actors.stream()
                    .filter(e -> e.getRole() == WFAccessType.WFRole.ProcessOwners.getId())
                    .map(e -> UserGroupCache.getActor(e.getActorId()).getName())
                    .collect(Collectors.toList()));
        
        // Audit fields; the creator and modifier ids are resolved without a null check, unlike in
        // activity-instance mapping.
        procInstance.setCreatedDate(poProcessInstance.getCreatedDate());
        procInstance.setModifiedDate(poProcessInstance.getModifiedDate());
        procInstance.setCreatedBy(UserGroupCache.getActor(poProcessInstance.getCreatedBy()).getName());
        procInstance.setModifiedBy(UserGroupCache.getActor(poProcessInstance.getModifiedBy()).getName());
        return procInstance;
    }
    
    /**
     * Maps the base activity instance. The parent, last-activity, activity, resource and actor
     * references are copied only when non-null, and the row's last activity instance id becomes
     * previousActivityId.
     */
    public static WFActivityInstanceImpl convertToApi(WFActivityInstance_ poActivityInstance) throws Exception
    {
        WFActivityInstanceImpl activityInstance = new WFActivityInstanceImpl();
        activityInstance.setId(Helper.convert(poActivityInstance.getWFActivityInstanceId()));
        activityInstance.setProcessInstanceId(Helper.convert(poActivityInstance.getWFProcessInstanceId()));
        
        if (poActivityInstance.getWFParentId() != null)
            activityInstance.setParentId(Helper.convert(poActivityInstance.getWFParentId()));
        
        if (poActivityInstance.getWFLastActivityInstanceId() != null)
            activityInstance.setPreviousActivityId(Helper.convert(poActivityInstance.getWFLastActivityInstanceId()));
        
        if (poActivityInstance.getWFActivityId() != null)
        	activityInstance.setActivityId(Helper.convert(poActivityInstance.getWFActivityId()));
        
        activityInstance.setDueDate(poActivityInstance.getDueDate());
        activityInstance.setState(WFActivityInstanceState.getValue(poActivityInstance.getState()));
        activityInstance.setAction(poActivityInstance.getAction());
        activityInstance.setCreatedDate(poActivityInstance.getCreatedDate());
        activityInstance.setModifiedDate(poActivityInstance.getModifiedDate());
        
        if (poActivityInstance.getCreatedBy() != null)
        	activityInstance.setCreatedBy(UserGroupCache.getActor(poActivityInstance.getCreatedBy()).getName());
        
        if (poActivityInstance.getModifiedBy() != null)
        	activityInstance.setModifiedBy(UserGroupCache.getActor(poActivityInstance.getModifiedBy()).getName());
        
        if (poActivityInstance.getResourceId() != null)
        	activityInstance.setResourceId(Helper.convert(poActivityInstance.getResourceId()));
        
        return activityInstance;
    }
    
    /**
     * Splits the actor rows by role id into assignees, subscribers and others, one stream pass per
     * list; rows with any other role are dropped. For example, roles Assignees, Assignees,
     * Subscribers give two assignees, one subscriber and an empty others list. A null actor list
     * leaves all three unset.
     */
    public static WFActivityInstanceImpl convertToApi(WFActivityInstance_ poActivityInstance, List<WFActivityActor_> poActivityActors) throws Exception
    {
        WFActivityInstanceImpl activityInstance = convertToApi(poActivityInstance);
        
        if (poActivityActors != null)
        {
            activityInstance.setAssignees(poActivityActors.stream()
                    .filter(e -> e.getRole() == WFAccessType.WFRole.Assignees.getId())
                    .map(e -> UserGroupCache.getActor(e.getActorId()).getName())
                    .collect(Collectors.toList()));
            activityInstance.setSubscribers(poActivityActors.stream()
            		.filter(e -> e.getRole() == WFAccessType.WFRole.Subscribers.getId())
                    .map(e -> UserGroupCache.getActor(e.getActorId()).getName())
                    .collect(Collectors.toList()));
            activityInstance.setOtherActors(poActivityActors.stream()
            		.filter(e -> e.getRole() == WFAccessType.WFRole.Others.getId())
                    .map(e -> UserGroupCache.getActor(e.getActorId()).getName())
                    .collect(Collectors.toList()));
        }
        
        return activityInstance;
    }
    
    /**
     * Sub-activities and sub-processes are set as passed, including null, after the actor mapping.
     */
    public static WFActivityInstanceImpl convertToApi(WFActivityInstance_ poActivityInstance, List<WFActivityActor_> poActivityActors, List<IWFActivityInstance> subActivities, List<IWFProcess> subProcs) throws Exception
    {
        WFActivityInstanceImpl activityInstance = convertToApi(poActivityInstance, poActivityActors);
        activityInstance.setSubActivities(subActivities);
        activityInstance.setSubProcesses(subProcs);
        return activityInstance;
    }
    
    /**
     * Wraps a resource row in a WFResourceContextImpl. When the resource has never been checked
     * in, the creator stands in as modifier and the creation date as modified date. The canRead
     * flag is passed through unchanged.
     */
    public static IResource convertToAPI(Resource_ poResource, boolean canRead) throws Exception
    {
        String createdBy = null, modifiedBy = null;
		Id resourceId = null, typeId = null;
		
        if (poResource.getCreator() != null)
            createdBy = UserGroupCache.getActor(poResource.getCreator()).getName();
        
        if(poResource.getCheckedInBy() == null)
        {
            if(poResource.getCreator() != null)
            {
                modifiedBy = UserGroupCache.getActor(poResource.getCreator()).getName();
            }
        }
        else if(poResource.getCheckedInBy() != null)
        {
            modifiedBy = UserGroupCache.getActor(poResource.getCheckedInBy()).getName();
        }
        
        if(poResource.getResourceId() != null)
        {
    			resourceId = Helper.convert(poResource.getResourceId());
        }
        if(poResource.getAssetTypeId() != null)
        {
    			typeId = Helper.convert(poResource.getAssetTypeId());
        }
        // Same fallback as the modifier: with no check-in date, the modified date equals the
        // creation date.
        Date modifiedDate = poResource.getCheckedInDate() == null?poResource.getCreationDate():poResource.getCheckedInDate();
        WFResourceContextImpl resourceContext = new WFResourceContextImpl(poResource.getName(),poResource.getDescription(), poResource.getTitle(), resourceId,
        		typeId, poResource.getFullPath(), createdBy, poResource.getCreationDate(), modifiedBy, modifiedDate, canRead);
        
        return resourceContext;
    }
    
    /**
     * Turns one aggregated activity-instance row into a date-bucket count. A year, month or week
     * of 0 means that part was not grouped on and becomes null. Day-of-year is filled only for the
     * day scope and only when there is a due date; a due date on the 33rd day of the year gives
     * 33.
     */
    public static IWFResultDateCount convertToApiDateCount(WFActivityInstance_ poActivityInstance, WFConditionAttribute groupBy, IWFActivityInstanceFindOptions.DateScope scope) throws Exception{
        LocalDate dueDate = null;
        if(poActivityInstance.getDueDate() != null)
        {
            // The conversion uses the JVM default time zone, so the day number depends on the
            // server's zone.
            dueDate = poActivityInstance.getDueDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        }
        
        return new WFResultDateCountImpl(poActivityInstance.getCount(), 
                groupBy, poActivityInstance.getGroupByValue(), 
                poActivityInstance.getYear() == 0?null:poActivityInstance.getYear(),
                poActivityInstance.getMonth()== 0?null:poActivityInstance.getMonth(),
                poActivityInstance.getWeek()== 0?null:poActivityInstance.getWeek(),
                scope == IWFActivityInstanceFindOptions.DateScope.day && dueDate != null ? dueDate.getDayOfYear():null,
                poActivityInstance.getDueDate());
     }
    
    /**
     * Serializes the API activity and compares name, type id and content with the row. If any
     * differs, all three are overwritten and true is returned; otherwise the row is untouched and
     * false is returned. getName is called on the row's name, so it must be non-null.
     */
    public static boolean compareAndUpdate(WFActivity_ poActivity, IWFActivity activity) throws Exception
    {
        boolean updated = true;
        
        // The content is serialized once so the same string is used both for the comparison and
        // for the write.
        String activityContent = WFUtil.writeAsJSON(activity, false);
        
        if(poActivity.getName().equals(activity.getName()) && poActivity.getType() == activity.getType().getId()
                && poActivity.getActivityContent().equals(activityContent))
        {
            updated = false;
        }
        
        if(updated)
        {
            poActivity.setName(activity.getName());
            poActivity.setType(activity.getType().getId());
            poActivity.setActivityContent(activityContent);
        }
        
        return updated;
    }
    
}
