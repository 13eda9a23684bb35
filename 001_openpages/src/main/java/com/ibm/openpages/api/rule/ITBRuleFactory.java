package com.ibm.openpages.api.rule;

/**
 * Factory for creating OpenPages API TB Rule objects.
 */
public interface ITBRuleFactory 
{	
    /**
	 * Creates a TBRuleDefinition
     * @param name the rule definition name
     * @param description the rule definition description (optional)
	 * @return an empty TBRuleDefinition
	 */
	public ITBRuleDefinition createRuleDefinition(String name, String description);

	/**
	 * Creates a TBRuleAction
	 * @param type the rule action type
	 * @return an empty TBRuleAction
	 */
	public ITBRuleAction createRuleAction(TBRuleActionType type);

    /**
     * Creates a TBRuleDefinitionFindOptions
     * @return an empty TBRuleDefinitionFindOptions
     */
    public ITBRuleDefinitionFindOptions createRuleDefinitionFindOptions();

}
