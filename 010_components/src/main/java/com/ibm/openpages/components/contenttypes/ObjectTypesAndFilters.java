/*
 * Describes one object type for JSON output: the id and name from the superclass, a label, its
 * creation views, its filters and four capability flags. Filters are added one at a time through
 * addFilter, which creates the list on first use. A type with no filters therefore keeps filters
 * null, and the NON_NULL rule leaves it out of the JSON. The four flags have no @JsonProperty and
 * are exposed only through their is-getters.
 */
package com.ibm.openpages.components.contenttypes;

import com.ibm.openpages.components.common.bean.OptionBean;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class ObjectTypesAndFilters extends ObjectTypeEntityBean {

	@JsonProperty
	private List<FilterEntityBean> filters = null;

	@JsonProperty
	private String label;

	@JsonProperty
    private List<OptionBean> creationViews;

	/**
	 * All four flags default to true. The no-argument constructor keeps these defaults, and the
	 * full constructor overwrites all four.
	 */
	private boolean createable = true;
	private boolean faceted = true;
	private boolean accessible = true;
	private boolean flvEnabled = true;
	
	public ObjectTypesAndFilters() {
	}

	public ObjectTypesAndFilters(String id, String name, String label,
			boolean createable, boolean faceted, boolean accessible,
			boolean flvEnabled) {
		super(id,name);
		this.label = label;
		this.createable =createable;
		this.faceted = faceted;
		this.accessible = accessible;
		this.flvEnabled = flvEnabled;
	}
	
	/**
	 * Each call appends a new entry, so adding the same id twice gives two entries.
	 */
	public void addFilter (String id, String name, boolean isPublic) {
		if ( this.filters == null) {
			this.filters = new ArrayList<FilterEntityBean>();
		}
		this.filters.add (new FilterEntityBean(id, name, isPublic));
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @return the creatable
	 */
	public boolean isCreateable() {
		return createable;
	}

	/**
	 * @return the faceted
	 */
	public boolean isFaceted() {
		return faceted;
	}

	/**
	 * @return the accessible
	 */
	public boolean isAccessible() {
		return accessible;
	}

	/**
	 * @return the flvEnabled
	 */
	public boolean isFlvEnabled() {
		return flvEnabled;
	}

	/**
	 * @return the creationViews
	 */
	public List<OptionBean> getCreationViews() {
		return this.creationViews;
	}

	/**
	 * @param creationViews the creationViews to set
	 */
	public void setCreationViews(List<OptionBean> creationViews) {
		this.creationViews = creationViews;
	}
	
	
	
}
