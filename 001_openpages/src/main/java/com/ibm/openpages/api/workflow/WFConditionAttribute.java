/*
 * Lists the attributes a workflow search condition can test, each tagged by three flags. The flags
 * say whether it applies to process definitions, whether it applies to activity instances, and
 * whether results can be sorted on it.
 */
package com.ibm.openpages.api.workflow;

public enum WFConditionAttribute
{
    // Content Type Attributes
    name(true,true,true),type(true,false,true),contentTypeId(true,true,true),isDisabled(true,false,true),
    
    // Process Attributes
    resourceId(false,true,true),
    /**
     * Process and process definition attributes apply only to activity instance searches, and all
     * of them are sortable.
     */
    activityName(false,true,true),
    activityLabel(false,true,true),
    activityState(false,true,true),
    activityStartDate(false,true,true),
    activityDueDate(false,true,true),
    processInstanceId(false,true,true),
    
    // Process Definition Attributes
    processDefinitionName(false,true,true),
    processDefinitionLabel(false,true,true),
    wfProcessDefinitionId(false,true,true),
    wfProcessDefinitionVerId(false,true,true),
    processState(false,true,true),
    processType(false,true,true),
    processStartDate(false,true,true),
    processDueDate(false,true,true),
    
    // Custom Process Attributes
    processCriticality(false,true,false),
    /**
     * These custom process attributes are the only ones that cannot be sorted on.
     */
    processOwnerId(false,true,false),
    activityAssigneeId(false,true,false),
    activitySubscriberId(false,true,false),
    
    // Content Type Attributes
    isAutomated(true,false,true);
    
    private boolean isWFProcessDefinitionAttribute;
    
    private boolean isWFActivityInstanceAttribute;
    
    private boolean isSortableAttribute;
    
    /**
     * Flag order is definition, instance, sortable; type(true,false,true), for example, serves
     * definition searches only but is sortable.
     */
    private WFConditionAttribute(boolean isWFProcDef, boolean isWFActInst, boolean isSortableAttribute)
    {
        isWFProcessDefinitionAttribute = isWFProcDef;
        isWFActivityInstanceAttribute = isWFActInst;
        this.isSortableAttribute = isSortableAttribute;
    }

    public boolean isWFProcessDefinitionAttribute()
    {
        return isWFProcessDefinitionAttribute;
    }

    public boolean isWFActivityInstanceAttribute()
    {
        return isWFActivityInstanceAttribute;
    }

    public boolean isSortableAttribute()
    {
        return isSortableAttribute;
    }
}
