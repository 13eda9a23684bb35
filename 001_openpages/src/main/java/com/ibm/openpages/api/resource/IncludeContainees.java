package com.ibm.openpages.api.resource;

/** Used in ContaineeFilter to choose which type of resource to filter.
 * 
 **/
public enum IncludeContainees {
	/**
	 * Indicates that only folder containees should be included in the result.
	 */
	FOLDER, 
	/**
	 * Indicates that only GRC Object containees should be included in the result.
	 */
	GRCOBJECT, 
	/**
	 * Indicates that both Folder and GRC Object containees should be included in the result.
	 */
	BOTH
}
