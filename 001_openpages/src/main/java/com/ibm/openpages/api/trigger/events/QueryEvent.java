/*
 * Holds the query string, start index and query options for a query.objects trigger. The factory
 * fills all three through the full constructor. The short constructor leaves the query and options
 * null and the index at 0. Package-private setters let same-package code replace the values after
 * construction.
 */
package com.ibm.openpages.api.trigger.events;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.trigger.TriggerPositionType;
import com.ibm.openpages.service.query.QueryOptions;

public class QueryEvent extends AbstractEvent {

	private String sqlQuery = null;

	private int startIndex;

	private QueryOptions queryOptions;

	public QueryEvent(TriggerPositionType position, Context context) {
		super(TriggerEventType.QUERY_OBJECTS, position, context);
	}

	/**
	 * The event type is passed in here, while the short constructor always uses QUERY_OBJECTS. The
	 * factory passes the type it switched on, which is QUERY_OBJECTS.
	 */
	public QueryEvent(final TriggerEventType triggerEventType, String sqlQuery, int startIndex, QueryOptions queryOptions,
			TriggerPositionType position, Context context) {
		super(triggerEventType, position, context);
		this.sqlQuery = sqlQuery;
		this.startIndex = startIndex;
		this.queryOptions = queryOptions;
	}

	/**
	 * @return the sqlQuery
	 */
	public String getSqlQuery() {
		return sqlQuery;
	}

	/**
	 * @param sqlQuery
	 *            the sqlQuery to set
	 */
	void setSqlQuery(final String sqlQuery) {
		this.sqlQuery = sqlQuery;
	}

	/**
	 * @return the startIndex
	 */
	public int getStartIndex() {
		return startIndex;
	}

	/**
	 * @param startIndex
	 *            the startIndex to set
	 */
	void setStartIndex(final int startIndex) {
		this.startIndex = startIndex;
	}

	/**
	 * @return the queryOptions
	 */
	public QueryOptions getQueryOptions() {
		return queryOptions;
	}

	/**
	 * @param queryOptions
	 *            the queryOptions to set
	 */
	void setQueryOptions(final QueryOptions queryOptions) {
		this.queryOptions = queryOptions;
	}

}
