package com.ibm.openpages.api.workflow.actions;

import java.util.List;

/**
 * <p>
 * Represents interface of workflow action definition performed by external user custom code.
 * </p>
 */
public interface IWFCustomActionDef {
	/**
	 * @return returns true if the action is executed in system context of workflow process or false if it is executed
	 *         within workflow process user context.
	 */
	public boolean isExecuteAsSystem();

	/**
	 * Specifies whether the action is executed in system context of workflow process.
	 * 
	 * @param executeAsSystem
	 *            specifies whether the action is executed in system context of workflow process.
	 */
	public void setExecuteAsSystem(boolean executeAsSystem);

	/**
	 * @return returns fully qualified class name of custom action.
	 */
	public String getActionClass();

	/**
	 * @param actionClass
	 *            specifies fully qualified class name of custom action.
	 */
	public void setActionClass(String actionClass);

	/**
	 * @return returns list of custom action properties.
	 */
	public List<IWFCustomProperty> getProperties();

	/**
	 * @param properties
	 *            specifies list of custom action properties.
	 */
	public void setProperties(List<IWFCustomProperty> properties);

	/**
	 * Returns the property by name.
	 * 
	 * @param name
	 *            Name for the property to be retrieved.
	 * 
	 * @return returns property with provided name or null if there is no such property.
	 */
	public IWFCustomProperty getProperty(String name);

	/**
	 * Adds property.
	 * 
	 * @param property
	 *            Property to add.
	 */
	public void addProperty(IWFCustomProperty property);
}
