/*
 * Carries the paging, sorting, counting and filter settings of a find request as plain mutable
 * state, with no range checks in the setters. Defaults: total count included, page number -1,
 * results per page Integer.MAX_VALUE, counts-only off, and no sort fields or condition.
 */
package com.ibm.openpages.api.service.local.configuration;

import com.ibm.openpages.api.configuration.IFindCondition;
import com.ibm.openpages.api.configuration.IFindOptions;
import com.ibm.openpages.api.configuration.SortField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FindOptionsImpl implements IFindOptions, Serializable {

	private static final long serialVersionUID = 3990504478257133125L;

	private boolean includeTotalCount = true;

	private int pageNum = -1;

	private int resultsPerPage = Integer.MAX_VALUE;

	private boolean returnOnlyCounts = false;

	/**
	 * Copied on set and returned as a read-only view, so the caller's list can change afterwards
	 * without effect here; null is kept as null.
	 */
	private List<SortField> sortFields;

	/**
	 * Stored by reference, unlike sortFields, so a condition tree changed after setCondition is
	 * seen here.
	 */
	private IFindCondition condition;

	public List<SortField> getSortFields() {
		return sortFields != null ? Collections.unmodifiableList(sortFields) : null;
	}

	public void setSortFields(List<SortField> sortFields) {
		
		this.sortFields = sortFields != null ? new ArrayList<SortField>(sortFields) : null;
	}

	public IFindCondition getCondition() {
		
		return condition;
	}

	public void setCondition(IFindCondition condition) {
		this.condition = condition;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public void setResultsPerPage(int resultsPerPage) {
		this.resultsPerPage = resultsPerPage;
	}

	public int getResultsPerPage() {
		return resultsPerPage;
	}

	public void setIncludeTotalCount(boolean includeTotalCount) {
		this.includeTotalCount = includeTotalCount;
	}

	public boolean getIncludeTotalCount() {
		return includeTotalCount;
	}

	public void setReturnOnlyCounts(boolean returnOnlyCounts) {
		this.returnOnlyCounts = returnOnlyCounts;
	}

	public boolean getReturnOnlyCounts() {
		return returnOnlyCounts;
	}

}
