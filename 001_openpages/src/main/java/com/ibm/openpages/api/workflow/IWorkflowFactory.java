/*
 * Creates the workflow model and query objects callers need, so they work against interfaces
 * rather than concrete classes. One group builds definitions, activities, transitions, actions,
 * custom actions, field setters and find options. Another builds search conditions and evaluation
 * units used to filter or evaluate workflow data. Transition options come from here too, with or
 * without an initial comment.
 */
package com.ibm.openpages.api.workflow;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.workflow.actions.IWFCustomActionDef;
import com.ibm.openpages.api.workflow.actions.IWFCustomProperty;

import java.util.Date;

public interface IWorkflowFactory
{
    // construct model
    IWFProcessDefinition createProcessDefinition(String name, Id definitionId);
    
    IWFActivity createActivity(String name, WFActivityType type);
    
    IWFTransition createTransition(String name, String target);
    
    IWFAction createAction(WFActionType actionType);

    IWFCustomActionDef createCustomActionDef(String actionName);
    
    IWFCustomProperty createCustomProperty(String propertyKey, String propertyValue);
    
    IWFFieldSetter createFieldSetter(IWFObjectFieldEval target);
    
    IWFProcessDefinitionFindOptions createProcessDefinitionFindOptions();
    
    IWFActivityInstanceFindOptions createActivityInstanceFindOptions();
    
    // eval objects
    IWFSearchCondition createSearchSimpleCondition(WFConditionAttribute conditionAttribute, int conditionOperator, String attrValue);
    
    /**
     * The simple-condition overloads differ only in the value type (String, int or Date) compared
     * against the given attribute with the given operator code.
     */
    IWFSearchCondition createSearchSimpleCondition(WFConditionAttribute conditionAttribute, int conditionOperator, int attrValue);
    
    IWFSearchCondition createSearchSimpleCondition(WFConditionAttribute conditionAttribute, int conditionOperator, Date attrValue);
    
    /**
     * Range conditions take a start and an end value of the same type, either int or Date.
     */
    IWFSearchCondition createSearchRangeCondition(WFConditionAttribute conditionAttribute, int startValue, int endValue);
    
    IWFSearchCondition createSearchRangeCondition(WFConditionAttribute conditionAttribute, Date startValue, Date endValue);
    
    IWFSearchInCondition createSearchInCondition(WFConditionAttribute conditionAttribute);
    
    IWFEvalUnit createEvalUnit(WFEvalType evalType);
    
    IWFStringEval createStringEval(String strValue);
    
    IWFTransitionOptions createTransitionOptions(String transitionComment);

    IWFTransitionOptions createTransitionOptions();
    
    IWFActivityNotificationFindOptions createActivityNotificationFindOptions();
    
    IWFActivityNotificationDefinition createActivityNotificationDefinition();
}
