package com.ibm.openpages.api.service.local.solution;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.ibm.openpages.api.Check;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Jackson reads and writes fields directly and ignores getters and setters. Null fields are left
 * out. Unknown JSON properties go to setAppProperty.
 */
@JsonInclude(Include.NON_NULL)
@JsonAutoDetect(
	    fieldVisibility=Visibility.ANY, 
	    getterVisibility= Visibility.NONE, 
	    setterVisibility=Visibility.NONE,
	    isGetterVisibility=Visibility.NONE
	)
public abstract class SolutionViewBaseImpl implements Serializable{

	@JsonIgnore
	private static final long serialVersionUID = -7492709005535845538L;

	/**
	 * Ignored as a field so its entries are written as top-level properties through any(). Stays
	 * null until the first setAppProperty.
	 */
	@JsonIgnore
	protected Map<String, Object> other;
	
	
	/**
	 * Return the value of an Application Property set on this object.
	 * @param name The name of the Application Property
	 * @return The value of the Application Property, or null if it is not set
	 */
	public Object getAppProperty(String name) {
		// A null or empty name is rejected before the lookup. An unset name and one stored with a
		// null value both return null.
		Check.checkArgument(name != null && !name.isEmpty(), "Application Property name cannot be null or empty");
		
		Object value = null;
		
		if (other != null) {
			value = other.get(name);
		}
		
		return value;
	}

	/**
	 * Get all the Application Properties defined on this object as a map in form<name, value>
	 * @return map of Application Properties
	 */
	@JsonAnyGetter
	public Map<String, Object> any() {

		// Returns null when no property was ever set. Otherwise returns a new map without the
		// null-valued entries, so changes to it do not reach this object.
		Map<String, Object> anyValues = other;
		if (other != null) {
			anyValues = new HashMap<String, Object>();

			// Ignore Null values
			for (Entry<String, Object> entry : other.entrySet()) {
				if (entry.getValue() != null) {
					anyValues.put(entry.getKey(), entry.getValue());
				}
			}
		}
		return anyValues;
	}
	
	/**
	 * Set the value of an Application Property on this object.
	 * @param name The property name
	 * @param value The property value
	 */
	@JsonAnySetter
	public void setAppProperty(String name, Object value) {
		Check.checkArgument(name != null && !name.isEmpty(), "Application Property name cannot be null or empty");
		if (other == null) {
			other = new HashMap<>();
		}
		other.put(name, value);
	}

	/**
	 * Check whether an Application Property has been set on this object
	 * @param name The name of the Application Property
	 * @return <code>true</code> if the application property has been set 
	 */
	public boolean hasAppProperty(String name) {
		// True even when the stored value is null, which getAppProperty cannot tell apart from
		// unset.
		return other != null && other.keySet().contains(name);

	}
	
	
}
