package com.ibm.openpages.api.service.local.search;

import com.ibm.openpages.api.search.ISearchResource;
import com.ibm.openpages.api.search.SearchOptions;
import com.openpages.aurora.common.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;

/**
 * An in memory search result cache associated with an individual search request. Keeps at most the configured
 * maximum number of results together with the range of result indexes they cover.
 */
public class SearchResultCache {
	
	//Search Specific Fields
	private String searchTerms;
	private SearchOptions searchOptions;
	private Date resultsRetrievedOn;
	private int lastSearchPageNumber;
	
	/**
	 * Start of the latest fill before any trimming. resultRangeStart may be moved past it when the
	 * list is cut down to the cache size.
	 */
	private int lastResultRangeStart;
	// Search Results & Ptr Fields
	private int resultRangeStart;
	private int resultRangeEnd;
	private int totalSearchEngineResultCount;
	private List<ISearchResource> cachedResources;
	
	//Cache memory management fields
	private int maxResultCacheSize;
	
	private static final Logger slf4jLogger = LoggerFactory.getSimpleLogger(SearchResultCache.class);
	
	/**
	 * Begins with zeroed ranges. cachedResources stays null until it is set or first read.
	 */
	public SearchResultCache(String searchTerms, SearchOptions searchOptions, int resultCacheSize) {
		this.searchTerms = searchTerms;
		this.searchOptions = searchOptions;
		
		this.lastSearchPageNumber = 0; 
		this.lastResultRangeStart = 0;
		this.resultRangeStart = 0;
		this.totalSearchEngineResultCount = 0;
		this.resultRangeEnd = 0;
		this.maxResultCacheSize = resultCacheSize;
		
		slf4jLogger.trace("New SearchResultCache for {}",searchTerms);
	}

	/**
	 * @return the searchTerms
	 */
	public String getSearchTerms() {
		return searchTerms;
	}

	/**
	 * @param searchTerms the searchTerms to set
	 */
	public void setSearchTerms(String searchTerms) {
		this.searchTerms = searchTerms;
	}

	/**
	 * @return the searchOptions
	 */
	public SearchOptions getSearchOptions() {
		return searchOptions;
	}

	/**
	 * @param searchOptions the searchOptions to set
	 */
	public void setSearchOptions(SearchOptions searchOptions) {
		this.searchOptions = searchOptions;
	}

	/**
	 * @return the resultsRetrievedOn
	 */
	public Date getResultsRetrievedOn() {
		return resultsRetrievedOn;
	}

	/**
	 * @param resultsRetrievedOn the resultsRetrievedOn to set
	 */
	public void setResultsRetrievedOn(Date resultsRetrievedOn) {
		this.resultsRetrievedOn = resultsRetrievedOn;
	}

	/**
	 * @return the lastSearchPageNumber
	 */
	public int getLastSearchPageNumber() {
		return lastSearchPageNumber;
	}

	/**
	 * @param lastSearchPageNumber the lastSearchPageNumber to set
	 */
	public void setLastSearchPageNumber(int lastSearchPageNumber) {
		this.lastSearchPageNumber = lastSearchPageNumber;
	}

	/**
	 * @return the resultRangeStart
	 */
	public int getResultRangeStart() {
		return resultRangeStart;
	}

	/**
	 * @param resultRangeStart the resultRangeStart to set
	 */
	public void setResultRangeStart(int resultRangeStart) {
		this.resultRangeStart = resultRangeStart;
	}

	/**
	 * @return the cached resources
	 */
	public List<ISearchResource> getCachedResources() {
		// Lazily supplies an empty list, so callers never receive null.
		if(this.cachedResources == null)
			cachedResources = new ArrayList<ISearchResource>();
		return cachedResources;
	}

	/**
	 * @param cachedSortedResources the cachedSortedResources to set
	 */
	public synchronized void setCachedResources(List<ISearchResource> cachedSortedResources) {
		//If results were already cached, the new range starts after the previous range end
		int listSize = cachedSortedResources.size();
		// Ranges are inclusive result indexes. First fill of 100 gives 0..99; a second fill of 100
		// gives 100..199. The list argument must not be null, since size() is called on it first.
		if(this.resultRangeEnd > 0){
			setResultRangeStart(this.resultRangeEnd+1); 
			setLastResultRangeStart(this.resultRangeEnd+1);
		}

		// The end is built from lastResultRangeStart, not resultRangeStart, so trimming never
		// shifts where the next fill begins.
		setResultRangeEnd(this.lastResultRangeStart+cachedSortedResources.size()-1);

		//Keep only the last maxResultCacheSize entries when the list exceeds the max cache size
		if(listSize > maxResultCacheSize) {
			// subList returns a view backed by the passed list, so later changes to that list show
			// in the cache.
			this.cachedResources = cachedSortedResources.subList(listSize-maxResultCacheSize,listSize);
			// After trimming, the range start is recomputed back from the end rather than taken
			// from the fill start.
			setResultRangeStart(this.resultRangeEnd-this.maxResultCacheSize+1);
		} else {
			this.cachedResources = cachedSortedResources;
		}
		
		// Marks when this range was last filled.
		setResultsRetrievedOn(new Date());
		slf4jLogger.trace("Result cache ranges {}({}) - {}",new Object[]{getResultRangeStart(), getLastResultRangeStart(), getResultRangeEnd()});
	}

	/**
	 * @return the resultRangeEnd
	 */
	public int getResultRangeEnd() {
		return resultRangeEnd;
	}

	/**
	 * @param resultRangeEnd the resultRangeEnd to set
	 */
	public void setResultRangeEnd(int resultRangeEnd) {
		this.resultRangeEnd = resultRangeEnd;
	}

	/**
	 * @return the totalSearchEngineResultCount
	 */
	public int getTotalSearchEngineResultCount() {
		return totalSearchEngineResultCount;
	}

	/**
	 * @param totalSearchEngineResultCount the totalSearchEngineResultCount to set
	 */
	public void setTotalSearchEngineResultCount(int totalSearchEngineResultCount) {
		this.totalSearchEngineResultCount = totalSearchEngineResultCount;
	}

	/**
	 * Used to remember the last start index of the cached result range
	 * @return the lastResultRangeStart
	 */
	public int getLastResultRangeStart() {
		return lastResultRangeStart;
	}

	/**
	 * @param lastResultRangeStart the lastResultRangeStart to set
	 */
	public void setLastResultRangeStart(int lastResultRangeStart) {
		this.lastResultRangeStart = lastResultRangeStart;
	}
}
