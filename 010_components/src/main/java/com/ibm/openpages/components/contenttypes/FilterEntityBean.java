/*
 * Carries one filter's id, name and public flag for JSON output; ObjectTypesAndFilters.addFilter
 * builds these.
 */
package com.ibm.openpages.components.contenttypes;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class FilterEntityBean extends ObjectTypeEntityBean {

	/**
	 * As a primitive it is never null, so the NON_NULL rule always writes it.
	 */
	@JsonProperty
	boolean filterPublic;

	public FilterEntityBean(String id, String name, boolean filterPublic) {
		super(id, name);
		this.filterPublic = filterPublic;
	}

	/**
	 * @return whether the filter is public
	 */
	public boolean isFilterPublic() {
		return filterPublic;
	}
	
	
	
}
