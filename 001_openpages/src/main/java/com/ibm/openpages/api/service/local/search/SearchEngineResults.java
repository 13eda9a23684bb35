/*
 * Holds one page of raw search engine output: the total hit count, the page's result strings, the
 * page number, and both the page size limit and the size actually returned. There are no setters,
 * so the values are fixed at construction.
 */
package com.ibm.openpages.api.service.local.search;

import java.util.List;

public class SearchEngineResults
{
	private int numberOfResults;
	private List<String> results;
	private int currentPage;
	private int maxPageSize;
	private int actualPageSize;

	
	public SearchEngineResults(int numberOfResults, List<String> results, int currentPage, int maxPageSize, int actualPageSize) {
		this.numberOfResults = numberOfResults;
		this.results = results;
		this.currentPage = currentPage;
		this.maxPageSize = maxPageSize;
		this.actualPageSize = actualPageSize;
	}
	
	public int getNumberOfResults() {
		return numberOfResults;
	}
	public List<String> getResults() {
		return results;
	}
	public int getCurrentPage() {
		return currentPage;
	}
	public int getMaxPageSize() {
		return maxPageSize;
	}
	public int getActualPageSize() {
		return actualPageSize;
	}

	/**
	 * Lists at most the first 10 results through subList, so a 500-entry page logs only indexes 0
	 * to 9.
	 */
	@Override
	public String toString() {
		final int maxLen = 10;
		return "SearchEngineResults [" + "numberOfResults=" + numberOfResults + ", " 
				+ (results != null ? "results=" + results.subList(0, Math.min(results.size(), maxLen)) + ", " : "") + "currentPage=" + currentPage
				+ ", " + "maxPageSize=" + maxPageSize + ", " + "actualPageSize=" + actualPageSize
				+ "]";
	}
	
}
