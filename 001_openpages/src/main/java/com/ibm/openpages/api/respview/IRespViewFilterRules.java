package com.ibm.openpages.api.respview;

import java.util.List;

/**
 * Filter interface for functional rules with internal structure similar to a field rule
 * but used to filter a distinct set of option list values in an ontology relationship.
 *
 */
public interface IRespViewFilterRules  {

	/**
	 * @return name
	 */
	public String getName();

	/**
	 * @param name
	 */
	public void setName(String name);

	/**
	 * @return The name label.
	 */
	public String getNameLabel();

	/**
	 * @return The name labels.
	 */
	public List<ILabel> getNameLabels();

	/**
	 * @param nameLabels The name labels.
	 */
	public void setNameLabels(List<ILabel> nameLabels);

	/**
	 * @return condition
	 */
	public String getCondition();

	/**
	 * @param condition
	 */
	public void setCondition(String condition);

	/**
	 * @return rules
	 */
	public List<IRespViewFieldRule> getRules();

	/**
	 * @param rules
	 */
	public void setRules(List<IRespViewFieldRule> rules);
}
