package com.ibm.openpages.api.search;

import java.util.List;

/**
 * This interface represents a search results container.
 */
public interface ISearchResults {

	/**
	 * Gets the estimated total results count of the search result.
	 * 
	 * @return the estimated results.
	 */
	public int getEstimatedTotalResults();

	/**
	 * Gets an integer that indicates the start position of the current result
	 * list.
	 * 
	 * @return The result start index.
	 */
	public int getResultRangeStart();

	/**
	 * Gets an integer that indicates the end position of the current result
	 * list.
	 * 
	 * @return The result end index.
	 */
	public int getResultRangeEnd();

	/**
	 * Gets the search result list.
	 * 
	 * @return The search result list.
	 */
	public List<ISearchResource> getResultList();

}
