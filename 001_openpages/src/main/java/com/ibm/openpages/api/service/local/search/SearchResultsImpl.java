/*
 * Holds one page of search results: the constructor stores the search id, estimated total, page
 * number, page size and result list, and the getters hand them back unchanged. No setters exist,
 * so the values are fixed once the object is built. toString produces a short debug form that
 * prints at most ten results.
 */
package com.ibm.openpages.api.service.local.search;

import com.ibm.openpages.api.search.ISearchResource;
import com.ibm.openpages.api.search.ISearchResults;

import java.util.List;

/**
 * Wrapper around the list of search results together with the paging
 * information of the search.
 */
public class SearchResultsImpl implements ISearchResults {

	private String searchId;
	private int estimatedResults;
	private int pageNumber;
	private int pageSize;

	/**
	 * The list is stored and returned as given, with no copy here, so changes made to it by the
	 * caller or by a receiver show up in this object.
	 */
	private List<ISearchResource> resultResources;

	/**
	 * Constructor.
	 */
	public SearchResultsImpl(String searchId, int estimatedResults, int pageNumber,
			int pageSize, List<ISearchResource> resultResources) {
		super();
		this.searchId = searchId;
		this.estimatedResults = estimatedResults;
		this.pageNumber = pageNumber;
		this.pageSize = pageSize;
		this.resultResources = resultResources;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getEstimatedTotalResults() {
		return this.estimatedResults;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getResultRangeStart() {
		return this.pageNumber;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getResultRangeEnd() {
		return this.pageSize;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<ISearchResource> getResultList() {
		return this.resultResources;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Caps how many results are printed. With 25 results only elements 0 to 9 appear, and with
		// 3 results all three appear. Math.min keeps subList within the list's bounds.
		final int maxLen = 10;
		StringBuilder builder = new StringBuilder();
		builder.append("SearchResultsImpl [");
		// A null id or a null list is left out of the output instead of being printed as null.
		if (searchId != null)
			builder.append("searchId=").append(searchId).append(", ");
		builder.append("estimatedResults=").append(estimatedResults)
				.append(", pageNumber=").append(pageNumber)
				.append(", pageSize=").append(pageSize).append(", ");
		if (resultResources != null)
			builder.append("resultResources=").append(
					resultResources.subList(0,
							Math.min(resultResources.size(), maxLen)));
		builder.append("]");
		return builder.toString();
	}
	
	
}
