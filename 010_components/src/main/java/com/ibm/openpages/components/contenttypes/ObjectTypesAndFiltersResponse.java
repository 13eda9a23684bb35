/*
 * Collects the object types returned to the client. addObjectType creates the list on first use,
 * so a response with no types keeps it null, and the NON_NULL rule omits the field.
 */
package com.ibm.openpages.components.contenttypes;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class ObjectTypesAndFiltersResponse {

	@JsonProperty
	private List<ObjectTypesAndFilters> objectTypes = null;

	public ObjectTypesAndFiltersResponse() {
	}

	public void addObjectType (ObjectTypesAndFilters objectType) {
		if ( this.objectTypes == null ) {
			this.objectTypes = new ArrayList<ObjectTypesAndFilters>();
		}
		this.objectTypes.add (objectType);
	}

	
	/**
	 * @return the objectTypes
	 */
	public List<ObjectTypesAndFilters> getObjectTypes() {
		// Returns the list itself, or null before the first addObjectType call.
		return objectTypes;
	}
	
}
