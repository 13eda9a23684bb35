/*
 * Carries the per-request settings handed to the search engine: the paging window, search mode,
 * facet options, and the security-filter inputs (requesting user, parent-folder field,
 * extended-read types and impersonated actors). The no-argument constructor gives every field a
 * neutral value. The SearchOptions constructor chains to it, then copies only the id, facet
 * options and mode, leaving paging and security to the setters. Instances are plain mutable
 * holders and do no validation.
 */
package com.ibm.openpages.api.service.local.search;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.search.SearchFacetOptions;
import com.ibm.openpages.api.search.SearchMode;
import com.ibm.openpages.api.search.SearchOptions;

import java.util.List;
import java.util.Set;

/**
 * Class for holding options passed to the search.
 */
public class SearchEngineOptions {
	
	//Search Engine Id
	private String searchId = null;
	//Page information settings
	private int start;
	/**
	 * This initializer is the only place pageSize gets a default, because neither constructor
	 * assigns it; start, by contrast, is reset to 0 through setStart.
	 */
	private int pageSize = 100;

	//Mode
	private SearchMode mode;

	//Optional SearchFacetOptions
	private SearchFacetOptions facetOptions;
	
	//Security Settings
	private boolean performSecurityFilter;
	
	//Requestor
	private long userId;
	
	//Parent Folder Field
	private String parentFolderFieldIdentifier;
	
	//Apply Extended Read by Type
	private List<Id> rlsExtendReadTypes;
	
	//Impersonation
	private Set<Long> impersonatedActorIds;
	
	/**
	 * Security filtering starts off, with user 0 and an empty parent-folder identifier. The
	 * extended-read types and impersonated actor ids stay null, so callers of their getters must
	 * handle null.
	 */
	public SearchEngineOptions() {
		this.setStart(0);
		this.mode = SearchMode.BASIC;
		this.facetOptions = new SearchFacetOptions();
		this.performSecurityFilter = false;
		this.userId = 0L;
		this.parentFolderFieldIdentifier = "";
		this.setRlsExtendReadTypes(null);
		this.impersonatedActorIds = null;
	}
	
	/**
	 * apiSearchOptions must be non-null or the first getter call throws. searchId and mode are
	 * overwritten only when the API value is non-null. Facet options are copied unconditionally,
	 * so a null there replaces the default empty SearchFacetOptions.
	 */
	public SearchEngineOptions(SearchOptions apiSearchOptions){
		this();
       if (apiSearchOptions.getSearchId() != null)
    	   this.searchId = apiSearchOptions.getSearchId();
       this.facetOptions = apiSearchOptions.getFacetOption();
       if (apiSearchOptions.getMode() != null)
    	   this.mode = apiSearchOptions.getMode();
	}

	/**
	 * @return the searchId
	 */
	public String getSearchId() {
		return searchId;
	}

	/**
	 * @param searchId the searchId to set
	 */
	public void setSearchId(String searchId) {
		this.searchId = searchId;
	}

	/**
	 * @return the pageSize
	 */
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * @param pageSize the pageSize to set
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
		

	public SearchMode getMode() {
		return mode;
	}

	public void setMode(SearchMode mode) {
		this.mode = mode;
	}

	public SearchFacetOptions getFacetOption() {
		return facetOptions;
	}

	public void setFacetOption(SearchFacetOptions facet) {
		this.facetOptions = facet;
	}

	/**
	 * Prints only id, paging, mode and facets. The security fields (user, folder field,
	 * extended-read types, impersonated actors) are left out.
	 */
	@Override
	public String toString() {
		return "SearchEngineOptions [" + (searchId != null ? "searchId=" + searchId + ", " : "") + "start=" + start
				+ ", pageSize=" + pageSize + ", " + (mode != null ? "mode=" + mode + ", " : "") + "facet=" + facetOptions
				+ "]";
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getParentFolderFieldIdentifier() {
		return parentFolderFieldIdentifier;
	}

	public void setParentFolderFieldIdentifier(String parentFolderFieldIdentifier) {
		this.parentFolderFieldIdentifier = parentFolderFieldIdentifier;
	}

	public boolean isPerformSecurityFilter() {
		return performSecurityFilter;
	}

	public void setPerformSecurityFilter(boolean performSecurityFilter) {
		this.performSecurityFilter = performSecurityFilter;
	}

	public List<Id> getRlsExtendReadTypes() {
		return rlsExtendReadTypes;
	}

	public void setRlsExtendReadTypes(List<Id> rlsExtendReadTypes) {
		this.rlsExtendReadTypes = rlsExtendReadTypes;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	/**
	 * Returns the stored set itself, which is null unless a caller has set one.
	 */
	public Set<Long> getImpersonatedActorIds() {
		return impersonatedActorIds;
	}

	public void setImpersonatedActorIds(Set<Long> impersonatedActorIds) {
		this.impersonatedActorIds = impersonatedActorIds;
	}

	
}
