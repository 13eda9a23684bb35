package com.ibm.openpages.api.resource;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.metadata.ITypeDefinition;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * This class defines the associations examined when retrieving an association tree.
 */
public class AssociationFilter {

	/**
	 * A new filter has no type filters, follows no associations and does not honor primary
	 * associations.
	 */
	private Set<ITypeDefinition> typeFilters = new HashSet<ITypeDefinition>();
	private IncludeAssociations includeAssociations = IncludeAssociations.NONE;
	private boolean honorPrimary = false;

	/**
	 * Gets the set of type definitions that will be included in the result.
	 * 
	 * @return The types as a Set.
	 */
	public Set<ITypeDefinition> getTypeFilters() {
		// Returns the set held by this filter, not a copy, so changes made through it alter the
		// filter.
		return typeFilters;
	}

	/**
	 * Sets the types that will be included in the result.
	 * 
	 * @param types
	 *            The types as a var-arg array.
	 */
	public void setTypeFilters(ITypeDefinition... types) {
		Check.checkNotNull(types, "types cannot be null.");
		// Clearing first makes this a replacement rather than an addition. Calling with no
		// arguments leaves the set empty, and duplicates collapse into one entry.
		typeFilters.clear();
		typeFilters.addAll(Arrays.asList(types));
	}

	/**
	 * Sets which GRC Object the relationships of the requested Object should be traced through.
	 * @param includeAssociations
	 */
	public void setIncludeAssociations(IncludeAssociations includeAssociations) {
		this.includeAssociations = includeAssociations;
	}

	/**
	 * Gets which GRC Object the relationships of the requested Object should be traced through.
	 * @return includeAssociations
	 */
	public IncludeAssociations getIncludeAssociations() {
		return this.includeAssociations;
	}

	/**
	 * Indicates whether only primary associations should be traversed
	 * @return true if honoring primary associations false otherwise
	 */
	public boolean isHonorPrimary() {
	    return this.honorPrimary;
	}

	/**
	 * Sets wether only primary associations should be traversed
	 * @param honorPrimary true to honor primary associations
	 */
	public void setHonorPrimary(boolean honorPrimary) {
        this.honorPrimary = honorPrimary;
    }
}
