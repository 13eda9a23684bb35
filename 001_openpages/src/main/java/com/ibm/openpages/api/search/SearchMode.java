package com.ibm.openpages.api.search;

/**
 * The public search mode
 */
public enum SearchMode {
	/**
	 * BASIC is the default mode in SearchOptions.
	 */
	BASIC,
	ADVANCED
}
