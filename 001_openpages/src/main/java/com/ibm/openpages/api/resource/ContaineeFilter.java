package com.ibm.openpages.api.resource;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * This class defines a filter for looking up containees in a folder.
 * 
 * */
public class ContaineeFilter {

	// Which types of containees to include in in the result.
	private IncludeContainees includeContainees;
	// Identifies which Type Definition the Containee must match.
	private Set<ITypeDefinition> typeFilters;
	/**
	 * Identifies which Field Definition the filter should include in the resultset
	 **/
	private Set<IFieldDefinition> fieldFilters;

	/**
	 * Constructor for ContaineeFilter. Includes both folders and GRC Objects
	 * and starts with empty type and field filters.
	 * 
	 * */
	public ContaineeFilter() {
		// Defaults to both folders and GRC Objects, with empty type and field sets.
		this.includeContainees = IncludeContainees.BOTH;
		this.typeFilters = new HashSet<ITypeDefinition>();
		this.fieldFilters = new HashSet<IFieldDefinition>();
	}

	/**
	 * Gets which Containees to include in the result
	 * 
	 * @return Folders, GRCObjects, or BOTH GRCObjects and Folders
	 * */
	public IncludeContainees getIncludeContainees() {
		return includeContainees;
	}

	/**
	 * Sets which containees to include in the result
	 * 
	 * @param includeContainees
	 * */
	public void setIncludeContainees(IncludeContainees includeContainees) {
		this.includeContainees = includeContainees;
	}

	/**
	 * Gets containee types (definitions) to include in the result
	 * 
	 * @return ITypeDefinitions
	 * */
	public Set<ITypeDefinition> getTypeFilters() {
		// Returns the live set held by this filter; changes made through it alter the filter.
		return typeFilters;
	}

	/**
	 * Get Field Definition for the Containee Filter
	 * @return the Filter
	 **/
	public Set<IFieldDefinition> getFieldFilters() {
		// Also the live set, so adding to it changes which fields are requested.
		return fieldFilters;
	}

	/**
	 * Sets containee types (definition) to include in the result
	 * 
	 * @param types
	 *            (ITypeDefinition as a var-arg array)
	 * */
	public void setTypeFilters(ITypeDefinition... types) {
		Check.checkNotNull(types, "types cannot be null");
		// Replaces the previous types rather than adding to them. An empty call clears the set,
		// and repeated types are kept once.
		typeFilters.clear();
		typeFilters.addAll(Arrays.asList(types));
	}

	/**
	 * Sets which Fields to appear in a GRC Object Query Result
	 * @param fieldDefinitions Field Definitions that should be included in the resultset
	 * **/
	public void setFieldFilters(IFieldDefinition... fieldDefinitions) {
		Check.checkNotNull(fieldDefinitions, "fieldDefinitions cannot be null.");
		// Same replacement rule as setTypeFilters: the earlier fields are dropped first.
		fieldFilters.clear();
		fieldFilters.addAll(Arrays.asList(fieldDefinitions));
	}
	
}
