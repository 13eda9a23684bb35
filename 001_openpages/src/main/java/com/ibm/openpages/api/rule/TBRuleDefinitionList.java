package com.ibm.openpages.api.rule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Result of a search for rule definitions
 */
public class TBRuleDefinitionList implements Serializable
{
	private static final long serialVersionUID = -3094662897199113534L;

	/**
	 * -1 means no total was supplied; only the two-argument constructor sets it.
	 */
	private int totalResultCount = -1;
	/**
	 * Both constructors overwrite this empty default.
	 */
	private List<ITBRuleDefinition> ruleDefinitions = new ArrayList<>();
	
	/**
	 * TBRuleDefinitionList constructor.
	 * Creates a new instance of <code>TBRuleDefinitionList</code>
	 * 
	 * @param ruleDefinitions the list of TBRuleDefinitions that were found
	 */
	public TBRuleDefinitionList(List<ITBRuleDefinition> ruleDefinitions)
	{
		// The given list is stored as is, not copied; a null argument replaces the empty default,
		// so getRuleDefinitions can then return null.
		this.ruleDefinitions = ruleDefinitions;
	}
	
	/**
	 * TBRuleDefinitionList constructor.
	 * Creates a new instance of <code>TBRuleDefinitionList</code>
	 * 
	 * @param totalResultCount the total number of TBRuleDefinitions that matched the search - this may be greater than the number of items in the list
	 * if the list is paged
	 * @param ruleDefinitions the list of TBRuleDefinitions that were found
	 */
	public TBRuleDefinitionList(int totalResultCount, List<ITBRuleDefinition> ruleDefinitions)
	{
		this.totalResultCount = totalResultCount;
		this.ruleDefinitions = ruleDefinitions;
	}

	/**
	 * Get the total number of TBRuleDefinitions that matched the search - this may be greater than the number of items in the list
	 * if the list is paged
	 * 
	 * @return totalResultCount the total number of TBRuleDefinitions, or -1 if not set
	 */
	public int getTotalResultCount() 
	{ 
		return totalResultCount; 
	}
	
	/**
	 * List of TBRuleDefinition found in the query
	 * @return list of ITBRuleDefinitions
	 */
	public List<ITBRuleDefinition> getRuleDefinitions()
	{
		return ruleDefinitions;
	}


}
