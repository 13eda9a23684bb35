package com.ibm.openpages.service.search;

import java.io.Serializable;

/**
 * An object type searched, with its row level security settings. Ordered by object type id, so a
 * sorted set holds each type once.
 */
public class ObjectTypeSummary implements Serializable, Comparable<ObjectTypeSummary> {

	private static final long serialVersionUID = -4619823164580947311L;

	private long objectTypeId;
	private boolean rlsEnabled;
	private boolean rlsExtendRulesEnabled;

	public long getObjectTypeId() {
		return objectTypeId;
	}

	public void setObjectTypeId(long objectTypeId) {
		this.objectTypeId = objectTypeId;
	}

	public void setRlsEnabled(boolean rlsEnabled) {
		this.rlsEnabled = rlsEnabled;
	}

	public void setRlsExtendRulesEnabled(boolean rlsExtendRulesEnabled) {
		this.rlsExtendRulesEnabled = rlsExtendRulesEnabled;
	}

	@Override
	public int compareTo(ObjectTypeSummary other) {
		return Long.compare(objectTypeId, other.objectTypeId);
	}
}
