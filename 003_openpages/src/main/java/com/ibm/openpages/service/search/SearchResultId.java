package com.ibm.openpages.service.search;

import java.io.Serializable;

/**
 * One hit of the search engine: the object type and resource it names, its score and its rank in
 * the engine's result order.
 */
public class SearchResultId implements Serializable {

	private static final long serialVersionUID = 2315861402657180764L;

	private final long objectTypeId;
	private final long resourceId;
	private final double score;
	private final int rank;

	public SearchResultId(long objectTypeId, long resourceId, double score, int rank) {
		this.objectTypeId = objectTypeId;
		this.resourceId = resourceId;
		this.score = score;
		this.rank = rank;
	}

	public long getObjectTypeId() {
		return objectTypeId;
	}

	public long getResourceId() {
		return resourceId;
	}

	public int getRank() {
		return rank;
	}
}
