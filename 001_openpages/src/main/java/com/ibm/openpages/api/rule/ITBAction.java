package com.ibm.openpages.api.rule;

import com.ibm.openpages.api.workflow.IWFConditionEval;
import com.ibm.openpages.api.workflow.IWFEvalUnit;
import com.ibm.openpages.api.workflow.IWFFieldSetter;
import com.ibm.openpages.api.workflow.actions.IWFCustomActionDef;

import java.util.List;

/**
 * The internal interface encapsulating the common action attributes.
 */

public interface ITBAction 
{
    /**
     * Getting the name of the action.
     * @return the action's name
     */
    public String getName();
    
    /**
     * Setting the name of the action.
     * @param name the action's name
     */
    public void setName(String name);
    
    /**
     * Getting the action's Validator object - boolean evaluation whether the desired change is allowed or not
     * @return the action's Validator object
     */
    public IWFConditionEval getValidator();
    
    
    /**
     * Setting the action's Validator object. 
     * @param validator the action's Validator
     */
    public void setValidator(IWFConditionEval validator);
    
    /**
     * Getting the set of the field setters.
     * @return the set of the action's field setters
     * @see com.ibm.openpages.api.workflow.IWFFieldSetter
     */
    public java.util.List<IWFFieldSetter> getFieldSetters();
    
    /**
     * Setting the action's field setters.
     * @param fieldSetters the action's field setters
     * @see com.ibm.openpages.api.workflow.IWFFieldSetter
     */
    public void setFieldSetters(java.util.List<IWFFieldSetter> fieldSetters);
    
    /**
     * Getting the action's custom action object
     * @return the action's custom action
     * @see com.ibm.openpages.api.workflow.actions.IWFCustomActionDef
     */
    public IWFCustomActionDef getCustomAction();
    
    /**
     * Setting the action's custom action object
     * @param customAction the action's custom action
     * @see com.ibm.openpages.api.workflow.actions.IWFCustomActionDef
     */
    public void setCustomAction(IWFCustomActionDef customAction);
    
    /**
     * Getting the conditional expression needed to be true in order for the rule to trigger action
     * @return conditional expression defining when the rule will trigger the action
     */
    public IWFConditionEval getCondition();
        
    /**
     * Setting the conditional expression defining when the rule will trigger the action
     * @param condition conditional expression defining when the rule will trigger the action
     */
    public void setCondition(IWFConditionEval condition);
    
    /**
     * Gets the assigned variable new value
     * @return The new variable value
     */
    public IWFEvalUnit getVariableValue();
    
    /**
     * Sets the assigned variable new value
     * @param variableValue new value 
     */
    public void setVariableValue(IWFEvalUnit variableValue);
        
    
}
