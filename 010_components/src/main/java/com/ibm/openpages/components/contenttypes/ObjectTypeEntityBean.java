package com.ibm.openpages.components.contenttypes;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Id and name of an object type or filter as sent to the UI.
 */
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class ObjectTypeEntityBean {

	@JsonProperty
	private String id;

	@JsonProperty
	private String name;

	public ObjectTypeEntityBean() {
	}

	public ObjectTypeEntityBean(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
}
