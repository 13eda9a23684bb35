package com.ibm.openpages.api.respview;

import java.util.List;

/**
 * Represents a function rule applied to a field.
 */
public interface IRespViewFieldRule {

	/**
	 * @return The value type of the rule.
	 */
	public String getType();

	/**
	 * @param type The value type of the rule.
	 */
	public void setType(String type);

	/**
	 * @return The condition.
	 */
	public String getCondition();

	/**
	 * @param condition The condition.
	 */
	public void setCondition(String condition);

	/**
	 * @return The type definition name of the controller.
	 */
	public String getControllerName();

	/**
	 * @param controllerType The type definition name of the controller.
	 */
	public void setControllerName(String controllerType);

	/**
	 * Controller values.
	 * @return List of {@link IRespViewFieldRuleController}
	 */
	public List<IRespViewFieldRuleController> getControllers();

	/**
	 * @param controllers the controllers list.
	 */
	public void setControllers(List<IRespViewFieldRuleController> controllers);

	/**
	 * Field compared with in predicate.
	 */
	public String getField();

	/**
	 * @param field field compared against.
	 */
	public void setField(String field);

	/**
	 * Value compared to in the predicate.
	 */
	public String getCompareTo();

	/**
	 * @param compareTo Value compared to in the predicate.
	 */
	public void setCompareTo(String compareTo);

	/**
	 * Date offset value used in the predicate;
	 */
	public String getOffset();

	/**
	 * @param dateOffset Date offset value used in the predicate;
	 */
	public void setOffset(String dateOffset);

	/**
	 * Severity of the rule action.
	 */
	public String getSeverity();

	/**
	 * @param severity severity of the rule action.
	 */
	public void setSeverity(String severity);

    /**
     * Category the rule belongs to.(i.e CF_ OR CompareField)
     */

    public String getRuleCategory();

}
