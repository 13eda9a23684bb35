package com.ibm.openpages.api.service.local.workflow;

import java.util.Map;

/**
 * 
 * Interface for common object functions associated with workflow processes
 *
 */
public interface IWFObjectBase {
	/**
	 * Return the value of an application property associated with this object.
	 * @see #hasAppProperty(String)
	 * @param name property id
	 * @return value of the property.
	 */
	public Object getAppProperty(String name);

	/**
	 * Return a map of all properties
	 * 
	 * @return map of all properties.
	 */
	public Map<String, Object> any();

	/**
	 * Sets an application property to this object.
	 * This allows custom behavior and metadata to be associated with an object and travel along with it.
	 * @param name property identifier
	 * @param value any object type.
	 */
	void setAppProperty(String name, Object value);

	/**
	 * Returns true if the property is available on this object.
	 * @param name name of the app property for which to query
	 * @return boolean value indicating availability 
	 */
	boolean hasAppProperty(String name);

	/**
	 * Clear any application properties set on this object.
	 * 
	 * @param clearLabels if true, will also discard any label cache associated with this object
	 */
	void clearAppProperties(boolean clearLabels);
}
