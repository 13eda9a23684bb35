package com.ibm.openpages.api.query;

import com.ibm.openpages.api.configuration.IReportingPeriod;

/**
 * Represents a query against OpenPages. 
 * 
 */
public interface IQuery
{
	
	/**
	 * @return the current reporting period.
	 */
	IReportingPeriod getReportingPeriod();
	
	/**
	 * Sets the reporting period.
	 * 
	 * @param reportingPeriod The new reporting period.
	 */
	void setReportingPeriod( IReportingPeriod reportingPeriod );
	
	/**
	 * @return The maximum number of objects that can be returned for this query, or 0 if the value is not set.
	 */
	int getMaxRows();
	
	/**
	 * Sets the maximum number of objects that can be returned for this query.
	 * 
	 * @param maxRows The maximum number of objects that can be returned for this query, or 0 if the value is not set.
	 */
	void setMaxRows( int maxRows );
	
	/**
	 * @return if the query should respect the primary data source.
	 */
	boolean getHonorPrimary();
	
	/**
	 * Sets whether the query should respect the primary data source.
	 * If  true, this will instruct the query engine to filter out
	 * results from secondary data sources, if both primary and
	 * secondary data sources are present for an object.  Else, it will return
	 * the result for every data source regardless of the relevance.
	 *
	 * @param honorPrimary true if the query should respect the primary data source.
	 */
	void setHonorPrimary( boolean honorPrimary );
	
	/**
	 * @return the number of rows in a page.
	 */
	int getPageSize();
	
	/**
	 * Sets the number of rows in a result set page.
	 * 
	 * @param pageSize The number of rows in a result set page.
	 */
	void setPageSize( int pageSize );
	
	/**
	 * Fetches a block of rows, starting at the offset set by {@link #setOffset(int)} 
	 * (or 0) and fetching a block of rows of size {@link #getPageSize()}. For example,
	 * with a page size of 4, calling this method with a page number of 0 will fetch the first 4 rows, then calling it with a page
	 * number of 1 will fetch the next 4 rows, and so on. If there are less rows remaining when fetching
	 * a block, will fetch the rest. If the offset parameter is set, the current page will still start 
	 * at 0, with the offset value added. 
	 * 
	 * If pageNumber is < 0, or the block is entirely outside of the result set, an Iterable object
	 * with no rows is returned.
	 * 
	 * @param pageNumber The 0-based page number.
	 * @return The rows of the requested page; an empty Iterable if the requested page is outside the result set.
	 */
	ITabularResultSet fetchRows( int pageNumber );
	
	/**
	 * Binds a value to the parameter with the specified index.
	 * 
	 * @param index The 0-based index of the parameter to bind.
	 * @param value The value to bind to the parameter.
	 */
	void bindParameter( int index, ParameterValue value );
	
    /**
     * Sets whether this query ignores case for string field values in filters 
     * without the need for an "upper" function.
     *
     * @param caseInsensitive
     *            true if this query should ignore case for string field values
     *            in filters without an "upper" function.
     */
	void setCaseInsensitive( boolean caseInsensitive );
	
	/**
	 * Determines if this query ignores case for string field values in filters
	 * without the need for an "upper" function.
	 * 
	 * @return true if this query should ignore case for string field values in
	 *         filters without an "upper" function.
	 */
	boolean getCaseInsensitive();
	
	/**
	 * Set the 0-based offset within the result set for the result rows to be return.
	 * This property can be used to get rows by page but starting at a different offset
	 * than 0. For example, if this property is set to 3 and the page size is 4, the 
	 * first page of the result set will contain result rows 3 to 6. 
	 * @param offset the record offset
	 */
	void setOffset( int offset );
	
	/**
	 * Get the 0-based offset within the result set for the result rows to be return.
	 * @return the record offset.
	 */
	int getOffset( );
	

}
