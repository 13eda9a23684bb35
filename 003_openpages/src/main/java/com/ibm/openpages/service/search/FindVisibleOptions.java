package com.ibm.openpages.service.search;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * Options of a findVisibleResources call: the search engine's result ids, the object types they
 * belong to, how many rows to return and how many ids to insert per JDBC batch.
 */
public class FindVisibleOptions implements Serializable {

	private static final long serialVersionUID = -1207343364513598202L;

	private Set<ObjectTypeSummary> objectTypes;
	private List<SearchResultId> resultIds;
	private int rangeStart;
	private int rangeEnd;
	private int resultCacheSize;
	private int insertBatchSize;
	/**
	 * The reporting period searched: -1, the current one, as the query options' default label.
	 */
	private long reportingPeriod = -1L;

	public Set<ObjectTypeSummary> getObjectTypes() {
		return objectTypes;
	}

	public void setObjectTypes(Set<ObjectTypeSummary> objectTypes) {
		this.objectTypes = objectTypes;
	}

	public List<SearchResultId> getResultIds() {
		return resultIds;
	}

	public void setResultIds(List<SearchResultId> resultIds) {
		this.resultIds = resultIds;
	}

	public void setRangeStart(int rangeStart) {
		this.rangeStart = rangeStart;
	}

	public void setRangeEnd(int rangeEnd) {
		this.rangeEnd = rangeEnd;
	}

	/**
	 * @return the number of rows wanted; one more is read to tell whether more exist
	 */
	public int getResultCacheSize() {
		return resultCacheSize;
	}

	public void setResultCacheSize(int resultCacheSize) {
		this.resultCacheSize = resultCacheSize;
	}

	public int getInsertBatchSize() {
		return insertBatchSize;
	}

	public void setInsertBatchSize(int insertBatchSize) {
		this.insertBatchSize = insertBatchSize;
	}

	public long getReportingPeriod() {
		return reportingPeriod;
	}
}
