package com.ibm.openpages.api.rule;

import com.ibm.openpages.api.metadata.Id;

import java.util.Map;

/**
 * The basic interface encapsulating common rule action attributes.
 */
public interface ITBRuleAction extends Cloneable 
{
	/**
	 * Returns the OP Id of this action.  A null Id is for those actions that have yet to be created/saved in OpenPages.
	 * @return the OP Id of this action
	 */
	public Id getId();

	/**
	 * Sets the OP Id of this action
	 * @param id the Id of this action
	 */
	public void setId(Id id);

	/**
	 * Returns the Id of the rule to which this action belongs
	 * @return the Id of the rule to which this action belongs
	 */
	public Id getRuleId();

	/**
	 * Sets the Id of the rule to which this action belongs
	 * @param ruleId The Id of the rule
	 */
	public void setRuleId(Id ruleId);

    /**
     * Returns the Id of the rule version to which this action belongs
     * @return the Id of the rule version to which this action belongs
     */
    public Id getRuleVersionId();
    
    /**
     * Sets the Id of the rule version to which this action belongs
     * @param ruleId The Id of the rule version
     */
    public void setRuleVersionId(Id ruleId);
    
	/**
	 * Returns the Id of the workflow process definition of this action.
	 * @return the workflow process definition Id
	 */
	public Id getWFProcessDefinitionId();

	/**
	 * Sets the Id of the workflow process definition of this action.
	 * @param id the workflow process definition Id
	 */
	public void setWFProcessDefinitionId(Id id);

	/**
	 * Returns the action type
	 * @return the action type
	 */
	public TBRuleActionType getType();
	
	/**
	 * Sets the action type
	 * @param type the rule action type 
	 */
	public void setType(TBRuleActionType type);
            
    /**
     * Returns a map containing the action properties.
     * For example, if a property is of type string and has the name "foo"
     * and value "bar", then the map would contain a record with the key "foo" and a value of the string "bar".
     * @return the map of properties
     */
    public Map<String, Object> getProperties();
    
    /**
     * Sets the map containing the action properties.
     * For example, if a property is of type string and has the name "foo" and value "bar", then the map should contain a record with key "foo" and value
     * of the string "bar".
     * @param properties the map of properties
     */
    public void setProperties(Map<String, Object> properties);
    
    /**
     * Adds a property to the property map.  
     * @param propertyName the name of the property.
     * @param value the value of the property.
     */
    public void addProperty(String propertyName, Object value);
            	
}
