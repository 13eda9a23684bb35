package com.ibm.openpages.api.respview;

/**
 * Represents controller values.
 */
public interface IRespViewFieldRuleController {

	/**
	 * @return The type definition name of the controller.
	 */
	public String getName();

	/**
	 * @param controllerName The type definition name of the controller.
	 */
	public void setName(String controllerName);

	/**
	 * @return Controller values.
	 */
	public Object getValues();

	/**
	 * @param values Controller values.
	 */
	public void setValues(Object values);
}
