package com.ibm.openpages.api.search;

/**
 * Encapsulates Search Options
 */
public class SearchOptions {
	private String searchId = null;
	private int rangeStart = 0;
	/**
	 * By default the range covers positions 0 to 20. The setters do not check that start is
	 * non-negative or below end.
	 */
	private int rangeEnd = 20;
	private SearchMode mode = SearchMode.BASIC;
	/**
	 * Starts non-null. After setFacetOption(null), toString prints facet=null.
	 */
	private SearchFacetOptions facetOptions = new SearchFacetOptions();

	/**
	 * Gets an integer that indicates the start position of the current result
	 * list.
	 * 
	 * @return The start index.
	 */
	public int getRangeStart() {
		return rangeStart;
	}

	/**
	 * Sets an integer that indicates the start position of the current result
	 * list.
	 * 
	 * @param start
	 *            The start index.
	 */
	public void setRangeStart(int start) {
		rangeStart = start;
	}

	/**
	 * Gets an integer that indicates the end position of the current result
	 * list.
	 * 
	 * @return The end index.
	 */
	public int getRangeEnd() {
		return rangeEnd;
	}

	/**
	 * Sets an integer that indicates the end position of the current result
	 * list.
	 * 
	 * @param end
	 *            The end index.
	 */
	public void setRangeEnd(int end) {
		rangeEnd = end;
	}

	/**
	 * Gets the public search mode to be performed.
	 * 
	 * @return The public search mode to be performed.
	 */
	public SearchMode getMode() {
		return mode;
	}

	/**
	 * Sets the public search mode to be performed.
	 * 
	 * @param mode
	 *            The public search mode to be performed.
	 */
	public void setMode(SearchMode mode) {
		this.mode = mode;
	}

	/**
	 * Gets the Search Facet options
	 * 
	 * @return the Search Facet options
	 */
	public SearchFacetOptions getFacetOption() {
		return facetOptions;
	}

	/**
	 * Sets the search facet option
	 * 
	 * @param facetOption
	 *            the search facet option to set
	 */
	public void setFacetOption(SearchFacetOptions facetOption) {
		this.facetOptions = facetOption;
	}

	/**
	 * Get the search identifier.
	 * 
	 * @return the search identifier
	 */
	public String getSearchId() {
		return searchId;
	}

	/**
	 * Set the search identifier.
	 */
	public void setSearchId(String searchId) {
		this.searchId = searchId;
	}

	@Override
	public String toString() {
		// A null searchId or mode is left out of the text rather than printed as null.
		return "SearchOptions [" + (searchId != null ? "searchId=" + searchId + ", " : "")
				+ "rangeStart=" + rangeStart + ", rangeEnd=" + rangeEnd + ", "
				+ (mode != null ? "mode=" + mode + ", " : "") + "facet="
				+ facetOptions + "]";
	}

}
